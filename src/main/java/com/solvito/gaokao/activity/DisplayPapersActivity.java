/*
 * Shows an exam paper as swipeable pages and times the user while they answer. onCreate binds
 * views and reads the display settings and intent extras. It then builds a URL from the exam type
 * and starts a background task that loads the paper JSON from the local store or the server. The
 * result comes back through mHandler, which builds the pager adapter, publishes the page list and
 * paper map through StaticMemberUtils and starts a once-a-second clock. Page changes update the
 * header, the guide hints and the per-question time in the paper map. Collecting, loading the
 * collection list and saving answers each run as background tasks that report to a Handler on the
 * UI thread.
 */
package com.solvito.gaokao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.gaokao.R;
import com.solvito.gaokao.adapter.DisplayPaperAdapter;
import com.solvito.gaokao.db.ExamORM;
import com.solvito.gaokao.http.HttpDownload;
import com.solvito.gaokao.info.PaperDaTiInfo;
import com.solvito.gaokao.info.PaperInfo;
import com.solvito.gaokao.info.PaperXiaoTiInfo;
import com.solvito.gaokao.json.PaperInfoParser;
import com.solvito.gaokao.json.QuestionCollectMapParser;
import com.solvito.gaokao.json.SingleQuestionCollectParser;
import com.solvito.gaokao.json.SubmitPapersParser;
import com.solvito.gaokao.listener.OnPagePosition;
import com.solvito.gaokao.util.ActivitySubmitPapersUtils;
import com.solvito.gaokao.util.ConfigExam;
import com.solvito.gaokao.util.HttpUtil;
import com.solvito.gaokao.util.InfoManager;
import com.solvito.gaokao.util.IntentUtil;
import com.solvito.gaokao.util.MySharedPreferences;
import com.solvito.gaokao.util.StaticMemberUtils;
import com.solvito.gaokao.util.UpdateDownloadPapers;
import com.solvito.gaokao.util.Utils;
import com.solvito.gaokao.view.HintDialog;
import com.solvito.gaokao.view.MyDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 展示试卷页面
 */
public class DisplayPapersActivity extends FragmentActivity implements View.OnClickListener, OnPagePosition {
	/**
	 * When true the clock still reposts itself but does not count. It is set on pause and while
	 * the rest dialog is open, and cleared on resume and when that dialog closes.
	 */
	private boolean mBtimeStop;
	private MySharedPreferences mMySharedPreferences;
	private PopupWindow mPopupSetting = null;
	private TextView mTextBack, mTextBackTop, mTextAnswers, mTextDisplaySetting, mTextTime;
	private CheckedTextView mCheckedTextCollect;

	private LinearLayout mPaperAnswerNumberLayout; // 试卷答题位置
	private ViewPager mViewPager;
	private DisplayPaperAdapter mDisplayPaperAdapter;
	private TextView mPaperTitle, mPaperAnswerNumber, mPaperAnswerNumber1; // 试卷答题起始位置//总题量
	/**
	 * One entry per pager page: section description pages, questions and a final answer card.
	 * FastIntelligentRunnable builds it, and the success handler replaces this empty list with it.
	 */
	private List<PaperXiaoTiInfo> mPaperXiaoTiInfoList;
	/**
	 * Parsed paper data keyed by strings. It holds "paperInfo", section and question lists under
	 * their objects' toString(), "LastQuestionNumber", "UserExamPaperId", and "questions_time"
	 * plus a question id for the seconds spent. The success handler adds the launch parameters.
	 */
	private HashMap<String, Object> mPapersHashMap;
	private HintDialog mHintDialog;
	private MyDialog mMyDialog;
	private CancelDialog mCancelDialog;
	private RestDialog mRestDialog;
	/**
	 * Posts the delayed picture refresh for the page after the selected one, separately from
	 * mHandler.
	 */
	private Handler mHandleImageLoader = new Handler();

	// 初始化成员
	private int mCurrentTime, mLastTime, mLastPosition;
	/**
	 * Drawable resource ids that resetModeUI applies to the collect and display setting buttons.
	 */
	private int mCollectBg, mDisplaySettingBg;
	/**
	 * Maps a real question id to 1 when collected and 0 when not; a missing key counts as not
	 * collected.
	 */
	private HashMap<Integer, Integer> mQuestionCollectMap;
	/**
	 * Static, so it outlives any one instance; initMember resets it to false on each create. While
	 * it is true, both back paths show CancelDialog instead of finishing.
	 */
	public static boolean mbIsChangeAnswer;

	/**
	 * Launch parameters from the intent extras, except mUserID, which comes from InfoManager.
	 * mPaperID is overwritten with the loaded paper's id on success.
	 */
	private int mSubjectID, mUserID, mPaperID, mExamType, mExamSiteId;
	private String mstrParserMark;
	private PaperInfo mPaperInfo;
	private String mURL;
	/**
	 * Read from preferences in initMember with a default of true. Only mIsFirstSingleLogin is read
	 * again in this class, where it decides whether the first-load hint shows.
	 */
	public boolean mIsFirstSingleLogin, mIsFirstDoubleLogin, mIsFirstMaterialLogin;// 首次进入引导界面
	/**
	 * When true the paper is fetched with the type 2 URL, whatever mExamType holds.
	 */
	public boolean mIsExercise;// 是否是随机练习
	private View mViewTitle, mViewBar, mViewBottom, mViewBottomBar;

	// 计时
	private Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			// mCurrentTime counts elapsed seconds, mLastTime holds the clock at the last page
			// change and mLastPosition the page shown then; saveQuestionTimer uses all three. The
			// label is refreshed on every tick, even while counting is stopped.
			if (!mBtimeStop) {
				mCurrentTime++;
			}
			mTextTime.setText(Utils.timeUtil(mCurrentTime + ""));
			// The loop only ends when onDestroy removes the callback.
			mHandler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters. Views are bound before listeners are set. initMember reads the night
		// mode and the extras that the popup, dialogs, background and URL depend on. initData
		// starts the load last.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_papers);
		findViewById();
		initView();
		viewPageListener();
		initMember();
		initPopupWindow();
		initPopupView();
		resetMode();
		initData();
		// Registers with ActivitySubmitPapersUtils; onDestroy removes it again.
		ActivitySubmitPapersUtils.getInstance().putActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so it does not outlive this activity, and stops the clock,
		// which would otherwise post itself every second for good.
		StaticMemberUtils.setDisplayPapersActivity(null);
		mHandler.removeCallbacks(timeRunnable);
		ActivitySubmitPapersUtils.getInstance().remove(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the clock from counting while the screen is hidden.
		mBtimeStop = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mBtimeStop = false;
	}

	/**
	 * Builds the loading dialog and the hint, cancel and rest dialogs. refreshDayNightMode calls
	 * this again, so that CancelDialog and RestDialog, which pick their layout once in their
	 * constructors, match the new mode.
	 */
	private void initPopupView() {
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		// Past papers (type 2) get the loading tip; every other type gets the second tip string.
		if (mExamType == 2) {
			mMyDialog.setTextTip(getString(R.string.tip_loading_papers));

		} else {
			mMyDialog.setTextTip(getString(R.string.tip_intelligenting));
		}
		mHintDialog = new HintDialog(this, R.style.dialog);
		mHintDialog.setCancelable(true);
		mHintDialog.setCanceledOnTouchOutside(true);
		mCancelDialog = new CancelDialog(this);
		mRestDialog = new RestDialog(this);

	}

