/*
 * Shows the exercise history of the user from InfoManager for the current subject as a paged list,
 * with a button on each row that opens a report or resumes the paper. On create it shows any
 * cached first page from preferences, then always starts an ExerciseRunnable through
 * Utils.executeTask to fetch page 1; later pages start when the list stops scrolling at its end.
 * Each task downloads the JSON and parses it with parser, which also sets totalPage, then posts
 * SUCCESS or FAILED to mHandler. After startup only mHandler changes listAll, refreshes the
 * adapter and hides the loading views. The scroll callbacks and the handler share currentPage and
 * mbNextPage, so only one further page loads at a time and a failed page is asked for again.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.solvito.gaokao.view.SubjectListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own scroll listener for paging and as the click listener for the title's back
 * button.
 */
public class ExerciseHistoryActivity extends BaseActivity implements
		AbsListView.OnScrollListener, View.OnClickListener {

	/**
	 * Rows shown by the adapter: filled first from the cache, then replaced by page 1 and extended
	 * by later pages.
	 */
	private List<ExamPagerEntity> listAll;
	/**
	 * Message codes for mHandler; arg1 carries the first-page flag on success and the page number
	 * on failure.
	 */
	private final int SUCCESS = 0x333;
	private final int FAILED = 0x444;
	private SubjectListView mCustomListView;
	private List<NavigationInfo> mNavigationInfoList;
	private TextView mDivider;
	private LinearLayout mRootLL;
	private RelativeLayout mTitleLL;
	private CheckedTextView mTitleText;
	private CheckedTextView checkLeft;

	private ExerciseAdapter adapter = null;
	private LayoutInflater inflater = null;

	private View mFootView;
	/**
	 * Position just past the last visible row, updated on every scroll and checked when scrolling
	 * stops.
	 */
	private int mLastItem;
	private int mFirstItem;
	/**
	 * Created with the activity, so its messages are handled on the main thread, where the list
	 * and views may be touched; the download task posts here instead of touching them.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				// arg1 is 1 only for the first-page task, whose rows replace any cached rows shown
				// so far; later pages add to the end.
				if (msg.arg1 == 1) {
					listAll.clear();
				}
				listAll.addAll((List<ExamPagerEntity>) msg.obj);
				adapter.notifyDataSetChanged();

				mCustomListView.onRefreshComplete();
				mFootView.setVisibility(View.GONE);
				// Lets the next scroll to the end ask for another page.
				mbNextPage = true;
				// 停止加载动画
				background.stop();
				mIvLoading.setVisibility(View.GONE);
				break;
			case FAILED:
				// arg1 is the page that failed; a failed next page is asked for again on the next
				// scroll to the end.
				if (msg.arg1 > 1 && msg.arg1 == currentPage) {
					// E.g. page 3 fails while currentPage is 3, so it drops to 2 and the next load
					// asks for page 3 again; a failed page 1 or a page that is no longer current
					// leaves it unchanged.
					currentPage--;
				}
				mCustomListView.onRefreshComplete();
				mFootView.setVisibility(View.GONE);
				mbNextPage = true;
				// 停止加载动画
				background.stop();
				mIvLoading.setVisibility(View.GONE);
				break;
			}
		}
	};
	private MySharedPreferences mMySharedPreferences;
	/**
	 * Raw JSON of the last cached first-page response; empty when nothing is cached.
	 */
	private String value = "";
	/**
	 * Page count from the last parsed response; while it is 0, currentPage < totalPage fails and
	 * no further page is asked for.
	 */
	private int totalPage;
	/**
	 * False while a further page is loading, so one scroll cannot start two loads.
	 */
	private boolean mbNextPage = true;
	/**
	 * Last page asked for, counting from 1.
	 */
	private int currentPage = 1;
	private ImageView mIvLoading;
	private AnimationDrawable background;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_execisehistory);
		// initView must run first: initData gives the adapter to the list view that initView
		// finds, and the footer must be added before the adapter.
		initView();
		initData();
	}

	private void initData() {

		listAll = new ArrayList<ExamPagerEntity>();
		// 初始化加载动画view
		mIvLoading = (ImageView) findViewById(R.id.iv_loading);
		if (ConfigExam.bNightMode) {
			mIvLoading.setBackgroundResource(R.drawable.loading_night);
		} else {
			mIvLoading.setBackgroundResource(R.drawable.loading);
		}
		// Read only after the background is set, since the animation is whichever drawable was
		// just chosen for day or night mode.
		background = (AnimationDrawable) mIvLoading.getBackground();
		mMySharedPreferences = MySharedPreferences
				.getMySharedPreferences(this);
		inflater = getLayoutInflater();
		adapter = new ExerciseAdapter();
		mCustomListView.setAdapter(adapter);

		// The key joins user ID, subject ID and a fixed name with #$$#, so each user and subject
		// has its own cache; run writes under the same key, and the two must stay in step.
		value = mMySharedPreferences.getValue(InfoManager.getInstance()
				.getUserID()
				+ "#$$#"
				+ InfoManager.getInstance().getSubjectID()
				+ "#$$#"
				+ "ExerciseHistroyActivity", "");

		// With no cache the list shows its pull-refresh state; with a cache the old rows show at
		// once and the loading animation runs. Either way page 1 is fetched fresh.
		if ("".equals(value)) {
			mCustomListView.pullRefreshGoing();
			Utils.executeTask(new ExerciseRunnable());
		} else {
			showCache(value);
			mIvLoading.setVisibility(View.VISIBLE);
			// Stopping before starting makes the animation begin from its first frame even if it
			// is already running.
			background.stop();
			background.start();
			Utils.executeTask(new ExerciseRunnable());
		}
	}

	/**
	 * Parses cached JSON on the main thread, which also sets totalPage. A cached result with S of
	 * "0", or JSON that fails to parse, sends FAILED with arg1 0; that only ends the refresh and
	 * loading views and never changes currentPage.
	 */
	private void showCache(String cache) {
		List<ExamPagerEntity> listCache = null;
		try {
			listCache = parser(cache);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (listCache == null) {
			mHandler.sendEmptyMessage(FAILED);
		} else {
			listAll.addAll(listCache);
			adapter.notifyDataSetChanged();
		}
	}

	private void initView() {
		mTitleText = (CheckedTextView) this.findViewById(R.id.title_bar);
		checkLeft = (CheckedTextView) this.findViewById(R.id.checked_left);
		mRootLL = (LinearLayout) this.findViewById(R.id.exercise_bg);
		mTitleLL = (RelativeLayout) this.findViewById(R.id.title_layout);
		mDivider = (TextView) this.findViewById(R.id.view_divider);
		checkLeft.setOnClickListener(this);
		mFootView = LayoutInflater.from(this)
				.inflate(R.layout.load_more, null);
		mCustomListView = (SubjectListView) findViewById(R.id.lv_execise_history);
		mCustomListView.setOnScrollListener(this);
		// Added before initData sets the adapter, as older ListView versions accept footers only
		// before setAdapter.
		mCustomListView.addFooterView(mFootView);
	}

	/**
	 * Applies day or night colors to the background, title bar, divider, back icon and title text
	 * from ConfigExam.bNightMode; called on every resume, so the colors follow the flag each time
	 * the screen returns.
	 */
	private void setMode() {
		if (!ConfigExam.bNightMode) {
			mRootLL.setBackgroundColor(getResources().getColor(
					R.color.yj_mainbg_light));
			mTitleLL.setBackgroundColor(getResources().getColor(
					R.color.yj_white_one));
			mDivider.setBackgroundColor(getResources().getColor(
					R.color.yj_linebg_light));
			mCustomListView.setDivider(getResources().getDrawable(
					R.color.yj_linebg_light));
			// setDivider takes its height from the drawable, so the 1-pixel height is set after
			// it.
			mCustomListView.setDividerHeight(1);
			Drawable drawable = getResources().getDrawable(R.drawable.back);
			checkLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
					null, null);
			mTitleText.setTextColor(Color.BLACK);
		} else {
			mRootLL.setBackgroundColor(getResources().getColor(
					R.color.yj_color_report_night3));
			mTitleLL.setBackgroundColor(getResources().getColor(
					R.color.yj_night_one));
			mDivider.setBackgroundColor(getResources().getColor(
					R.color.yj_linebg_night));
			mCustomListView.setDivider(getResources().getDrawable(
					R.color.yj_linebg_night));
			mCustomListView.setDividerHeight(1);
			Drawable drawable = getResources()
					.getDrawable(R.drawable.back_night);
			checkLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
					null, null);
			mTitleText.setTextColor(getResources().getColor(
					R.color.yj_black_papers_night));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.ClearPapersCache();
		setMode();
		if (adapter != null) {
			// Redraws rows so getView reapplies the current mode's text colors and button
			// backgrounds.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads GetMyExeciseGkResult from a response; an S of "0" gives null, which callers treat as
	 * failure. Otherwise it records PageCount in totalPage and maps each entry of
	 * TKUserExamPaperEntityList to an ExamPagerEntity. A missing key or a wrong type throws
	 * JSONException.
	 */
	public List<ExamPagerEntity> parser(String content) throws JSONException {
		JSONObject resultObj = new JSONObject(content)
				.getJSONObject("GetMyExeciseGkResult");
		if ("0".equals(resultObj.getString("S"))) {
			return null;
		}
		totalPage = resultObj.getInt("PageCount");
		List<ExamPagerEntity> list = new ArrayList<ExamPagerEntity>();
		JSONArray jarr = resultObj.getJSONArray("TKUserExamPaperEntityList");
		for (int i = 0; i < jarr.length(); i++) {
			ExamPagerEntity ep = new ExamPagerEntity();
			JSONObject jobj = jarr.getJSONObject(i);
			ep.pagerId = jobj.getString("PaperId");
			ep.SubjectId = jobj.getInt("SubjectId");
			ep.pagerName = jobj.getString("PaperName");
			ep.userExamPagerId = jobj.getString("UserExamPaperId");
			ep.isState = jobj.getString("IsState");
			ep.userScore = jobj.getString("UserScore");
			ep.idGenerate = jobj.getString("IsGenerate");
			ep.lastQuestionNumber = jobj.getString("LastQuestionNumber");
			ep.tkUserAnswerEntityList = jobj.getString("TkUserAnswerEntityList");
			ep.totalQuestionsCount = jobj.getString("TotalQuestionsCount");
			ep.rightQuestionsCount = jobj.getString("RightQuestionsCount");
			// Keeps only the text before the first space, so a date followed by a time shows just
			// the date part.
			ep.createDateStr = jobj.getString("CreateDateStr").split(" ")[0];
			ep.userQuestionCount = jobj.getString("UserQuestionCount");
			list.add(ep);

		}
		return list;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// E.g. first visible row 15 with 7 rows visible gives 22.
		mLastItem = firstVisibleItem + visibleItemCount;
		mFirstItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// The test expects two list rows beyond the data rows, one of them the footer from
		// initView; with 20 data rows it passes when mLastItem is 22. With currentPage 3 and
		// totalPage 3 no more pages load.
		if (mLastItem - 2 == listAll.size() && scrollState == SCROLL_STATE_IDLE
				&& mbNextPage && currentPage < totalPage) {
			// 滚动停止且到达底端时加载更多，mbNextPage用于规定前一页完成显示之前，不加载下一页
			refreshLoadMoreList();
		}

	}

	// 加载更多数据
	private void refreshLoadMoreList() {
		// The footer shows the load-more view until mHandler hides it.
		mFootView.setVisibility(View.VISIBLE);
		// Incremented before the task is built, so the task carries the new page; mHandler rolls
		// it back if that page fails.
		currentPage++;
		// avoid auto load more
		mbNextPage = false;
		Utils.executeTask(new ExerciseRunnable("more", currentPage));
	}

	@Override
	public void onBackTopPressed() {
		Utils.ClearPapersCache();
		super.onBackTopPressed();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.checked_left:
			// The title's left button acts as back.
			onBackTopPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * Binds listAll rows to exercise_item views; getItem returns the position, not the entity, and
	 * getView reads listAll directly.
	 */
	private class ExerciseAdapter extends BaseAdapter {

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

		/**
		 * 创建item,将数据绑定到相应的控件上
		 * 
		 * @params pos item的位置，convertView item缓存对象
		 * 
		 */

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Reuses a recycled row when one is given, so every view in it is reset below:
				// text, colors, button background and click listener.
				convertView = inflater.inflate(R.layout.exercise_item, null);
			}
			final ExamPagerEntity examPagerEntity = listAll.get(pos);
			TextView mTvName;
			TextView mTvTime;
			TextView mTvNum;
			TextView mTvNum1;
			Button btn_Execute;
			mTvName = (TextView) convertView.findViewById(R.id.tv_PaperName);
			mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
			mTvNum = (TextView) convertView.findViewById(R.id.tv_exercisenum);
			mTvNum1 = (TextView) convertView.findViewById(R.id.tv_exercisenum1);
			btn_Execute = (Button) convertView.findViewById(R.id.btn_execute);
			mTvName.setText(examPagerEntity.pagerName);
			mTvTime.setText(examPagerEntity.createDateStr);

			if (!ConfigExam.bNightMode) {
				mTvName.setTextColor(getResources().getColor(
						R.color.yj_black_three));
				mTvTime.setTextColor(getResources().getColor(
						R.color.yj_black_three));
				mTvNum.setTextColor(getResources().getColor(
						R.color.yj_black_three));
				mTvNum1.setTextColor(getResources().getColor(
						R.color.yj_black_three));
				btn_Execute.setTextColor(getResources().getColor(
						R.color.yj_black_three));
			} else {
				mTvName.setTextColor(getResources().getColor(
						R.color.yj_gray_two));
				mTvTime.setTextColor(getResources().getColor(
						R.color.yj_main_text_night_color));
				mTvNum.setTextColor(getResources().getColor(
						R.color.yj_main_text_night_color));
				mTvNum1.setTextColor(getResources().getColor(
						R.color.yj_main_text_night_color));
				btn_Execute.setTextColor(getResources().getColor(
						R.color.yj_linebg_light));
			}
			// An IsState of "1" gives the report button; any other value gives the continue
			// button, which reopens the paper.
			if ("1".equals(examPagerEntity.isState)) {
				mTvNum.setText(String.format(getResources().getString(
						R.string.execise_numcontinue),
						examPagerEntity.userQuestionCount));
				mTvNum1.setText(String.format(getResources().getString(
						R.string.execise_numcontinue1),
						examPagerEntity.totalQuestionsCount));
				btn_Execute.setText(getResources().getString(
						R.string.tv_lookreport));
				if (!ConfigExam.bNightMode) {
					btn_Execute
							.setBackgroundResource(R.drawable.selector_button_continue);
				} else {
					btn_Execute
							.setBackgroundResource(R.drawable.selector_button_continue_night);
				}
				// IsGenerate maps "0" to type 2, "1" to 1, "2" to 3 and "3" to 0; any other value
				// leaves type 0 and an empty title. "0" and "1" open the papers report, and all
				// other values open the capacity report.
				btn_Execute.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						// SubjectID goes as a string taken from the row here, while the continue
						// branch sends an int from InfoManager.
						bundle.putString("SubjectID",
								"" + examPagerEntity.SubjectId);
						bundle.putString("PaperID", examPagerEntity.pagerId);
						bundle.putString("ParseMark", "PaperGkResult");
						bundle.putString("DisplayTitle",
								examPagerEntity.pagerName);
						bundle.putString("UserExamPaperId",
								examPagerEntity.userExamPagerId);
						int examType = 0;
						String nameString = "";
						if (examPagerEntity.idGenerate.equals("0")) {
							examType = 2;
							nameString = "真题模考";
						} else if (examPagerEntity.idGenerate.equals("1")) {
							examType = 1;
							nameString = "组卷模考";
						} else if (examPagerEntity.idGenerate.equals("2")) {
							examType = 3;
							nameString = "专项智能练习";
						} else if (examPagerEntity.idGenerate.equals("3")) {
							examType = 0;
							nameString = "快速智能练习";
						}
						bundle.putInt("ExamType", examType);
						bundle.putBoolean("IsExercise", true);
						bundle.putString("ParseMark", "PaperGkResult");
						InfoManager.getInstance().setDisplayTitle(nameString);
						// Replaces the paper name put above, so the report title shows the mode
						// name and matches what InfoManager now holds.
						bundle.putString("DisplayTitle", nameString);
						if (examPagerEntity.idGenerate.equals("0")
								|| examPagerEntity.idGenerate.equals("1")) {
							IntentUtil.startPapersReportActivity(
									ExerciseHistoryActivity.this, bundle);
						} else {
							IntentUtil.startCapacityReportActivity(
									ExerciseHistoryActivity.this, bundle);
						}

					}
				});
			} else {
				mTvNum.setText(String.format(getResources().getString(
						R.string.execise_numcontinue),
						examPagerEntity.userQuestionCount));
				mTvNum1.setText(String.format(getResources().getString(
						R.string.execise_numcontinue1),
						examPagerEntity.totalQuestionsCount));
				btn_Execute.setText(getResources()
						.getString(R.string.tv_continue));
				if (!ConfigExam.bNightMode) {
					btn_Execute
							.setBackgroundResource(R.drawable.selector_button_report);
				} else {
					btn_Execute
							.setBackgroundResource(R.drawable.selector_button_report_night);
				}
				btn_Execute.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putInt("SubjectID", InfoManager.getInstance()
								.getSubjectID());
						// PaperId must be a decimal integer here; parseInt throws
						// NumberFormatException otherwise.
						bundle.putInt("PaperId",
								Integer.parseInt(examPagerEntity.pagerId));
						int examType = 0;
						// Same IsGenerate-to-type mapping as the report branch, but the title
						// stays the paper name.
						if (examPagerEntity.idGenerate.equals("0")) {
							examType = 2;
						} else if (examPagerEntity.idGenerate.equals("1")) {
							examType = 1;
						} else if (examPagerEntity.idGenerate.equals("2")) {
							examType = 3;
						} else if (examPagerEntity.idGenerate.equals("3")) {
							examType = 0;
						}
						bundle.putInt("ExamType", examType);
						bundle.putBoolean("IsExercise", true);
						bundle.putString("ParseMark", "PaperGkResult");
						bundle.putString("DisplayTitle",
								examPagerEntity.pagerName);
						IntentUtil.startDisplayPapersAcitvity(
								ExerciseHistoryActivity.this, bundle);
					}
				});
			}
			return convertView;
		}
	}

	// 加载练习记录，首次加载时刷新列表并写入缓存
	class ExerciseRunnable implements Runnable {
		/**
		 * Shadows the activity's currentPage, so run uses the page fixed when the task was built,
		 * even if the activity's value moves on.
		 */
		public int currentPage = 1;
		/**
		 * True only for the no-argument constructor: the first page, whose result replaces the
		 * list and is cached.
		 */
		public boolean tagFirst = true;

		public ExerciseRunnable() {

		}

		/**
		 * Task for a later page; with tagFirst false, its result is appended and not cached.
		 */
		public ExerciseRunnable(String tag, int currentPage) {
			tagFirst = false;
			this.currentPage = currentPage;
		}

		/**
		 * Fills R.string.url_exercise with subject ID, user ID, subject type and page in that
		 * order, then appends the code from Utils.buildSecureCode.
		 */
		private String getExerciseURL(String md5, int currentPage) {
			String url = String
					.format(getString(R.string.url_exercise),
							InfoManager.getInstance().getSubjectID(),
							InfoManager.getInstance().getUserID(),
							InfoManager.getInstance().getSubjectType(),
							currentPage);
			url += md5;
			return url;
		}

		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("GetMyExeciseGk");
			String url = getExerciseURL(Md5, currentPage);
			List<ExamPagerEntity> listCache;
			try {
				HttpDownload download = new HttpDownload(url);
				listCache = parser(download.getContent());
				if (listCache == null) {
					// arg1 carries this task's page, so mHandler can tell whether it is still the
					// latest page asked for.
					mHandler.sendMessage(mHandler.obtainMessage(FAILED, currentPage, 0));
				} else {
					// The rows change on the UI thread, where the list reads them.
					Message msg = mHandler.obtainMessage(SUCCESS, tagFirst ? 1 : 0, 0, listCache);
					if (tagFirst) {
						// Only the first page's raw response is cached, under the same key
						// initData reads, so the next launch can show it at once.
						mMySharedPreferences.setValue(InfoManager.getInstance()
								.getUserID()
								+ "#$$#"
								+ InfoManager.getInstance().getSubjectID()
								+ "#$$#" + "ExerciseHistroyActivity",
								download.getContent());
					}
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				// Network and parse errors alike end here and report this task's page as failed.
				mHandler.sendMessage(mHandler.obtainMessage(FAILED, currentPage, 0));
				e.printStackTrace();
			}

		}

	}
}
