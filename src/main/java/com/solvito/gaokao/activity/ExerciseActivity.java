/*
 * Shows the user's unfinished exercises for the current subject in a paged list. Above the list,
 * five entry rows show error, favourite, history and note counts and open other screens. On each
 * resume, initData first paints any JSON cached in MySharedPreferences through showCache. It then
 * starts two background runnables: ExerciseRunnable fetches a page of unfinished exercises and
 * GetCountRunnable fetches the counts, each saving fresh JSON as the next cache. Both post message
 * codes to mHandler, which updates the views on the main thread. Scrolling to the footer calls
 * refreshLoadMoreList for the following page, and parser turns each page into ExamPagerEntity
 * objects, setting totalPage and totalCount on the way.
 */
package com.solvito.gaokao.activity;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvito.gaokao.R;
import com.solvito.gaokao.http.HttpDownload;
import com.solvito.gaokao.info.ExamPagerEntity;
import com.solvito.gaokao.info.NavigationInfo;
import com.solvito.gaokao.util.ConfigExam;
import com.solvito.gaokao.util.InfoManager;
import com.solvito.gaokao.util.IntentUtil;
import com.solvito.gaokao.util.MySharedPreferences;
import com.solvito.gaokao.util.Utils;
import com.solvito.gaokao.view.MyDialog;
import com.solvito.gaokao.view.SubjectListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnScrollListener so that onScroll and onScrollStateChanged can tell when the
 * load-more footer row has come into view.
 */
public class ExerciseActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener {

	private View mItemCollectLayout;// 收藏题目layout
	private View mItemErrorReExerciseLayout;// 错题重修layout
	private View mItemErrorLayout;// 错题解析layout
	private View mItemHistoryLayout;// 历史练习layout
	private View mItemNoteLayout;// 笔记题目layout
	private CheckedTextView mTitleBar;//标题View
	private CheckedTextView mCheckedLeft;// 左上返回键
	private View mTitleLayout; //标题Layout
	private TextView mTvNotTag = null; //无标签
	private CheckedTextView mCheckedItemNote;// 笔记题目label
	private CheckedTextView mCheckedItemCollect; // 收藏题目label
	private CheckedTextView mCheckedItemHistory;// 历史练习label
	private CheckedTextView mCheckedItemError;// 错题解析label
	private CheckedTextView mCheckedItemErrorReExercise;//错题重修label
	private TextView mTvItemNote; //笔记题目数量Tv
	private TextView mTvItemCollect; //收藏题目数量Tv
	private TextView mTvItemHistory; //历史练习Tv
	private TextView mTvItemError; //错题解析Tv
	private TextView mTvItemErrorReExercise; //错题重修Tv
	private View mExerciseBg;//练习的背景view
	private ImageView mIvLoading; // 加载数据
	private AnimationDrawable background; // 加载背景

	
	/**
	 * Load-more row added under the list in initView. It is shown while a further page is fetched
	 * and hidden again by both the SUCCESS and FAILED branches of mHandler.
	 */
	private View mFootView;
	private SubjectListView mCustomListView;
	
	private List<NavigationInfo> mNavigationInfoList;
	private MySharedPreferences mMySharedPreferences;
	
	/**
	 * Message codes set as msg.what by the two worker runnables and switched on in mHandler.
	 */
	private final int SUCCESS = 819;// 成功
	private final int FAILED = 1092;// 失败
	private final int SUCCESS_COUNT = 1365;//获取错题、收藏、笔记的数量
	
	// 数量
	private int errorCount = 0;//错题
	/**
	 * These counts are written by GetCountRunnable on its worker thread, or by showCache, and
	 * shown as label text by mHandler's SUCCESS_COUNT branch.
	 */
	private int favorCount = 0;//收藏
	private int historyCount = 0;//历史记录
	private int remarkCount  = 0;//笔记
	
	public static final String TAG = "Exercise";
	
	private ExerciseAdapter adapter = null;
	private LayoutInflater inflater = null;
	
	private int allExerciseNum; // 全部未完成的练习的个数
	private int notOverExerciseNum;// 未完成的练习的个数

	/**
	 * Set by parser from PageCount on every parsed page. onScrollStateChanged asks for another
	 * page only while currentPage is below it.
	 */
	private int totalPage; // 未完成的练习的总页数
	private int totalCount; // 未完成的练习的总条数
	/**
	 * The last page asked for. initData resets it to 1, refreshLoadMoreList raises it, and a
	 * failed later page lowers it again in mHandler.
	 */
	private int currentPage = 1; // 当前页面
	
	// 数据
	private List<ExamPagerEntity> listAll;
	/**
	 * The most recently parsed page, set by showCache or by mHandler's SUCCESS branch from the
	 * message object.
	 */
	private List<ExamPagerEntity> listCache;
	