	private void initData() {
		if (mIsExercise) {
			mURL = getDisplayPapersURL(2);// 随机练习复用历年试卷接口
		} else {
			mURL = getDisplayPapersURL(mExamType);
		}
		// The loading dialog stays up until mHandler receives SUESESS or FAILED.
		mMyDialog.show();
		// Runs the load off the UI thread; its result arrives at mHandler as a message.
		Utils.executeTask(new FastIntelligentRunnable(mURL));
	}

	// 1智能试卷 2历年试卷 0快速组卷
	private String getDisplayPapersURL(int examType) {
		// Each case fills its own format string and appends a secure code built from a
		// case-specific name. Type 14 keeps the GetArticleList code built first, and any other
		// type leaves the URL empty. Example: type 2 formats the subject id, user id and paper id,
		// then appends the PaperGk code.
		String url = "";
		String md5 = Utils.buildSecureCode("GetArticleList");
		switch (examType) {
		case 0:
			md5 = Utils.buildSecureCode("FastIntelligentPaperGk");
			url = String.format(getString(R.string.url_FastIntelligentPaper_papers), mSubjectID, mUserID, InfoManager.getInstance()
					.getSubjectType()) + md5;
			break;
		case 1:
			md5 = Utils.buildSecureCode("GetCompositeExamPaperGk");
			url = String.format(getString(R.string.url_IntelligentPaper_papers), mSubjectID, mUserID, InfoManager.getInstance()
					.getSubjectType()) + md5;
			break;
		case 2:
			md5 = Utils.buildSecureCode("PaperGk");
			url = String.format(getString(R.string.url_past_papers), mSubjectID, mUserID, mPaperID) + md5;
			break;
		case 3:// 专项练习
			md5 = Utils.buildSecureCode("SpecialExercisePaperGk");
			url = String.format(getString(R.string.url_SpecialExercisePaper_papers), mSubjectID, mUserID, mExamSiteId, InfoManager
					.getInstance().getSubjectType()) + md5;
			break;

		case 14:// 错题重做
			url = String.format(getString(R.string.url_erro_redo_papers), mSubjectID, InfoManager.getInstance().getSubjectType(),
					mUserID, mExamSiteId)
					+ md5;
			break;

		}
		return url;
	}

	/**
	 * Binds every view field; initView, initMember and the mode code need them, so onCreate calls
	 * this first.
	 */
	private void findViewById() {
		mTextBack = (TextView) findViewById(R.id.text_back);
		mTextBackTop = (TextView) findViewById(R.id.text_back_top);
		mTextAnswers = (TextView) findViewById(R.id.text_answers);
		mTextDisplaySetting = (TextView) findViewById(R.id.text_display_setting);
		mCheckedTextCollect = (CheckedTextView) findViewById(R.id.checked_text_collect);
		mTextTime = (TextView) findViewById(R.id.text_time);

		mPaperTitle = (TextView) findViewById(R.id.paper_title);
		mPaperAnswerNumber = (TextView) findViewById(R.id.paper_answer_number);
		mPaperAnswerNumber1 = (TextView) findViewById(R.id.paper_answer_number1);
		mPaperAnswerNumberLayout = (LinearLayout) findViewById(R.id.ll_answer_number);

		mViewPager = (ViewPager) findViewById(R.id.pager);

		mViewTitle = findViewById(R.id.rel_title);
		mViewBar = findViewById(R.id.tv_display_bar);

		mViewBottom = findViewById(R.id.ll_view_question);
		mViewBottomBar = findViewById(R.id.ll_view_bar);

	}

	private void initView() {
		mTextBack.setOnClickListener(this);
		mTextBackTop.setOnClickListener(this);

		mTextDisplaySetting.setOnClickListener(this);
		mCheckedTextCollect.setOnClickListener(this);
		mTextAnswers.setOnClickListener(this);

		mTextTime.setOnClickListener(this);

		mPaperAnswerNumberLayout.setOnClickListener(this);

		// These four buttons stay disabled until the paper loads. mHandler enables them on success
		// and disables them again on failure.
		mTextDisplaySetting.setEnabled(false);
		mCheckedTextCollect.setEnabled(false);
		mTextAnswers.setEnabled(false);
		mTextTime.setEnabled(false);
	}

	private void initMember() {
		// Without this reset the static flag would keep its value from an earlier instance.
		mbIsChangeAnswer = false;
		mLastTime = 0;
		mCurrentTime = 0;
		mCollectBg = R.drawable.bar_collected;
		mDisplaySettingBg = R.drawable.bar_display_setting_pressed;
		mQuestionCollectMap = new HashMap<Integer, Integer>();
		mPaperXiaoTiInfoList = new ArrayList<PaperXiaoTiInfo>();
		StaticMemberUtils.setDisplayPapersActivity(DisplayPapersActivity.this);
		mMySharedPreferences = MySharedPreferences.getMySharedPreferences(this);
		// The font size step and night mode live in ConfigExam statics and are read back from
		// preferences on each create. addTypeface and reduceTypeface clamp the step to 0 through
		// 2.
		ConfigExam.TypeMemberSize = mMySharedPreferences.getIntVaule("FaceSizeMode", 0);
		ConfigExam.TypefaceSize = Utils.getTypeFaceSize(ConfigExam.TypeMemberSize);
		ConfigExam.bNightMode = mMySharedPreferences.getbooleanValue("NightMode", false);
		mIsFirstSingleLogin = mMySharedPreferences.getbooleanValue("LoginSingleFirst", true);
		mIsFirstDoubleLogin = mMySharedPreferences.getbooleanValue("LoginDoubleFirst", true);
		mIsFirstMaterialLogin = mMySharedPreferences.getbooleanValue("LoginMaterialFirst", true);
		// Bar and label colors for the saved mode; refreshDayNightMode repeats these settings when
		// the mode flips.
		if (ConfigExam.bNightMode) {
			mViewTitle.setBackgroundResource(R.color.yj_titlebg_night);
			mViewBottom.setBackgroundResource(R.color.yj_titlebg_night);
			mViewBar.setBackgroundResource(R.color.yj_linebg_night);
			mViewBottomBar.setBackgroundResource(R.color.yj_linebg_night);

			mPaperAnswerNumber.setTextColor(Color.parseColor("#eaeaea"));
			mPaperAnswerNumber1.setTextColor(Color.parseColor("#8793a6"));
			mPaperTitle.setTextColor(getResources().getColor(R.color.yj_black_papers_night));
			mTextTime.setTextColor(Color.parseColor("#4C84D6"));
			// A "tag" extra swaps the back arrow for the home icon. getExtras() must not be null
			// here or in the reads below.
			if (!getIntent().getExtras().containsKey("tag")) {
				Drawable drawable = getResources().getDrawable(R.drawable.back_night);
				mTextBackTop.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			} else {
				Drawable drawable = getResources().getDrawable(R.drawable.selector_bar_home_night);
				mTextBackTop.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}
			mCheckedTextCollect.setTextColor(Color.parseColor("#b5b5b5"));
			mTextAnswers.setTextColor(Color.parseColor("#b5b5b5"));
			mTextDisplaySetting.setTextColor(Color.parseColor("#b5b5b5"));
		} else {
			mViewTitle.setBackgroundResource(R.color.yj_titlebg_light);
			mViewBottom.setBackgroundResource(R.color.yj_titlebg_light);
			mViewBar.setBackgroundResource(R.color.yj_linebg_light);
			mViewBottomBar.setBackgroundResource(R.color.yj_linebg_light);

			mCheckedTextCollect.setTextColor(getResources().getColor(R.color.yj_black_three));
			mTextAnswers.setTextColor(getResources().getColor(R.color.yj_black_three));

			mPaperTitle.setTextColor(Color.parseColor("#000000"));
			mPaperAnswerNumber.setTextColor(Color.parseColor("#1C85BA"));
			mPaperAnswerNumber1.setTextColor(Color.parseColor("#000000"));

			mTextDisplaySetting.setTextColor(Color.parseColor("#000000"));
			mTextTime.setTextColor(Color.parseColor("#157efb"));
			if (!getIntent().getExtras().containsKey("tag")) {
				Drawable drawable = getResources().getDrawable(R.drawable.back);
				mTextBackTop.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			} else {
				Drawable drawable = getResources().getDrawable(R.drawable.selector_bar_home);
				mTextBackTop.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}
			mCheckedTextCollect.setTextColor(Color.parseColor("#525252"));
			mTextAnswers.setTextColor(Color.parseColor("#525252"));
			mTextDisplaySetting.setTextColor(Color.parseColor("#525252"));
		}
		// Missing int extras read as 0 and a missing boolean as false.
		Bundle bundle = this.getIntent().getExtras();
		int SubjectID = bundle.getInt("SubjectID");
		int UserID = InfoManager.getInstance().getUserID();
		int PaperId = bundle.getInt("PaperId");
		mExamType = bundle.getInt("ExamType");
		mstrParserMark = bundle.getString("ParseMark");
		mExamSiteId = bundle.getInt("ExamSiteId");
		String titleName = bundle.getString("DisplayTitle");
		mPaperTitle.setText(titleName);
		mIsExercise = bundle.getBoolean("IsExercise");
		mSubjectID = SubjectID;
		mUserID = UserID;
		mPaperID = PaperId;
	}