	//更多
	private int mFirstItem;
	private int mLastItem;
	/**
	 * False while a load-more request runs, so repeated idle scroll events at the footer start no
	 * second request. mHandler sets it back to true on SUCCESS or FAILED.
	 */
	private boolean mbNextPage = true;
	// 判断进入页面时有无缓存
	private String value = "";
	/**
	 * value holds the cached raw JSON of page 1 and countCache the cached counts JSON, both read
	 * in initData. The screen paints from the cache only when both are non-empty.
	 */
	private String countCache = "";
	
	/**
	 * Blocking loading dialog, shown only when initData finds no full cache and dismissed by
	 * mHandler on SUCCESS or FAILED.
	 */
	private MyDialog mMyDialog;
	
	private void initPopupView()
	{
		mMyDialog =  new MyDialog(this, R.style.dialog,true);
		mMyDialog.setTextTip(getString(R.string.tip_areaexam_loading));
	}
	 
	/**
	 * findViewById must run before initView, which attaches listeners to the views it found. The
	 * dialog must exist before onResume, where initData may show it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise);
		findViewById();
		initView();
		initPopupView();

	}
	
	/**
	 * Runs on each return to the screen, so the list and counts are rebuilt and fetched again
	 * every time, not only on creation.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		Utils.ClearPapersCache();
		initData();
		
	}
	/**
	 * A fresh adapter and listAll replace any earlier ones, so rows from a previous visit are
	 * dropped before cache or network data arrive.
	 */
	private void initData() {
		mMySharedPreferences = MySharedPreferences
				.getMySharedPreferences(ExerciseActivity.this);
		currentPage = 1;
		listAll = new ArrayList<ExamPagerEntity>();
		inflater = getLayoutInflater();
		adapter = new ExerciseAdapter();
		mCustomListView.setAdapter(adapter);

		mCustomListView.pullRefreshGoing();
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView,
					int position, long id) {

				// Position 0 is the list's header row, so data rows start at position 1 and map to
				// listAll index position minus one.
				if(position ==0)
				{
					return ;
				}
				// The load-more footer row, past the data, opens nothing.
				if(listAll==null||0==listAll.size()||position > listAll.size())
				{
					return;
				}
				// With 10 rows loaded, positions 1 to 10 give indexes 0 to 9, while position 11 is
				// the footer and was rejected above.
				ExamPagerEntity examPagerEntity = listAll.get(position-1);
				Bundle bundle = new Bundle();
				bundle.putInt("SubjectID", examPagerEntity.SubjectId);
				// pagerId is held as text and must parse as an integer; a non-numeric value throws
				// NumberFormatException here.
				bundle.putInt("PaperId", Integer.parseInt(examPagerEntity.pagerId));
				
				int examtype = 0;
				String name = "";
				
				// The server's IsGenerate value picks the exam type and title passed on. Any value
				// other than 0 to 3 leaves examtype at 0 and the title empty.
				if(examPagerEntity.idGenerate.equals("0"))
				{
					//试卷
					examtype = 2;
					 name = "真题模考";
				}
				else if(examPagerEntity.idGenerate.equals("1"))
				{
					//组卷
					examtype = 1;
					 name = "组卷模考";
				}
				else if(examPagerEntity.idGenerate.equals("2"))
				{
					//专项
					examtype = 3;
					 name = "专项智能练习";
				}
				else if(examPagerEntity.idGenerate.equals("3"))
				{
					//快速
					examtype = 0;
					 name = "快速智能练习";
				}
				bundle.putInt("ExamType", examtype); // 传标识，判断试卷类型
				bundle.putBoolean("IsExercise", true);//表示练习中的试卷
				bundle.putString("ParseMark", "PaperGkResult");//表示解析模式
				// The title is stored both in InfoManager and in the bundle handed to the papers
				// screen.
				InfoManager.getInstance().setDisplayTitle(name);
				bundle.putString("DisplayTitle",name);
				
				IntentUtil.startDisplayPapersAcitvity(ExerciseActivity.this,
						bundle);
			}
		});
		

		// Both cache keys join the user ID and subject ID with the #$$# separator, so each user
		// and subject has its own entries. The suffix 1 marks the counts entry.
		value = mMySharedPreferences.getValue(InfoManager.getInstance().getUserID()
				+ "#$$#" + InfoManager.getInstance().getSubjectID() + "#$$#" + "ExerciseActivity",
				"");
		countCache = mMySharedPreferences.getValue(InfoManager.getInstance().getUserID()
				+ "#$$#" + InfoManager.getInstance().getSubjectID() + "#$$#" + "ExerciseActivity1",
				"");
		// listAll is replaced again here, after the adapter was set. The adapter reads the field
		// on every call, so it sees this list.
		listAll = new ArrayList<ExamPagerEntity>();
		if(!"".equals(value) && !"".equals(countCache)){// 两段缓存都存在时，立即显示
			showCache(value, countCache);
			// With cached rows already shown, the small loading animation is used instead of the
			// blocking dialog. Calling stop before start makes start take effect even if the
			// animation was already running.
			mIvLoading.setVisibility(View.VISIBLE);
			background.stop();
			background.start();
			// The no-argument ExerciseRunnable fetches page 1 with tagFirst set, so its result
			// replaces the cached rows rather than adding to them.
			Utils.executeTask(new ExerciseRunnable()); // 缓存过后再显示数据
			Utils.executeTask(new GetCountRunnable());
		} else{
			// Without a full cache, the dialog stays up until mHandler receives SUCCESS or FAILED.
			mMyDialog.show();
			Utils.executeTask(new ExerciseRunnable());
			Utils.executeTask(new GetCountRunnable()); // 3个数的
		} 
	}
	/**
	 * Paints the cached page and counts without waiting for the network. parser runs first because
	 * it sets totalCount, which the header text needs. Any JSONException stops the method at that
	 * point, so bad page JSON also leaves the counts unpainted. A null page (server flag S of "0")
	 * adds no rows.
	 */
	private void showCache(String pageData, String countData){
		try {
			listCache = parser(pageData);
			mTvNotTag.setVisibility(View.VISIBLE);
			mTvNotTag.setText(String.format(getResources().getString(R.string.note_notover), totalCount+""));
			if (listCache != null)
				listAll.addAll(listCache);
			adapter.notifyDataSetChanged();
			mCustomListView.onRefreshComplete();
			mFootView.setVisibility(View.GONE);
			// Resetting the flag lets a scroll to the footer load page 2 on top of the cached
			// page.
			mbNextPage = true;
			
			// Each count parses countData anew under GetMyExecTotalGkResult. A missing key throws
			// and skips the label updates below.
			errorCount = new JSONObject(countData).getJSONObject("GetMyExecTotalGkResult").getInt("ErrorCount");// 错题解析数量
			favorCount = new JSONObject(countData).getJSONObject("GetMyExecTotalGkResult").getInt("FavorCount");// 收藏数量
			historyCount = new JSONObject(countData).getJSONObject("GetMyExecTotalGkResult").getInt("HistoryCount");// 练习历史数量
			remarkCount = new JSONObject(countData).getJSONObject("GetMyExecTotalGkResult").getInt("RemarkCount");// 笔记题目数量

			// 设置数量
			mTvItemCollect.setText(favorCount + "道");
			mTvItemError.setText(errorCount + "道");
			mTvItemErrorReExercise.setText(errorCount +"道");
			mTvItemHistory.setText(historyCount + "次");
			mTvItemNote.setText(remarkCount + "道");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Looks up every view used later. It overloads the framework's findViewById(int) with a
	 * no-argument version, so the calls inside still resolve to the framework method.
	 */
	private void findViewById() {
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);//左上返回键
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);//上面的标题View
		mItemNoteLayout = findViewById(R.id.item_note_layout);

		mItemCollectLayout = findViewById(R.id.item_collect_layout);

		mItemHistoryLayout = findViewById(R.id.item_history_layout);
		mItemErrorLayout = findViewById(R.id.item_error_layout);
		mItemErrorReExerciseLayout = findViewById(R.id.item_error_reExercise_layout);

		
		mTitleLayout = findViewById(R.id.title_layout);
		
		mTvNotTag = (TextView) findViewById(R.id.tv_nottag);
		
		mCheckedItemNote = (CheckedTextView) findViewById(R.id.checked_item_note);

		mCheckedItemCollect = (CheckedTextView) findViewById(R.id.checked_item_collect);
		
		mCheckedItemHistory = (CheckedTextView) findViewById(R.id.checked_item_history);
		mCheckedItemError = (CheckedTextView) findViewById(R.id.checked_item_error);
		mCheckedItemErrorReExercise = (CheckedTextView) findViewById(R.id.checked_item_error_reExercise);
		
		mExerciseBg =  findViewById(R.id.exercise_bg);
		
		mTvItemNote = (TextView) findViewById(R.id.tv_item_note);
		
		mTvItemCollect = (TextView) findViewById(R.id.tv_item_collect);
		
		mTvItemHistory = (TextView) findViewById(R.id.tv_item_history);
		
		mTvItemError = (TextView) findViewById(R.id.tv_item_error);
		mTvItemErrorReExercise = (TextView) findViewById(R.id.tv_item_error_reExercise);
		
		mIvLoading = (ImageView) findViewById(R.id.iv_loading);
		// The loading image's frames differ by night mode. The cast at the end requires the chosen
		// background to be an AnimationDrawable, or it throws ClassCastException.
		if (ConfigExam.bNightMode)
			mIvLoading.setBackgroundResource(R.drawable.loading_night);
		else
			mIvLoading.setBackgroundResource(R.drawable.loading);
		background = (AnimationDrawable) mIvLoading.getBackground();
		
	}
	/**
	 * Reads ConfigExam.bNightMode afresh on each start and applies the matching theme.
	 * notifyDataSetChanged makes getView repaint the rows with the same mode's colours.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if(adapter!=null)
		{
			adapter.notifyDataSetChanged();
			
		}
		
		if(ConfigExam.bNightMode)
		{
			showBlackBg();
		}
		else
		{
			showWhiteBg();
		}
	}

	/**
	 * The footer is added here in onCreate, before initData sets the adapter in onResume. This
	 * matches ListView's rule on older Android versions that footers be added before setAdapter.
	 */
	private void initView() {

		mFootView = LayoutInflater.from(this).inflate(R.layout.load_more, null);
		mCustomListView = (SubjectListView) findViewById(R.id.lv_execise_history);
		mCustomListView.setOnScrollListener(this);
		mCustomListView.addFooterView(mFootView);
		
		
		mCheckedLeft.setOnClickListener(this);

		mItemHistoryLayout.setOnClickListener(this);
		mItemErrorLayout.setOnClickListener(this);
		mItemErrorReExerciseLayout.setOnClickListener(this);

		mItemNoteLayout.setOnClickListener(this);
		mItemCollectLayout.setOnClickListener(this);

		mTitleBar.setText(getString(R.string.tip_exercise));
	}

	/**
	 * Night theme: sets backgrounds, icons, text colours and divider lines for the title bar, the
	 * five entry rows and the list. showWhiteBg sets the same views to day values, so whichever
	 * runs last decides the look.
	 */
	private void showBlackBg() {

		
		mExerciseBg.setBackgroundResource(R.color.yj_mainbg_night);
		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_night);
		
		Drawable drawableBack = getResources().getDrawable(R.drawable.selector_bar_home_night);//左上返回
		mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(drawableBack, null, null, null);
		findViewById(R.id.titleline).setBackgroundResource(R.color.yj_linebg_night);
		
		
		
		mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_papers_night));
		Drawable drawableNote= getResources().getDrawable(R.drawable.selector_excise_note_night);
		mCheckedItemNote.setCompoundDrawablesWithIntrinsicBounds(drawableNote, null, null, null);
		
		
		Drawable drawableCollect = getResources().getDrawable(R.drawable.selector_excise_collect_night);
		mCheckedItemCollect.setCompoundDrawablesWithIntrinsicBounds(drawableCollect, null, null, null);
		
		Drawable drawableError = getResources().getDrawable(R.drawable.selector_excise_error_night);
		mCheckedItemError.setCompoundDrawablesWithIntrinsicBounds(drawableError, null, null, null);
		
		Drawable drawableErrorReExercise = getResources().getDrawable(R.drawable.erro_redo_night);
		mCheckedItemErrorReExercise.setCompoundDrawablesWithIntrinsicBounds(drawableErrorReExercise, null, null, null);
		
		Drawable drawableHitory = getResources().getDrawable(R.drawable.selector_excise_histroy_night);
		mCheckedItemHistory.setCompoundDrawablesWithIntrinsicBounds(drawableHitory, null, null, null);
		
		mTvItemCollect.setTextColor(getResources().getColor(R.color.yj_gray_two));
		mCheckedItemCollect.setTextColor(getResources().getColor(R.color.yj_gray_two));
		
		
		mTvItemNote.setTextColor(getResources().getColor(R.color.yj_gray_two));
		mCheckedItemNote.setTextColor(getResources().getColor(R.color.yj_gray_two));
		
		mTvItemError.setTextColor(getResources().getColor(R.color.yj_gray_two));
		mTvItemErrorReExercise.setTextColor(getResources().getColor(R.color.yj_gray_two));
		mCheckedItemError.setTextColor(getResources().getColor(R.color.yj_gray_two));
		mCheckedItemErrorReExercise.setTextColor(getResources().getColor(R.color.yj_gray_two));
		
		
		mTvItemHistory.setTextColor(getResources().getColor(R.color.yj_gray_two));
		mCheckedItemHistory.setTextColor(getResources().getColor(R.color.yj_gray_two));
		
		Drawable arrowRightHdpi = getResources().getDrawable(R.drawable.arrow_right_night);
		mTvItemError.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowRightHdpi, null);
		mTvItemErrorReExercise.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowRightHdpi, null);
		mTvItemNote.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowRightHdpi, null);
		mTvItemHistory.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowRightHdpi, null);
		mTvItemCollect.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowRightHdpi, null);
		
		mItemNoteLayout.setBackgroundResource(R.drawable.selector_yj_night_one);
		mItemCollectLayout.setBackgroundResource(R.drawable.selector_yj_night_one);
		mItemHistoryLayout.setBackgroundResource(R.drawable.selector_yj_night_one);
		mItemErrorLayout.setBackgroundResource(R.drawable.selector_yj_night_one);
		mItemErrorReExerciseLayout.setBackgroundResource(R.drawable.selector_yj_night_one);
		
		mTvNotTag.setBackgroundResource(R.color.yj_titlebg_night);
		mTvNotTag.setTextColor(Color.parseColor("#4c84d6"));
		mCustomListView.setDivider(getResources().getDrawable(R.color.yj_linebg_night)); 
		// setDivider takes its height from the drawable, which a plain colour lacks, so the
		// 1-pixel height must be set after it.
		mCustomListView.setDividerHeight(1);
		
		findViewById(R.id.line1).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line2).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line3).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line4).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line5).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line45).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line6).setBackgroundResource(R.color.yj_line_night_color);
		
	}

	
	/**
	 * Day-theme counterpart of showBlackBg, applied by onStart when night mode is off.
	 */
	private void showWhiteBg() {

		mTvNotTag.setTextColor(Color.parseColor("#1C85BA"));
		mExerciseBg.setBackgroundResource(R.color.yj_mainbg_light); // 背景内容区域
		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_light); // title区域
		
		Drawable drawableBack = getResources().getDrawable(R.drawable.selector_bar_home);//左上返回
		mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(drawableBack, null, null, null);
		findViewById(R.id.titleline).setBackgroundResource(R.color.yj_linebg_light);
		
		mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_one));
		
		mItemNoteLayout.setBackgroundResource(R.drawable.selector_yj_white_one);
		mItemCollectLayout.setBackgroundResource(R.drawable.selector_yj_white_one);
		mItemHistoryLayout.setBackgroundResource(R.drawable.selector_yj_white_one);
		mItemErrorLayout.setBackgroundResource(R.drawable.selector_yj_white_one);
		mItemErrorReExerciseLayout.setBackgroundResource(R.drawable.selector_yj_white_one);
		
		Drawable drawableNote= getResources().getDrawable(R.drawable.selector_excise_note);
		mCheckedItemNote.setCompoundDrawablesWithIntrinsicBounds(drawableNote, null, null, null);
		
		Drawable drawableCollect = getResources().getDrawable(R.drawable.selector_excise_collect);
		mCheckedItemCollect.setCompoundDrawablesWithIntrinsicBounds(drawableCollect, null, null, null);
		
		Drawable drawableError = getResources().getDrawable(R.drawable.selector_excise_error);
		mCheckedItemError.setCompoundDrawablesWithIntrinsicBounds(drawableError, null, null, null);
		
		Drawable drawableErrorReExercise = getResources().getDrawable(R.drawable.erro_redo_day);
		mCheckedItemErrorReExercise.setCompoundDrawablesWithIntrinsicBounds(drawableErrorReExercise, null, null, null);
		
		Drawable drawableHitory = getResources().getDrawable(R.drawable.selector_excise_histroy);
		mCheckedItemHistory.setCompoundDrawablesWithIntrinsicBounds(drawableHitory, null, null, null);
		
		Drawable arrowRightHdpi = getResources().getDrawable(R.drawable.forward);
		mTvItemError.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowRightHdpi, null);
		mTvItemErrorReExercise.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowRightHdpi, null);
		mTvItemNote.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowRightHdpi, null);
		mTvItemHistory.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowRightHdpi, null);
		mTvItemCollect.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowRightHdpi, null);
		
		mTvItemCollect.setTextColor(getResources().getColor(R.color.yj_black_three));
		mCheckedItemCollect.setTextColor(getResources().getColor(R.color.yj_black_three));
		
		mTvItemNote.setTextColor(getResources().getColor(R.color.yj_black_three));
		mCheckedItemNote.setTextColor(getResources().getColor(R.color.yj_black_three));
		
		mTvItemError.setTextColor(getResources().getColor(R.color.yj_black_three));
		mTvItemErrorReExercise.setTextColor(getResources().getColor(R.color.yj_black_three));
		mCheckedItemError.setTextColor(getResources().getColor(R.color.yj_black_three));
		mCheckedItemErrorReExercise.setTextColor(getResources().getColor(R.color.yj_black_three));
		
		
		mTvItemHistory.setTextColor(getResources().getColor(R.color.yj_black_three));
		mCheckedItemHistory.setTextColor(getResources().getColor(R.color.yj_black_three));
		
		mTvNotTag.setBackgroundResource(R.color.yj_titlebg_light);
		
		
		mCustomListView.setDivider(getResources().getDrawable(R.color.yj_linebg_light)); 
		mCustomListView.setDividerHeight(1);
		
		findViewById(R.id.line1).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line2).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line3).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line4).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line5).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line45).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line6).setBackgroundResource(R.color.yj_linebg_light);
		
	}

	/**
	 * Each entry row logs a named event through MobclickAgent before opening its screen. The back
	 * arrow calls onBackTopPressed from BaseActivity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			this.onBackTopPressed();
			break;
		case R.id.item_note_layout:
			MobclickAgent.onEvent(ExerciseActivity.this, "ExerciseNote");
			IntentUtil.startNoteTopicActivity(ExerciseActivity.this, "");
			break;
		case R.id.item_collect_layout:
			MobclickAgent.onEvent(ExerciseActivity.this, "ExerciseCollect");
			IntentUtil.startGetFavorActivity(ExerciseActivity.this, "");
			break;
		case R.id.item_history_layout:
			MobclickAgent.onEvent(ExerciseActivity.this, "ExerciseHistroy");
			IntentUtil.startExerciseHistoryActivity(ExerciseActivity.this, "");
			break;

		case R.id.item_error_layout:
			MobclickAgent.onEvent(ExerciseActivity.this, "ExerciseError");
			// The error screen takes an empty Bundle, while the other entry screens take an empty
			// string.
			Bundle bundle = new Bundle();
			IntentUtil.startErrorActivity(ExerciseActivity.this, bundle);
			break;
		case R.id.item_error_reExercise_layout:
			MobclickAgent.onEvent(ExerciseActivity.this, "ExerciseErrorRedo");
			IntentUtil.startErroExerciseRedoActivity(ExerciseActivity.this, "");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Worker that fetches the error, favourite, history and note counts. On success it sets the
	 * four count fields, stores the raw JSON as the counts cache read by initData, and posts
	 * SUCCESS_COUNT. Any exception, including a missing key, posts FAILED with arg1 0, which
	 * mHandler's page rollback ignores.
	 */
	class GetCountRunnable implements Runnable{
		
		
		/**
		 * Fills the count URL template with the user ID and subject type, then appends the secure
		 * code built in run.
		 */
		private String getExerciseCountURL(String md5) {
			String url = String.format(
					ExerciseActivity.this.getString(R.string.url_excise_count),
					InfoManager.getInstance().getUserID(), 
					InfoManager.getInstance().getSubjectType());
			
			url += md5;
			return url;
		}
		
		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("GetMyExecTotalGk");
			String url = getExerciseCountURL(Md5);
			try {
				HttpDownload download = new HttpDownload(url);
				
				// The fields are written on this worker thread and read by mHandler only after
				// SUCCESS_COUNT is posted below.
				errorCount = new JSONObject(download.getContent()).getJSONObject("GetMyExecTotalGkResult").getInt("ErrorCount");// 错题解析数量
				favorCount = new JSONObject(download.getContent()).getJSONObject("GetMyExecTotalGkResult").getInt("FavorCount");// 收藏数量
				historyCount = new JSONObject(download.getContent()).getJSONObject("GetMyExecTotalGkResult").getInt("HistoryCount");// 练习历史数量
				remarkCount = new JSONObject(download.getContent()).getJSONObject("GetMyExecTotalGkResult").getInt("RemarkCount");// 笔记题目数量
				
				// The cache is written before the message is sent, so the next initData finds the
				// newest counts.
				mMySharedPreferences.setValue(InfoManager.getInstance().getUserID() + "#$$#" + InfoManager.getInstance().getSubjectID() + "#$$#" + "ExerciseActivity1",
						download.getContent());
				mHandler.sendEmptyMessage(SUCCESS_COUNT);
			} catch (Exception e) {
				
				mHandler.sendEmptyMessage(FAILED);
				e.printStackTrace();
			}

		}
		
	}

	/**
	 * Worker that fetches one page of unfinished exercises. The no-argument form asks for page 1
	 * with tagFirst true, which makes run save the raw page as the list cache and makes mHandler
	 * replace listAll. The other form, used by refreshLoadMoreList, asks for the given page and
	 * appends.
	 */
	class ExerciseRunnable implements Runnable {
		
		/**
		 * This currentPage shadows the activity's field. It holds the page this runnable requests
		 * and is sent back in FAILED messages.
		 */
		public int currentPage = 1;
		public boolean tagFirst = true;

		public ExerciseRunnable(){
			super();
		}
		// 更多
		public ExerciseRunnable(String loadType, int currentPage) {
			super();
			tagFirst = false;
			this.currentPage = currentPage;
		}

		/**
		 * Fills the page URL template with subject ID, user ID and page number, then appends the
		 * secure code.
		 */
		private String getExerciseURL(String Md5, int currentPage) {
			String url = String.format(ExerciseActivity.this.getString(R.string.url_no_exercise),
					InfoManager.getInstance().getSubjectID(), 
					InfoManager.getInstance().getUserID(), 
					currentPage);
			url += Md5;
			return url;
		}

		@Override
		public void run() {
			String url;
			String Md5 = Utils.buildSecureCode("GetUnfinishedExecise");
			url = getExerciseURL(Md5, currentPage); // 一页的

			try {
				HttpDownload download = new HttpDownload(url);
				
				// The page is handed to the main thread in the message; the handler sets listCache
				// there, so a page-1 reload and a load-more can't swap each other's rows.
				List<ExamPagerEntity> listCache = parser(download.getContent());
				
				
				Message msg = new Message();
				msg.obj = listCache;
				// On a SUCCESS message arg1 is a first-page flag, 1 or 0, whereas FAILED messages
				// carry the page number in arg1.
				msg.arg1 = 0;
				if (tagFirst) {
					msg.arg1 = 1;
				}
				// parser gives null when the server's S flag is "0", and that is reported as a
				// failure of this page.
				if (listCache==null) {
					mHandler.sendMessage(mHandler.obtainMessage(FAILED, currentPage, 0));
				} else {
					// Only page 1 is cached, since initData shows cached rows only as the first
					// page.
					if (tagFirst) {
						mMySharedPreferences.setValue(InfoManager.getInstance().getUserID()
								+ "#$$#" + InfoManager.getInstance().getSubjectID() + "#$$#" + "ExerciseActivity",
								download.getContent());
					}
					msg.what = SUCCESS;
					mHandler.sendMessage(msg);
				}

			} catch (Exception e) {
				mHandler.sendMessage(mHandler.obtainMessage(FAILED, currentPage, 0));
				e.printStackTrace();
			}
			
		}
	}

	
	/**
	 * Runs on the main thread. All view updates for the worker results happen here; the workers
	 * post a message code, with the page they read.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				// The page comes from msg.obj, which was parsed on the worker, rather than from
				// any field the worker set.
				listCache = (List<ExamPagerEntity>) msg.obj;

				mTvNotTag.setVisibility(View.VISIBLE);
				// totalCount was set by parser on the worker before the message was sent.
				mTvNotTag.setText(String.format(getResources().getString(R.string.note_notover), totalCount+""));
				
				if (listCache != null) {
					// Example: the cache showed 10 rows and a fresh page 1 of 10 arrives with arg1
					// 1, so listAll is cleared first and holds 10, not 20. A page 2 with arg1 0
					// then appends, making 20.
					if (msg.arg1 == 1) {
						listAll.clear();
					}
					listAll.addAll(listCache);
					

				}
				adapter.notifyDataSetChanged();
				mCustomListView.onRefreshComplete();
				// Hiding the footer and resetting mbNextPage lets the next idle scroll at the end
				// ask for another page.
				mFootView.setVisibility(View.GONE);
				mbNextPage = true;
				
				mMyDialog.dismiss();  
				
				
				background.stop();
				mIvLoading.setVisibility(View.GONE);
				

				break;
			case FAILED:
				// arg1 is the page that failed; a failed next page is asked for again on the next
				// scroll to the end.
				if (msg.arg1 > 1 && msg.arg1 == currentPage) {
					// Example: page 3 fails while currentPage is 3, so it drops to 2 and the next
					// load-more asks for 3 again. Page 1 (arg1 1) and count failures (arg1 0)
					// leave it unchanged.
					currentPage--;
				}
				mTvNotTag.setVisibility(View.VISIBLE);
				mTvNotTag.setText(String.format(getResources().getString(R.string.note_notover), totalCount+""));
				
				// listAll is left as it was, and the loading state ends whichever request failed.
				mCustomListView.onRefreshComplete();
				mFootView.setVisibility(View.GONE);
				mbNextPage = true;
				
				mMyDialog.dismiss();   
				
				
				background.stop();
				mIvLoading.setVisibility(View.GONE);
				
				break;
			// The error count fills both the error analysis label and the error redo label.
			case SUCCESS_COUNT:
				
				// 设置数量
				mTvItemCollect.setText(favorCount + "道");
				mTvItemError.setText(errorCount + "道");
				mTvItemErrorReExercise.setText(errorCount +"道");
				mTvItemHistory.setText(historyCount + "次");
				mTvItemNote.setText(remarkCount + "道");
				
				background.stop();
				mIvLoading.setVisibility(View.GONE);
				break;

			}
		}
	};
	
	
	/**
	 * Parses one page response. It returns null when the GetUnfinishedExeciseResult object has S
	 * equal to "0". Otherwise it sets totalPage and totalCount as a side effect and builds one
	 * ExamPagerEntity per array element, in order. A missing key throws JSONException to the
	 * caller: the runnables then post FAILED and showCache stops.
	 */
	public List<ExamPagerEntity> parser(String info) throws JSONException {
		List<ExamPagerEntity> list;
		
		JSONObject resultObj = new JSONObject(info).getJSONObject("GetUnfinishedExeciseResult");

		if ("0".equals(resultObj.getString("S"))) {
			list = null;

		} else {

			totalPage = resultObj.getInt("PageCount");
			
			totalCount = resultObj.getInt("ExeciseCount");
			

			list = new ArrayList<ExamPagerEntity>();

			JSONArray jarr = resultObj.getJSONArray("TKUserExamPaperEntityList");

			for (int i = 0; i < jarr.length(); i++) {
				ExamPagerEntity ep = new ExamPagerEntity();
				JSONObject jobj = jarr.getJSONObject(i);
				ep.pagerId = jobj.getString("PaperId");// 试卷ID
				ep.SubjectId = jobj.getInt("SubjectId");// 试卷的科目id
				ep.pagerName = jobj.getString("PaperName");// 试卷名
				ep.userExamPagerId = jobj.getString("UserExamPaperId");// 用户考试表ID
				ep.isState = jobj.getString("IsState");// 0为未交卷1为已交卷
				ep.userScore = jobj.getString("UserScore");// 最后一次交卷用户的考试分数
				ep.idGenerate=jobj.getString("IsGenerate");
				ep.lastQuestionNumber = jobj.getString("LastQuestionNumber"); // 最后停留的题目
				ep.tkUserAnswerEntityList = jobj.getString("TkUserAnswerEntityList");
				
				ep.totalQuestionsCount = jobj.getString("TotalQuestionsCount");//总题数
				ep.rightQuestionsCount = jobj.getString("RightQuestionsCount");//答对题数
				
				// Keeps only the text before the first space, dropping any time part after it.
				ep.createDateStr = jobj.getString("CreateDateStr").split(" ")[0];// 练习试卷的创建时间
			
				
				ep.userQuestionCount = jobj.getString("UserQuestionCount");// 已做题目数量
				
				list.add(ep);
			}
		}
		return list;
	}
	
	/**
	 * mLastItem counts the rows up to and including the last visible one, with the header at
	 * position 0 and the footer counted too.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mLastItem = firstVisibleItem + visibleItemCount; // 加一有listview的头
		mFirstItem = firstVisibleItem;
	}

	/**
	 * The footer is the last visible row when mLastItem equals listAll.size() plus 2 (header and
	 * footer). Example: with 10 items the list has 12 rows, and first visible 4 with 8 visible
	 * gives mLastItem 12, and 12 - 2 = 10 matches. The next page is then fetched, but only if
	 * scrolling has stopped, no request is running and currentPage is below totalPage.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		if (mLastItem - 2 == listAll.size()
				&& scrollState == SCROLL_STATE_IDLE && mbNextPage)
			if (currentPage < totalPage) {
				refreshLoadMoreList();
			} 
	}

	/**
	 * Raises currentPage before the request starts so the runnable receives the new page number,
	 * and clears mbNextPage until mHandler answers.
	 */
	private void refreshLoadMoreList() {
		mFootView.setVisibility(View.VISIBLE);
		currentPage = currentPage + 1;
		mbNextPage = false;
		
		Utils.executeTask(new ExerciseRunnable("more",
				currentPage));
	}
	
	/**
	 * Adapter over the activity's listAll field. getItem returns the position, not the entity, so
	 * click handling reads listAll directly.
	 */
	private class ExerciseAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return listAll.size();
		}

		@Override
		public Object getItem(int position) {
		return position;
			
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				// convertView is reused when given, so every text colour and the arrow background
				// are set on each call, not only on inflate.
				convertView = inflater.inflate(R.layout.exercise_un_item, null);
			}
			
			ExamPagerEntity examPagerEntity = listAll.get(position);
			
			TextView mTvName = (TextView) convertView.findViewById(R.id.tv_PaperName);
			TextView mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
			
			TextView mTvNum = (TextView) convertView.findViewById(R.id.tv_exercisenum);
			TextView mTvNum1 = (TextView) convertView.findViewById(R.id.tv_exercisenum1);
			TextView mTvForward = (TextView) convertView.findViewById(R.id.tv_forward); 
			
			
			// Day colours are set first, and the branch below overrides them in night mode.
			mTvName.setTextColor(getResources().getColor(R.color.yj_black_three));
			mTvTime.setTextColor(getResources().getColor(R.color.yj_black_three));
			mTvNum.setTextColor(getResources().getColor(R.color.yj_black_three));
			mTvNum1.setTextColor(getResources().getColor(R.color.yj_black_three));
			if(ConfigExam.bNightMode)
			{
				
				mTvName.setTextColor(getResources().getColor(R.color.yj_gray_two));
				mTvTime.setTextColor(Color.parseColor("#61666b"));
				mTvNum.setTextColor(Color.parseColor("#61666b"));
				mTvNum1.setTextColor(Color.parseColor("#61666b"));
				mTvForward.setBackgroundResource(R.drawable.arrow_right_night);
				
			}
			else
			{
				mTvName.setTextColor(getResources().getColor(R.color.yj_black_three));
				mTvTime.setTextColor(getResources().getColor(R.color.yj_black_three));
				mTvNum.setTextColor(getResources().getColor(R.color.yj_black_three));
				mTvNum1.setTextColor(getResources().getColor(R.color.yj_black_three));
				mTvForward.setBackgroundResource(R.drawable.forward);
			}
			
			
			mTvName.setText(examPagerEntity.pagerName);
			mTvTime.setText(examPagerEntity.createDateStr);
			// The two format strings take the answered-question count and the total question
			// count, both kept as text from the server.
			mTvNum.setText(String.format(getResources().getString(R.string.execise_numcontinue), examPagerEntity.userQuestionCount));
			mTvNum1.setText(String.format(getResources().getString(R.string.execise_numcontinue1), examPagerEntity.totalQuestionsCount));
			return convertView;
		}
		
	}

	
}