	/**
	 * Builds the display setting popup once. Its icons and colors follow the mode at creation, and
	 * the day and night click handlers below redraw them.
	 */
	private void initPopupWindow() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.view_mode_setting_popup, null);
		mPopupSetting = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mPopupSetting.setFocusable(true);
		mPopupSetting.setOutsideTouchable(true);
		// A background on the PopupWindow lets outside touches and back close it; a transparent
		// color keeps the layout's own look.
		ColorDrawable dw = new ColorDrawable(0);
		mPopupSetting.setBackgroundDrawable(dw);
		mPopupSetting.update();// 强制更新PopupWindow界面

		final TextView tvNight = (TextView) view.findViewById(R.id.tv_night);
		final TextView tvday = (TextView) view.findViewById(R.id.tv_day);
		final View contain = view.findViewById(R.id.ll_contain);

		final TextView tvAddTypeface = (TextView) view.findViewById(R.id.tv_add_typeface);
		final TextView tvReduceTypeface = (TextView) view.findViewById(R.id.tv_reduce_typeface);

		if (!ConfigExam.bNightMode) {
			// 设置日间模式

			Drawable drawDay = getResources().getDrawable(R.drawable.sun_pre);
			tvday.setCompoundDrawablesWithIntrinsicBounds(null, drawDay, null, null);
			Drawable drawNight = getResources().getDrawable(R.drawable.night_nor);
			tvNight.setCompoundDrawablesWithIntrinsicBounds(null, drawNight, null, null);

			Drawable drawAdd = getResources().getDrawable(R.drawable.selector_button_wordlarge);
			tvAddTypeface.setCompoundDrawablesWithIntrinsicBounds(null, drawAdd, null, null);
			Drawable drawReduce = getResources().getDrawable(R.drawable.selector_button_wordsmall);
			tvReduceTypeface.setCompoundDrawablesWithIntrinsicBounds(null, drawReduce, null, null);

			tvday.setTextColor(getResources().getColor(R.color.yj_black_three));
			tvNight.setTextColor(getResources().getColor(R.color.yj_black_three));

			tvAddTypeface.setTextColor(getResources().getColor(R.color.yj_black_three));
			tvReduceTypeface.setTextColor(getResources().getColor(R.color.yj_black_three));
			contain.setBackgroundResource(R.color.yj_white_three);

		} else {
			// 设置夜间模式

			Drawable drawDay = getResources().getDrawable(R.drawable.sun_night_nor);
			tvday.setCompoundDrawablesWithIntrinsicBounds(null, drawDay, null, null);
			Drawable drawNight = getResources().getDrawable(R.drawable.night_night_pre);
			tvNight.setCompoundDrawablesWithIntrinsicBounds(null, drawNight, null, null);

			Drawable drawAdd = getResources().getDrawable(R.drawable.selector_button_wordlargenight);
			tvAddTypeface.setCompoundDrawablesWithIntrinsicBounds(null, drawAdd, null, null);
			Drawable drawReduce = getResources().getDrawable(R.drawable.selector_button_wordsmallnight);
			tvReduceTypeface.setCompoundDrawablesWithIntrinsicBounds(null, drawReduce, null, null);

			tvday.setTextColor(Color.parseColor("#b5b5b5"));
			tvNight.setTextColor(Color.parseColor("#b5b5b5"));

			tvAddTypeface.setTextColor(Color.parseColor("#b5b5b5"));
			tvReduceTypeface.setTextColor(Color.parseColor("#b5b5b5"));

			contain.setBackgroundResource(R.color.yj_titlebg_night);
		}

		tvNight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the mode that is already active only closes the popup. Otherwise the
				// mode flips and the popup's icons and colors switch to the night style.
				if (ConfigExam.bNightMode) {
					mPopupSetting.dismiss();
				} else {
					MobclickAgent.onEvent(DisplayPapersActivity.this, "ModeSwitch");
					refreshDayNightMode();
					Drawable drawDay = getResources().getDrawable(R.drawable.sun_night_nor);
					tvday.setCompoundDrawablesWithIntrinsicBounds(null, drawDay, null, null);
					Drawable drawNight = getResources().getDrawable(R.drawable.night_night_pre);
					tvNight.setCompoundDrawablesWithIntrinsicBounds(null, drawNight, null, null);

					Drawable drawAdd = getResources().getDrawable(R.drawable.selector_button_wordlargenight);
					tvAddTypeface.setCompoundDrawablesWithIntrinsicBounds(null, drawAdd, null, null);
					Drawable drawReduce = getResources().getDrawable(R.drawable.selector_button_wordsmallnight);
					tvReduceTypeface.setCompoundDrawablesWithIntrinsicBounds(null, drawReduce, null, null);

					tvday.setTextColor(Color.parseColor("#b5b5b5"));
					tvNight.setTextColor(Color.parseColor("#b5b5b5"));

					tvAddTypeface.setTextColor(Color.parseColor("#b5b5b5"));
					tvReduceTypeface.setTextColor(Color.parseColor("#b5b5b5"));

					contain.setBackgroundResource(R.color.yj_titlebg_night);

				}
			}
		});

		tvday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirror of the night handler: the popup closes if day mode is already on, else
				// the mode flips and the popup turns to day colors.
				if (!ConfigExam.bNightMode) {
					mPopupSetting.dismiss();
				} else {
					MobclickAgent.onEvent(DisplayPapersActivity.this, "ModeSwitch");
					refreshDayNightMode();
					Drawable drawDay = getResources().getDrawable(R.drawable.sun_pre);
					tvday.setCompoundDrawablesWithIntrinsicBounds(null, drawDay, null, null);
					Drawable drawNight = getResources().getDrawable(R.drawable.night_nor);
					tvNight.setCompoundDrawablesWithIntrinsicBounds(null, drawNight, null, null);

					Drawable drawAdd = getResources().getDrawable(R.drawable.selector_button_wordlarge);
					tvAddTypeface.setCompoundDrawablesWithIntrinsicBounds(null, drawAdd, null, null);
					Drawable drawReduce = getResources().getDrawable(R.drawable.selector_button_wordsmall);
					tvReduceTypeface.setCompoundDrawablesWithIntrinsicBounds(null, drawReduce, null, null);

					tvday.setTextColor(getResources().getColor(R.color.yj_black_three));
					tvNight.setTextColor(getResources().getColor(R.color.yj_black_three));

					tvAddTypeface.setTextColor(getResources().getColor(R.color.yj_black_three));
					tvReduceTypeface.setTextColor(getResources().getColor(R.color.yj_black_three));
					contain.setBackgroundResource(R.color.yj_white_three);

				}
			}
		});

		// The font buttons share the activity's onClick, where their ids pick the step direction.
		tvAddTypeface.setOnClickListener(this);
		tvReduceTypeface.setOnClickListener(this);
	}

	public void showPopUp(View parentView) { // 设置PopupWindow显示位置
		// Drops the popup below the tapped button, 2 pixels lower.
		mPopupSetting.showAsDropDown(parentView, 0, 2);
	}

	/**
	 * 初始化界面显示程序 主要用于viewPage控件监听选中
	 */
	private void viewPageListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(final int position) {
				// refreshUI and setFirst read the list entry at this position, so the list and
				// adapter must already be set.
				refreshUI(position);
				Log.d("path", "选择第" + position + "个viewpager");
				// Pictures for this page load after 200 ms, and those for the next page 200 ms
				// after that.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						mDisplayPaperAdapter.doRefreshPictrues(position);

						mHandleImageLoader.postDelayed(new Runnable() {
							@Override
							public void run() {
								mDisplayPaperAdapter.doRefreshPictrues(position + 1);
							}
						}, 200);

					}
				}, 200);
				// Shows a one-time guide the first time a double question (type 20) or a material
				// question is reached.
				setFirst(position);
				mDisplayPaperAdapter.refreshAnserCartView(position);
				// Runs last: it charges time to the page just left before recording the new
				// position.
				saveQuestionTimer(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
	}

	/**
	 * The type is checked first, so a type 20 question that is also a material question shows only
	 * the double hint. Each hint's preference flag is cleared once shown, so it never shows again.
	 */
	protected void setFirst(int position) {

		PaperXiaoTiInfo paperXiaoTiInfo = mPaperXiaoTiInfoList.get(position);
		if (paperXiaoTiInfo.getQuestionTypeId() == 20 && mMySharedPreferences.getbooleanValue("LoginDoubleFirst", true)) {
			mHintDialog.setImageView(R.drawable.dou_topic_switch);
			mHintDialog.show();
			mMySharedPreferences.setbooleanValue("LoginDoubleFirst", false);
		} else if (paperXiaoTiInfo.getContextQuestionId() != 0 && mMySharedPreferences.getbooleanValue("LoginMaterialFirst", true)) {
			// 引导显示材料题
			mHintDialog.setImageView(R.drawable.tip_material);
			mHintDialog.show();
			mMySharedPreferences.setbooleanValue("LoginMaterialFirst", false);

		}

	}

	/**
	 * Adds the seconds since the previous page change to the question of the page just left.
	 * Example: the clock at 40, the last change at 25, so 15 more go to that question.
	 */
	protected void saveQuestionTimer(int position) {
		// The entry is read before mLastPosition moves on. mLastPosition starts at 0, so the first
		// change charges page 0.
		PaperXiaoTiInfo paperXiaoTiInfo = mPaperXiaoTiInfoList.get(mLastPosition);
		mLastPosition = position;
		int dxTime = mCurrentTime - mLastTime;
		mLastTime = mCurrentTime;
		// On the first visit there is no entry, so spent is null and counts as 0. Example: 15
		// seconds added to a stored 20 gives 35.
		Object spent = mPapersHashMap.get("questions_time" + paperXiaoTiInfo.getQuestionId());
		mPapersHashMap.put("questions_time" + paperXiaoTiInfo.getQuestionId(), dxTime + (spent == null ? 0 : (Integer) spent));

	}

	@Override
	public void onClick(View v) {
		// The two back buttons, the answer count and the bottom bar buttons all share this
		// handler, and so do the font buttons in the popup.
		switch (v.getId()) {
		case R.id.text_back_top:
		case R.id.text_back:
			onBackTopPressed();
			break;
		case R.id.ll_answer_number:
			MobclickAgent.onEvent(this, "TestCardTop");
			onClickAnswer();
			break;
		case R.id.checked_text_collect:
			MobclickAgent.onEvent(this, "TestCollect");
			// Collect, answers, display setting and timer all ignore taps while the paper has no
			// pages.
			if (mPaperXiaoTiInfoList == null || mPaperXiaoTiInfoList.size() == 0) {
				return;
			}
			// Uses the page on screen; description and answer card pages have no question to
			// collect.
			int curentPostion = mViewPager.getCurrentItem();
			PaperXiaoTiInfo paperXiaoTiInfo = mPaperXiaoTiInfoList.get(curentPostion);
			if (paperXiaoTiInfo.isIsDeDescription() || paperXiaoTiInfo.isIsAnswerCart()) {
				return;
			}
			int RealQuestionId = paperXiaoTiInfo.getRealQuestionId();
			// Only a stored 1 turns into 0. A missing entry shows as not collected, so like a 0 it
			// becomes 1.
			Integer IsFavor = mQuestionCollectMap.get(RealQuestionId);
			if (IsFavor == null || IsFavor == 0) {
				IsFavor = 1;
			} else {
				IsFavor = 0;
			}
			mQuestionCollectMap.put(RealQuestionId, IsFavor);
			// The icon changes at once, before the server answers.
			resetCollect(curentPostion);
			// 单条收藏
			Utils.executeTask(new SingleQuestionCollectRunnable(mSubjectID, mUserID, paperXiaoTiInfo.getRealQuestionId(), IsFavor));
			break;
		case R.id.text_answers:
			if (mPaperXiaoTiInfoList == null || mPaperXiaoTiInfoList.size() == 0) {
				return;
			}
			onClickAnswer();
			break;
		case R.id.text_display_setting:
			MobclickAgent.onEvent(this, "TestScan");
			if (mPaperXiaoTiInfoList == null || mPaperXiaoTiInfoList.size() == 0) {
				return;
			}
			showPopUp(v);// 点击字体设置
			break;
		case R.id.text_time:
			MobclickAgent.onEvent(this, "TestTimer");
			if (mPaperXiaoTiInfoList == null || mPaperXiaoTiInfoList.size() == 0) {
				return;
			}
			// Opens the rest dialog, which stops the clock until it is closed.
			mRestDialog.restDialogShow();
			break;
		case R.id.tv_add_typeface:
			MobclickAgent.onEvent(this, "TestFont");
			addTypeface();
			break;
		case R.id.tv_reduce_typeface:
			MobclickAgent.onEvent(this, "TestFont");
			reduceTypeface();
			break;
		}
	}

	/**
	 * Steps the size up within 0 to 2. From 2 it reaches 3, is set back to 2 and a toast says it
	 * is already the largest. The step is saved and the current page redrawn.
	 */
	private void addTypeface() {
		ConfigExam.TypeMemberSize++;
		if (ConfigExam.TypeMemberSize >= 3) {
			ConfigExam.TypeMemberSize = 2;
			Toast.makeText(getApplicationContext(), "已是最大字号", Toast.LENGTH_SHORT).show();
		}
		mMySharedPreferences.setIntValue("FaceSizeMode", ConfigExam.TypeMemberSize);
		ConfigExam.TypefaceSize = Utils.getTypeFaceSize(ConfigExam.TypeMemberSize);
		mDisplayPaperAdapter.refreshDisplayPapersView(mViewPager.getCurrentItem());
	}

	/**
	 * Steps the size down. Reaching 0 is clamped and also shows the smallest-size toast, so going
	 * from 1 to 0 already shows it.
	 */
	private void reduceTypeface() {
		ConfigExam.TypeMemberSize--;
		if (ConfigExam.TypeMemberSize <= 0) {
			ConfigExam.TypeMemberSize = 0;
			Toast.makeText(getApplicationContext(), "已是最小字号", Toast.LENGTH_SHORT).show();
		}
		mMySharedPreferences.setIntValue("FaceSizeMode", ConfigExam.TypeMemberSize);
		ConfigExam.TypefaceSize = Utils.getTypeFaceSize(ConfigExam.TypeMemberSize);
		mDisplayPaperAdapter.refreshDisplayPapersView(mViewPager.getCurrentItem());
	}

	/**
	 * Flips the global mode, repaints the pager, rebuilds the dialogs, recolors the bars and
	 * labels, saves the mode and redraws the current page. It needs mDisplayPaperAdapter, which
	 * exists only after a successful load; the button that opens the popup stays disabled until
	 * then.
	 */
	private void refreshDayNightMode() {
		if (ConfigExam.bNightMode) {
			ConfigExam.bNightMode = false;
			mViewPager.setBackgroundColor(getResources().getColor(R.color.yj_mainbg_light));
		} else {
			ConfigExam.bNightMode = true;
			mViewPager.setBackgroundColor(getResources().getColor(R.color.yj_mainbg_night));
		}
		// Recreates the dialogs so the layouts chosen in their constructors follow the new mode.
		initPopupView();
		if (ConfigExam.bNightMode) {
			mTextTime.setTextColor(Color.parseColor("#4C84D6"));
			if (!getIntent().getExtras().containsKey("tag")) {
				Drawable drawable = getResources().getDrawable(R.drawable.back_night);
				mTextBackTop.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			} else {
				Drawable drawable = getResources().getDrawable(R.drawable.selector_bar_home_night);
				mTextBackTop.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}
			mViewTitle.setBackgroundResource(R.color.yj_titlebg_night);
			mViewBottom.setBackgroundResource(R.color.yj_titlebg_night);
			mViewBar.setBackgroundResource(R.color.yj_linebg_night);
			mViewBottomBar.setBackgroundResource(R.color.yj_linebg_night);
			mPaperTitle.setTextColor(getResources().getColor(R.color.yj_black_papers_night));
			mPaperAnswerNumber.setTextColor(Color.parseColor("#eaeaea"));
			mPaperAnswerNumber1.setTextColor(Color.parseColor("#8793a6"));

			mCheckedTextCollect.setTextColor(Color.parseColor("#b5b5b5"));
			mTextAnswers.setTextColor(Color.parseColor("#b5b5b5"));
			mTextDisplaySetting.setTextColor(Color.parseColor("#b5b5b5"));
		} else {
			mViewTitle.setBackgroundResource(R.color.yj_titlebg_light);
			mViewBottom.setBackgroundResource(R.color.yj_titlebg_light);
			mViewBar.setBackgroundResource(R.color.yj_linebg_light);
			mViewBottomBar.setBackgroundResource(R.color.yj_linebg_light);

			mPaperTitle.setTextColor(Color.parseColor("#000000"));
			mPaperAnswerNumber.setTextColor(Color.parseColor("#1C85BA"));
			mPaperAnswerNumber1.setTextColor(Color.parseColor("#000000"));

			mTextTime.setTextColor(Color.parseColor("#157efb"));
			if (!getIntent().getExtras().containsKey("tag")) {
				Drawable drawable = getResources().getDrawable(R.drawable.back);
				mTextBackTop.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			} else {
				Drawable drawable = getResources().getDrawable(R.drawable.selector_bar_home);
				mTextBackTop.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}
			mCheckedTextCollect.setTextColor(Color.parseColor("#525252"));
			mTextAnswers.setTextColor(Color.parseColor("#525252"));
			mTextDisplaySetting.setTextColor(Color.parseColor("#525252"));
		}

		mMySharedPreferences.setbooleanValue("NightMode", ConfigExam.bNightMode);
		mDisplayPaperAdapter.refreshDisplayPapersView(mViewPager.getCurrentItem());
	}

	/**
	 * Sets only the pager background for the mode read in initMember.
	 */
	private void resetMode() {
		if (ConfigExam.bNightMode) {
			// 设置夜间模式
			mViewPager.setBackgroundColor(getResources().getColor(R.color.yj_mainbg_night));
		} else {
			// 设置日间模式
			mViewPager.setBackgroundColor(getResources().getColor(R.color.yj_mainbg_light));
		}
	}

	/**
	 * Needs mPaperInfo, so it works only after a successful load. The exam type, the paper name
	 * and ClassType false go to the answer card screen.
	 */
	private void onClickAnswer() {
		// 需要将数据模型传递过去
		Bundle bundle = new Bundle();
		bundle.putInt("ExamType", mExamType);
		bundle.putString("SourcePName", mPaperInfo.getPaperName());
		bundle.putBoolean("ClassType", false);
		IntentUtil.startAnserCartActivity(this, bundle);
	}

	/**
	 * Same as onBackPressed apart from the analytics event name.
	 */
	public void onBackTopPressed() {
		MobclickAgent.onEvent(this, "BackTop");
		if (mbIsChangeAnswer) {
			mCancelDialog.show();
		} else {
			finish();
			overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
		}

	}

	@Override
	public void onBackPressed() {
		MobclickAgent.onEvent(this, "BackEvent");
		if (mbIsChangeAnswer) {
			mCancelDialog.show();
		} else {
			finish();
			overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
		}
	}

	/**
	 * 刷新UI
	 */
	protected void refreshLoadSuesessUI() {
		// Resumes at the saved LastQuestionNumber, or at page 0 when the map has none.
		Integer lastQuestionNumber = (Integer) mPapersHashMap.get("LastQuestionNumber");
		if (lastQuestionNumber == null) {
			lastQuestionNumber = 0;
		}
		// Moves the pager and refreshes the header for that page.
		onPagePosition(lastQuestionNumber);
		PaperXiaoTiInfo paperXiaoTiInfo = mPaperXiaoTiInfoList.get(lastQuestionNumber);
		// The first load ever shows the hint dialog once. If the opening page is type 20, the
		// double guide is also marked as shown, so setFirst will not show it later.
		if (mIsFirstSingleLogin) {
			mHintDialog.show();
			mMySharedPreferences.setbooleanValue("LoginSingleFirst", false);
			if (paperXiaoTiInfo.getQuestionTypeId() == 20) {
				mMySharedPreferences.setbooleanValue("LoginDoubleFirst", false);
			}
		}
	}

	/**
	 * Updates the collect and setting icons, then the header count. Example: order number 3 in a
	 * 20-question paper shows "3" and "  /20". Description and answer card pages hide the count.
	 */
	private void refreshUI(int pagePosition) {
		resetCollect(pagePosition);
		resetDisplaySetting(pagePosition);
		int totalQuestionNumber = mPaperInfo.getQuestionsCount();
		PaperXiaoTiInfo paperXiaoTiInfo = mPaperXiaoTiInfoList.get(pagePosition);
		// 非试卷引导页和答题卡
		if (paperXiaoTiInfo.isIsDeDescription() || paperXiaoTiInfo.isIsAnswerCart()) {
			mPaperAnswerNumberLayout.setVisibility(View.GONE);
			return;
		}
		mPaperAnswerNumberLayout.setVisibility(View.VISIBLE);
		mPaperAnswerNumber.setText(paperXiaoTiInfo.getOrderNumber() + "");
		mPaperAnswerNumber1.setText("  /" + totalQuestionNumber);

	}

	/**
	 * 设置字号或日夜模式背景
	 * 
	 * @param pagePosition
	 */
	private void resetDisplaySetting(int pagePosition) { // 改变日夜模式的相应按钮和颜色

		if (!ConfigExam.bNightMode) {
			mDisplaySettingBg = R.drawable.selector_bar_item_display_setting;
		} else {
			mDisplaySettingBg = R.drawable.selector_bar_item_display_setting;
		}
		resetModeUI();
	}

	/**
	 * 重设收藏背景
	 * 
	 * @param lastQuestionNumber
	 */
	private void resetCollect(int lastQuestionNumber) {
		// Description and answer card pages show the disabled collect icon. A question shows the
		// collected icon only when the map holds 1 for its real id.
		PaperXiaoTiInfo paperXiaoTiInfo = mPaperXiaoTiInfoList.get(lastQuestionNumber);
		if (paperXiaoTiInfo.isIsDeDescription() || paperXiaoTiInfo.isIsAnswerCart()) {
			if (!ConfigExam.bNightMode) {
				mCollectBg = R.drawable.bar_collect_disable;
			} else {
				mCollectBg = R.drawable.bar_collect_disable;
			}
			resetModeUI();
			return;
		}
		Integer IsFavor = mQuestionCollectMap.get(paperXiaoTiInfo.getRealQuestionId());
		if (IsFavor != null && IsFavor == 1) {
			if (!ConfigExam.bNightMode) {
				mCollectBg = R.drawable.bar_collected;
			} else {
				mCollectBg = R.drawable.bar_collected_night;
			}
		} else {
			if (!ConfigExam.bNightMode) {
				mCollectBg = R.drawable.bar_collect_disable;
			} else {
				mCollectBg = R.drawable.bar_collect_disable;
			}
		}
		resetModeUI();
	}

	/**
	 * Applies both stored drawable ids as top icons, so callers set mCollectBg or
	 * mDisplaySettingBg first.
	 */
	private void resetModeUI() {
		Drawable drawableCollect = getResources().getDrawable(mCollectBg);
		Drawable drawableDisplaySetting = getResources().getDrawable(mDisplaySettingBg);
		mCheckedTextCollect.setCompoundDrawablesWithIntrinsicBounds(null, drawableCollect, null, null);
		mTextDisplaySetting.setCompoundDrawablesWithIntrinsicBounds(null, drawableDisplaySetting, null, null);
	}

	@Override
	public void onPagePosition(int pagePosition) {
		// -1 means the next page: with item 3 on screen it gives 4. Positions at or past the list
		// size are ignored, so asking for the page after the answer card does nothing.
		if (pagePosition == -1) {
			pagePosition = mViewPager.getCurrentItem() + 1;
		}

		if (pagePosition < mPaperXiaoTiInfoList.size()) {
			mViewPager.setCurrentItem(pagePosition);
			refreshUI(pagePosition);
		}

	}

	/**
	 * 保存试卷答案并提交到服务器；
	 */
	public void saveAnswers() {
		// Reads the list and map the success handler published, which are the same objects as this
		// activity's fields.
		List<PaperXiaoTiInfo> paperXiaoTiInfoList = StaticMemberUtils.getPaperXiaoTiInfoList();
		HashMap<String, Object> papersHashMap = (HashMap) StaticMemberUtils.getPaperMap();
		String jsonForPaper = Utils.getSubmitPapersJeson(paperXiaoTiInfoList, papersHashMap);
		PaperInfo paperInfo = (PaperInfo) papersHashMap.get("paperInfo");
		String strSubjectID = "" + paperInfo.getSubjectId();
		// A paper without a user copy sends "null", which the server refuses, so the save fails.
		String UserExamPaperId = String.valueOf(papersHashMap.get("UserExamPaperId"));
		int userID = InfoManager.getInstance().getUserID();
		int paperID = paperInfo.getPaperId();// 试卷的id
		// Passed as 0 into the submit URL. The result goes to submitHandlerPapers, which closes
		// the activity either way.
		int IsSavePaper = 0;// 是否交卷
		mMyDialog.setTextTip(getString(R.string.papers_save_answers));
		mMyDialog.show();
		Utils.executeTask(new SubmitPapersRunnable(jsonForPaper, strSubjectID, UserExamPaperId, userID, paperID, IsSavePaper));
	}

	/**
	 * Asks whether to save changed answers before leaving. Its layout follows the mode at
	 * construction, which is why refreshDayNightMode rebuilds it.
	 */
	class CancelDialog extends Dialog implements View.OnClickListener {
		TextView tvNegative;
		TextView tvPositive;

		public CancelDialog(Activity context) {
			super(context, R.style.upgrade_dialog);
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			if (ConfigExam.bNightMode) {
				setContentView(R.layout.view_cancel_dialog_night);
			} else {
				setContentView(R.layout.view_cancel_dialog);
			}
			// Fills the screen and ignores outside touches, so one of the two buttons must be
			// used.
			this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			setCanceledOnTouchOutside(false);
			findViewById();
		}

		private void findViewById() {
			tvNegative = (TextView) findViewById(R.id.btn_negative);
			tvPositive = (TextView) findViewById(R.id.btn_positive);

			tvNegative.setOnClickListener(this);
			tvPositive.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_negative:
				// Dismisses through the activity field, which holds this dialog.
				mCancelDialog.dismiss();
				break;
			case R.id.btn_positive:
				mCancelDialog.dismiss();
				MobclickAgent.onEvent(DisplayPapersActivity.this, "SaveAnswers");
				// Saving ends with the activity finishing, on success or failure.
				saveAnswers();
				break;
			}

		}
	}

	/**
	 * Stops the clock while open. It cannot be cancelled, so its button is the only way to close
	 * it and resume counting.
	 */
	class RestDialog extends Dialog implements View.OnClickListener {
		TextView btnNegative;
		TextView textTime;

		public RestDialog(Activity context) {
			super(context, R.style.upgrade_dialog);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			if (ConfigExam.bNightMode) {
				setContentView(R.layout.view_rest_dialog_night);
			} else {
				setContentView(R.layout.view_rest_dialog);
			}

			this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			setCanceledOnTouchOutside(false);
			setCancelable(false);
			findViewById();

		}

		public void restDialogShow() {
			mBtimeStop = true;
			// The message shows the elapsed time as formatted by Utils.timeUtil.
			String strTime = String.format(getString(R.string.time_rest), Utils.timeUtil(mCurrentTime + ""));
			textTime.setText(strTime);
			show();
		}

		private void findViewById() {

			textTime = (TextView) findViewById(R.id.text_time);
			btnNegative = (TextView) findViewById(R.id.btn_negative);
			btnNegative.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_negative:
				dismiss();
				mBtimeStop = false;
				break;
			}
		}
	}

	/**
	 * Loads and parses the paper on a worker thread, then sends SUESESS with the page list or
	 * FAILED to mHandler.
	 */
	class FastIntelligentRunnable implements Runnable {
		String URL;

		public FastIntelligentRunnable(String URL) {
			this.URL = URL;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			try {
				HttpDownload downloader = new HttpDownload(URL);
				PaperInfoParser paperInfoParser = new PaperInfoParser();
				Message msg = new Message();
				// 优先使用本地已保存的试卷
				String jsonContent = (ExamORM.getInstance(DisplayPapersActivity.this).queryPapersJson(mPaperID));
				if (jsonContent == null) {
					jsonContent = downloader.getContent();
				}
				// Fields are written on this worker thread and read by mHandler after the message
				// arrives.
				mPapersHashMap = paperInfoParser.parser(jsonContent, mstrParserMark);

				// Missing paper info ends the load as FAILED.
				mPaperInfo = (PaperInfo) mPapersHashMap.get("paperInfo");
				if (mPaperInfo == null) {
					msg.what = FAILED;
					mHandler.sendMessage(msg);
					return;
				}
				// Sections are stored under the paper info's toString() key.
				List<PaperDaTiInfo> paperDaTiInfoList = (List<PaperDaTiInfo>) mPapersHashMap.get(mPaperInfo.toString());

				// A paper without sections has no page to show, so it fails to load.
				if (paperDaTiInfoList == null || paperDaTiInfoList.isEmpty()) {
					msg.what = FAILED;
					mHandler.sendMessage(msg);
					return;
				}

				List<PaperXiaoTiInfo> paperXiaoTiInfoList = getXiaoTiInfoList(paperDaTiInfoList, mPapersHashMap);
				// Past papers store the JSON, whether it came from the local store or the network.
				if (mExamType == 2) {// 历年试卷，需要保存数据
					ExamORM.getInstance(DisplayPapersActivity.this).insertExamDownload(mPaperID, jsonContent);
				}
				msg.what = SUESESS;
				msg.obj = paperXiaoTiInfoList;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FAILED);
			}
		}

		@SuppressWarnings("unchecked")
		private List<PaperXiaoTiInfo> getXiaoTiInfoList(List<PaperDaTiInfo> paperDaTiInfoList, HashMap<String, Object> hashMap) {
			List<PaperXiaoTiInfo> paperXiaoTiInfoList = new ArrayList<PaperXiaoTiInfo>();
			int iEnd = paperDaTiInfoList.size();
			for (int i = 0; i < iEnd; i++) {
				PaperDaTiInfo paperDaTiInfo = paperDaTiInfoList.get(i);
				List<PaperXiaoTiInfo> xiaoTiInfoList = (List<PaperXiaoTiInfo>) hashMap.get(paperDaTiInfo.toString());
				if ((mExamType == 2 || mExamType == 1)) { // 历年试卷或智能出卷添加大题说明页
					PaperXiaoTiInfo paperXiaoTiInfo = new PaperXiaoTiInfo();
					paperXiaoTiInfo.setIsDeDescription(true);
					paperXiaoTiInfo.setQuestionTitle(paperDaTiInfo.getQuestionTitle());
					paperXiaoTiInfo.setQuestionDescription(paperDaTiInfo.getQuestionDescription());
					paperXiaoTiInfoList.add(paperXiaoTiInfo);
				}
				// A section without a question list still gets its description page.
				if (xiaoTiInfoList != null) {
					paperXiaoTiInfoList.addAll(xiaoTiInfoList);
				}
			}

			// 答题卡页
			if (paperXiaoTiInfoList.size() > 0) {
				PaperXiaoTiInfo paperXiaoTiInfo = new PaperXiaoTiInfo();
				paperXiaoTiInfo.setIsAnswerCart(true);
				paperXiaoTiInfoList.add(paperXiaoTiInfo);

			}

			return paperXiaoTiInfoList;
		}
	};

	/**
	 * Message codes for mHandler; they only need to differ from each other.
	 */
	private final int SUESESS = 0x111;
	private final int FAILED = 0x222;

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUESESS:
				mMyDialog.dismiss();
				// The page list comes from msg.obj, and the launch parameters are added to the
				// shared paper map.
				mPaperXiaoTiInfoList = (List<PaperXiaoTiInfo>) msg.obj;
				mPaperID = mPaperInfo.getPaperId();
				mPapersHashMap.put("ParseMark", mstrParserMark);
				mPapersHashMap.put("ExamSiteId", mExamSiteId);
				mPapersHashMap.put("PaperID", mPaperID);
				mPapersHashMap.put("ExamType", mExamType);
				mPapersHashMap.put("SubjectID", mSubjectID);
				// 保存全局试券信息
				StaticMemberUtils.setPaperXiaoTiInfoList(mPaperXiaoTiInfoList);
				StaticMemberUtils.setPaperMap(mPapersHashMap);
				mDisplayPaperAdapter = new DisplayPaperAdapter(mPaperXiaoTiInfoList, mPapersHashMap, DisplayPapersActivity.this);
				mViewPager.setAdapter(mDisplayPaperAdapter);
				// Keeps five pages on each side of the current one alive.
				mViewPager.setOffscreenPageLimit(5);

				// Loads pictures for the first page now and for the second after 100 ms.
				mDisplayPaperAdapter.doRefreshPictrues(0);

				mHandler.postDelayed(new Runnable() {
					public void run() {
						mDisplayPaperAdapter.doRefreshPictrues(1);
					}
				}, 100);

				// postAtTime takes an uptime in milliseconds. An uptime of 1000 has already
				// passed, so the first tick runs at once and the clock then advances every second.
				mHandler.postAtTime(timeRunnable, 1000);
				// Runs after the adapter is set, since it moves the pager.
				refreshLoadSuesessUI();
				// The collection state is fetched only when the paper has a user copy id.
				Integer UserExamPaperId = (Integer) mPapersHashMap.get("UserExamPaperId");
				if (UserExamPaperId != null) {
					Utils.executeTask(new AllQuestionCollectRunnalbe(mSubjectID, mUserID, mPaperInfo.getPaperId(), UserExamPaperId));
				}
				mTextDisplaySetting.setEnabled(true);
				mCheckedTextCollect.setEnabled(true);
				mTextAnswers.setEnabled(true);
				mTextTime.setEnabled(true);
				break;
			case FAILED:
				mMyDialog.dismiss();
				// The toast tells a missing connection apart from other failures.
				if (!Utils.isNetConnected(DisplayPapersActivity.this)) {
					Toast.makeText(DisplayPapersActivity.this, R.string.no_net_work_message, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(DisplayPapersActivity.this, "试卷加载失败", Toast.LENGTH_SHORT).show();
				}
				mTextDisplaySetting.setEnabled(false);
				mCheckedTextCollect.setEnabled(false);
				mTextAnswers.setEnabled(false);
				mTextTime.setEnabled(false);
				break;
			}
		}
	};

	/**
	 * Fetches the collected state of every question in this paper. Failures are only logged, so
	 * the map stays as it was.
	 */
	class AllQuestionCollectRunnalbe implements Runnable {
		int SubjectId;
		int UserId;
		int PaperId;
		int UserExamPaperId;

		public AllQuestionCollectRunnalbe(int SubjectId, int UserId, int PaperId, int UserExamPaperId) {
			this.SubjectId = SubjectId;
			this.UserId = UserId;
			this.PaperId = PaperId;
			this.UserExamPaperId = UserExamPaperId;
		}

		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("GetArticleList");
			String url = getQuestionCollectURL(Md5);
			try {
				HttpDownload downloader = new HttpDownload(url);
				QuestionCollectMapParser questionCollectParser = new QuestionCollectMapParser();
				// The server's answer replaces the map on the UI thread, where taps change it; a
				// question tapped meanwhile keeps the state the user gave it.
				final HashMap<Integer, Integer> questionCollectMap = questionCollectParser.parser(downloader.getContent());
				mHandler.post(new Runnable() {
					public void run() {
						questionCollectMap.putAll(mQuestionCollectMap);
						mQuestionCollectMap = questionCollectMap;
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private String getQuestionCollectURL(String Md5) {
			// The format takes subject, user, paper and user copy ids in that order, and the
			// secure code is appended.
			return String.format(getString(R.string.url_all_question_collect), SubjectId, UserId, PaperId, UserExamPaperId) + Md5;
		}
	}

	/**
	 * Sends one collect or uncollect request. The IsFavor it sent goes back in arg1, so the toast
	 * matches the request.
	 */
	class SingleQuestionCollectRunnable implements Runnable {
		int SubjectId, UserId, RealQuestionId, IsFavor;

		public SingleQuestionCollectRunnable(int SubjectId, int UserId, int RealQuestionId, int IsFavor) {
			this.SubjectId = SubjectId;
			this.UserId = UserId;
			this.RealQuestionId = RealQuestionId;
			this.IsFavor = IsFavor;
		}

		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("GetArticleList");
			String url = getSingleQuestionCollect(Md5);
			try {
				HttpDownload downloader = new HttpDownload(url);
				SingleQuestionCollectParser singleQuestionCollectParser = new SingleQuestionCollectParser();
				boolean bFavored = singleQuestionCollectParser.parser(downloader.getContent());
				Message msg = new Message();
				if (bFavored) {
					msg.what = CollectSucess;
					msg.arg1 = IsFavor;
					mQuestionCollectHandler.sendMessage(msg);
				} else {
					mQuestionCollectHandler.sendEmptyMessage(CollectFailed);
				}
			} catch (Exception e) {
				mQuestionCollectHandler.sendEmptyMessage(CollectFailed);
				e.printStackTrace();
			}
		}

		private String getSingleQuestionCollect(String Md5) {
			return String.format(getString(R.string.url_single_question_collect), SubjectId, UserId, RealQuestionId, IsFavor) + Md5;
		}
	}

	/**
	 * Message codes for mQuestionCollectHandler.
	 */
	private final int CollectSucess = 1;
	private final int CollectFailed = 2;
	private Handler mQuestionCollectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CollectSucess:
				int IsFavor = msg.arg1;
				// 0 means the request was to uncollect.
				if (IsFavor == 0) {
					Toast.makeText(DisplayPapersActivity.this, getString(R.string.collect_cancel), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(DisplayPapersActivity.this, getString(R.string.collect_sucess), Toast.LENGTH_SHORT).show();
				}
				break;
			case CollectFailed:
				Toast.makeText(DisplayPapersActivity.this, getString(R.string.collect_failed), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Posts the answer JSON as UTF-8 to the submit URL and reports whether the parsed reply says
	 * the save succeeded.
	 */
	class SubmitPapersRunnable implements Runnable {
		String strJeson, strSubjectID;
		int userID;
		int paperID;
		String UserExamPaperId;
		int IsSavePaper;

		public SubmitPapersRunnable(String strJeson, String strSubjectID, String UserExamPaperId, int userID, int paperID,
				int IsSavePaper) {
			this.strJeson = strJeson;
			this.strSubjectID = strSubjectID;
			this.UserExamPaperId = UserExamPaperId;
			this.userID = userID;
			this.paperID = paperID;
			this.IsSavePaper = IsSavePaper;
		}

		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("GetArticleList");
			String url = buildSubmitPapersURL(Md5);
			try {
				String jsonForScore = HttpUtil.postGetString(url, strJeson, "UTF-8");
				boolean isSaveSuccess = SubmitPapersParser.parse(jsonForScore);
				if (!isSaveSuccess) {
					submitHandlerPapers.sendEmptyMessage(Submit_Erro);
				} else {
					submitHandlerPapers.sendEmptyMessage(Submit_Sucess);
				}
			} catch (Exception e) {
				// A network or parse failure is reported the same way as a refused save.
				submitHandlerPapers.sendEmptyMessage(Submit_Erro);
				e.printStackTrace();
			}
		}

		private String buildSubmitPapersURL(String Md5) {
			return String.format(getString(R.string.url_submit_papers), strSubjectID, userID, paperID, UserExamPaperId,
					IsSavePaper)
					+ Md5;
		}
	}

	/**
	 * Message codes for submitHandlerPapers.
	 */
	private final int Submit_Sucess = 0x88;
	private final int Submit_Erro = 0x99;
	Handler submitHandlerPapers = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Submit_Sucess:
				mMyDialog.cancel();
				Toast.makeText(DisplayPapersActivity.this, getString(R.string.papers_save_answers_success), Toast.LENGTH_LONG).show();
				// Past papers refresh their stored copy through UpdateDownloadPapers, using the
				// same URL that loaded them.
				if (mExamType == 2) {
					Utils.executeTask(new UpdateDownloadPapers(mURL, mPaperID, DisplayPapersActivity.this));
				}
				// Sets PastExamActivity's static state to 0 before this activity finishes.
				PastExamActivity.SpastState = 0;
				DisplayPapersActivity.this.finish();
				break;
			case Submit_Erro:
				mMyDialog.cancel();
				// The activity closes on failure as well, and the failure toast follows.
				DisplayPapersActivity.this.finish();
				Toast.makeText(DisplayPapersActivity.this, getString(R.string.papers_save_answers_failed), Toast.LENGTH_LONG).show();
				break;
			}

		};

	};

}
