/*
 * Shows the ability report for one finished paper. onCreate reads the launch extras, shows a
 * waiting dialog and runs a background runnable that downloads and parses the report, which then
 * posts Success or Failed to a main-thread Handler. On success the handler fills the score text,
 * the knowledge-point list, the optional comparison list and a one-section answer-card list.
 * Buttons open the analysis screen for all or only wrong questions, and sharing captures the
 * content area, merges a QR image and opens the social share panel. A static day/night flag picks
 * colors on each resume and item layouts whenever adapters are built.
 */
package com.solvito.gaokao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.gaokao.ExamApplication;
import com.solvito.gaokao.R;
import com.solvito.gaokao.adapter.CapacityCompareTreeViewAdapter;
import com.solvito.gaokao.adapter.CapacityReportTreeViewAdapter;
import com.solvito.gaokao.adapter.PaperAnswerCartAdapter;
import com.solvito.gaokao.http.HttpDownload;
import com.solvito.gaokao.info.CapabilityReportCompareInfo;
import com.solvito.gaokao.info.CapacityReportInfo;
import com.solvito.gaokao.info.PaperAnswerCartInfo;
import com.solvito.gaokao.info.TreeElementReportExamInfo;
import com.solvito.gaokao.json.CapacityReportParser;
import com.solvito.gaokao.util.ConfigExam;
import com.solvito.gaokao.util.InfoManager;
import com.solvito.gaokao.util.IntentUtil;
import com.solvito.gaokao.util.ScreenShot;
import com.solvito.gaokao.util.Utils;
import com.solvito.gaokao.view.MyDialog;
import com.solvito.gaokao.view.MyExpanbleListView;
import com.solvito.gaokao.view.MyListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.RenrenShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMWXHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for its own title-bar items and solution buttons; onClick routes by
 * view id.
 */
public class CapacityReportActivity extends BaseActivity implements OnClickListener {
	private RelativeLayout mContentRoot;
	private CheckedTextView mTitleText;
	private TextView mTitleLine;
	private TextView mLine1;
	private LinearLayout mReprotLL;
	private RelativeLayout mTitleLayout;
	private CheckedTextView mCheckedLeft, mCheckedShare;
	private LinearLayout mContainLin;
	/**
	 * These ids, together with the exam type, title and exercise flag below, are read once from
	 * the launching intent in initData and copied unchanged into each bundle that opens the
	 * analysis screen.
	 */
	private String mExamSiteId;
	private int mExamType;
	private MyExpanbleListView mMyExapanbleListView;
	private TextView mTvCapactityTotal, mTvCapactityRight, mTvCapactityText;
	private TextView mExamContain;
	private TextView mCapacityChange;
	private CheckedTextView mCheckedDataStatistics;
	private Button mBtnSolutionWrong;
	private Button mBtnSolutionAll;
	private MyListView mCapacityReportList;// 主的列表
	private String mUserExamPaperId;
	private String mSubjectID;// 科目ID
	private String mPaperID;// 试卷ID
	private int mUserId;
	private String mParseMark;

	/**
	 * Written by the background runnable from the parsed map; refreshView reads them only after
	 * Success, and Success is sent only when all three are non-null.
	 */
	private CapacityReportInfo mCapacityReportInfo;
	private List<CapabilityReportCompareInfo> mCapabilityCompareList;// 列表
	private List<TreeElementReportExamInfo> mReportExamTreeInfoListFirst;
	/**
	 * Whole parsed response, kept so refreshPaperAnswerCart can later take the answer-card list
	 * from it under the key PaperAnswerCartInfoList.
	 */
	private Map<String, Object> mCapacityMap;

	private CapacityReportTreeViewAdapter mCapacityReportTreeViewAdapter;
	private CapacityCompareTreeViewAdapter mCapacityCompareTreeViewAdapter;
	private PaperAnswerCartAdapter mPaperAnswerCartAdapter;
	private MyDialog mMyDialog;

	private MyListView mCapacityCompareList;// 对比的列表
	private LinearLayout mLinCapacityCompare;
	// 分享操作
	private String contentStr;
	private String appStr;

	/**
	 * Share controller from the social SDK factory under a fixed descriptor; dealShareData
	 * configures its platforms and media each time before opening the panel.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
	private String mDisplayTitle;

	private boolean mIsExercise;
	/**
	 * What-codes the background runnable posts to the handler below.
	 */
	private final int Success = 0x111;
	private final int Failed = 0x222;
	/**
	 * Created in a field initializer, so it is bound to the main thread's looper and handleMessage
	 * runs on the UI thread; this is how results from the background runnable reach the views.
	 * Both branches dismiss the dialog shown in initData.
	 */
	Handler CaptacityReportHanlder = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Success:
				mMyDialog.dismiss();
				// Both refresh steps read fields the runnable set before sending Success; the
				// answer-card step ends by moving focus to the report-time header.
				refreshView();
				refreshPaperAnswerCart();
				break;
			case Failed:
				mMyDialog.dismiss();
				Toast.makeText(CapacityReportActivity.this,
						getString(R.string.collect_failed), Toast.LENGTH_LONG)
						.show();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capacity_report);
		contentStr = getResources().getString(R.string.share_text);
		appStr = getResources().getString(R.string.app_name);
		// Views must be bound before listeners are attached in initView and before onResume's
		// resetMode colors them.
		findViewById();
		initView();
		// The dialog must exist before initData, which shows it straight away.
		initPopupView();
		initData();
	}

	/**
	 * Registers the two chat platforms and QQ with the same app id and content URL, sets
	 * per-platform content carrying the captured bitmap and shared text, fixes the order of
	 * platforms in the panel, then opens it. The Renren entry uses the app's splash image titled
	 * with the app name instead of the screenshot.
	 */
	private void dealShareData(Bitmap bitmap) {
		String appID = "WX_APP_ID_PLACEHOLDER";
		String contentUrl = "http://share.example/app/";
		UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(this,
				appID, contentUrl);
		wxHandler.setWXTitle(contentStr);

		// 支持微信朋友圈
		UMWXHandler circleHandler = mController.getConfig()
				.supportWXCirclePlatform(this, appID, contentUrl);
		circleHandler.setCircleTitle(contentStr);

		mController.getConfig()
				.supportQQPlatform(this, "QQ_APP_ID_PLACEHOLDER", contentUrl);

		QQShareContent contentqq = new QQShareContent();
		contentqq.setTargetUrl(contentUrl);
		contentqq.setShareImage(new UMImage(this, bitmap));
		mController.setShareMedia(contentqq);
		// 设置QQ空间分享内容
		QZoneShareContent contentQz = new QZoneShareContent();
		contentQz.setShareContent(contentStr);
		contentQz.setTargetUrl(contentUrl);
		contentQz.setShareImage(new UMImage(this, bitmap));
		mController.setShareMedia(contentQz);

		RenrenShareContent renrenShareContent = new RenrenShareContent();
		renrenShareContent.setShareContent(contentStr);
		UMImage image = new UMImage(this, BitmapFactory.decodeResource(
				getResources(), R.drawable.splash));
		image.setTitle(appStr);
		renrenShareContent.setShareImage(image);
		renrenShareContent.setAppWebSite(contentUrl);
		mController.setShareMedia(renrenShareContent);
		
		mController
		.getConfig()
		.setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.QQ,
									SHARE_MEDIA.QZONE,SHARE_MEDIA.RENREN,SHARE_MEDIA.DOUBAN,SHARE_MEDIA.EMAIL,SHARE_MEDIA.GOOGLEPLUS, SHARE_MEDIA.GENERIC);
		// The screenshot is also set as the general share media after the per-platform contents.
		mController.setShareMedia(new UMImage(this, bitmap));
		mController.openShare(this, false);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Reapplies day/night colors whenever the screen returns, so a change to the static flag made
	 * elsewhere shows here, and tells any existing adapter to reset its mode and redraw. The
	 * adapters stay null until the first successful load, hence the checks.
	 */
	protected void onResume() {
		super.onResume();
		resetMode();

		if (mPaperAnswerCartAdapter != null) {
			mPaperAnswerCartAdapter.notifyDataSetChanged();
		}

		if (mCapacityReportTreeViewAdapter != null) {
			mCapacityReportTreeViewAdapter.resetMode();
			mCapacityReportTreeViewAdapter.notifyDataSetChanged();
		}

		if (mCapacityCompareTreeViewAdapter != null) {
			mCapacityCompareTreeViewAdapter.resetMode();
			mCapacityCompareTreeViewAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Picks every color and drawable from ConfigExam.bNightMode. In day mode the solution buttons
	 * get selector drawables; in night mode they get flat background colors, so switching back to
	 * day restores the selectors.
	 */
	private void resetMode() {
		if (!ConfigExam.bNightMode) {

			mContentRoot.setBackgroundColor(getResources().getColor(
					R.color.yj_mainbg_light));
			mTitleLayout.setBackgroundColor(getResources().getColor(
					R.color.yj_white_one));
			mContainLin.setBackgroundColor(getResources().getColor(
					R.color.yj_mainbg_light));
			mCheckedDataStatistics.setBackgroundColor(getResources().getColor(
					R.color.yj_color_report_day));
			mCheckedDataStatistics.setTextColor(getResources().getColor(
					R.color.yj_titlebg_light));
			mReprotLL.setBackgroundColor(getResources().getColor(
					R.color.yj_color_report_day));
			mTvCapactityRight.setTextColor(getResources().getColor(
					R.color.yj_mainbg_light));
			mTvCapactityText.setTextColor(getResources().getColor(
					R.color.yj_mainbg_light));
			mTvCapactityTotal.setTextColor(getResources().getColor(
					R.color.yj_mainbg_light));
			mLine1.setBackgroundColor(getResources().getColor(
					R.color.yj_linebg_light));
			mTitleLine.setBackgroundColor(getResources().getColor(
					R.color.yj_linebg_light));
			mTitleText.setTextColor(Color.BLACK);

			mBtnSolutionAll.setTextColor(getResources().getColor(
					R.color.yj_white_one));
			mBtnSolutionWrong.setTextColor(getResources().getColor(
					R.color.yj_white_one));
			mBtnSolutionAll.setBackgroundResource(R.drawable.selector_btn_login);
			mBtnSolutionWrong.setBackgroundResource(R.drawable.selector_button_red_color);

			Drawable homeDrawable = getResources().getDrawable(
					R.drawable.selector_bar_home);
			mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(homeDrawable,
					null, null, null);
			Drawable shareDrawable = getResources().getDrawable(
					R.drawable.selector_button_share);
			mCheckedShare.setCompoundDrawablesWithIntrinsicBounds(shareDrawable,
					null, null, null);
			mExamContain.setTextColor(getResources().getColor(
					R.color.yj_linebg_night));
			mCapacityChange.setTextColor(getResources().getColor(
					R.color.yj_linebg_night));

		} else {// night
			mContentRoot.setBackgroundColor(getResources().getColor(
					R.color.yj_color_report_night3));
			mTitleLayout.setBackgroundColor(getResources().getColor(
					R.color.yj_night_one));
			mContainLin.setBackgroundColor(getResources().getColor(
					R.color.yj_keycolor_select_night));
			mCheckedDataStatistics.setBackgroundColor(getResources().getColor(
					R.color.yj_color_report_night2));
			mCheckedDataStatistics.setTextColor(getResources().getColor(
					R.color.yj_color_report_text_night1));
			mReprotLL.setBackgroundColor(getResources().getColor(
					R.color.yj_color_report_night2));
			mTvCapactityRight.setTextColor(getResources().getColor(
					R.color.yj_color_report_text_night1));
			mTvCapactityText.setTextColor(getResources().getColor(
					R.color.yj_color_report_text_night1));
			mTvCapactityTotal.setTextColor(getResources().getColor(
					R.color.yj_color_report_text_night1));
			mLine1.setBackgroundColor(getResources().getColor(
					R.color.yj_color_report_text_night1));
			mTitleLine.setBackgroundColor(getResources().getColor(
					R.color.yj_color_report_night2));
			mTitleText.setTextColor(getResources().getColor(
					R.color.yj_black_papers_night));

			mBtnSolutionAll.setBackgroundColor(getResources().getColor(
					R.color.yj_analysis_note_night));
			mBtnSolutionWrong.setBackgroundColor(getResources().getColor(
					R.color.yj_wrong_night_color));

			mBtnSolutionAll.setTextColor(getResources().getColor(
					R.color.yj_linebg_light));
			mBtnSolutionWrong.setTextColor(getResources().getColor(
					R.color.yj_linebg_light));

			Drawable homeDrawable = getResources().getDrawable(
					R.drawable.selector_bar_home_night);
			mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(homeDrawable,
					null, null, null);
			Drawable shareDrawable = getResources().getDrawable(
					R.drawable.selector_button_share_night);
			mCheckedShare.setCompoundDrawablesWithIntrinsicBounds(shareDrawable,
					null, null, null);
			mExamContain.setTextColor(getResources().getColor(
					R.color.yj_report_night_color));
			mCapacityChange.setTextColor(getResources().getColor(
					R.color.yj_report_night_color));

		}
	}

	private void initPopupView() {
		// Tip dialog shown while the report loads; the handler dismisses it on either outcome.
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip(getString(R.string.tip_report));
	}

	/**
	 * Takes no arguments, so it overloads rather than overrides Activity.findViewById(int), which
	 * each line below calls.
	 */
	private void findViewById() {
		mContentRoot = (RelativeLayout) findViewById(R.id.container_root);
		mTitleText = (CheckedTextView) findViewById(R.id.title_bar);
		mTitleLine = (TextView) findViewById(R.id.title_bar_line);
		mLine1 = (TextView) findViewById(R.id.tv_capacity_line1);
		mReprotLL = (LinearLayout) findViewById(R.id.papers_report_bg_ll);
		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mCheckedShare = (CheckedTextView) findViewById(R.id.checked_share);
		mMyExapanbleListView = (MyExpanbleListView) findViewById(R.id.report_cart_list);
		mTvCapactityTotal = (TextView) findViewById(R.id.tv_capactity_total);
		mTvCapactityRight = (TextView) findViewById(R.id.tv_capactity_right);
		mTvCapactityText = (TextView) findViewById(R.id.tv_capactity_text);
		mExamContain = (TextView) findViewById(R.id.tx_exam_contain);
		mCapacityChange = (TextView) findViewById(R.id.tx_capacity_change);
		mCheckedDataStatistics = (CheckedTextView) findViewById(R.id.checked_data_statistics);
		mBtnSolutionWrong = (Button) findViewById(R.id.btn_solution_wrong);
		mBtnSolutionAll = (Button) findViewById(R.id.btn_solution_all);
		mCapacityReportList = (MyListView) findViewById(R.id.capacity_report_exam_content_list);
		mCapacityCompareList = (MyListView) findViewById(R.id.capacity_report_compare_list);
		mLinCapacityCompare = (LinearLayout) findViewById(R.id.lin_capacity_compare);
		mContainLin = (LinearLayout) findViewById(R.id.contain_lin);
	}

	/** 设置监听 */
	private void initView() {

		mCheckedLeft.setOnClickListener(this);
		mCheckedShare.setOnClickListener(this);
		mBtnSolutionWrong.setOnClickListener(this);
		mBtnSolutionAll.setOnClickListener(this);
	}

	/** 接受数据 */
	@SuppressWarnings("deprecation")
	private void initData() {
		// Relies on the launching screen to supply the extras; a missing int or boolean key reads
		// as 0 or false and a missing string as null.
		Bundle bundle = getIntent().getExtras();
		mExamType = bundle.getInt("ExamType");
		mExamSiteId = bundle.getString("ExamSiteId");
		mPaperID = bundle.getString("PaperID");
		mSubjectID = bundle.getString("SubjectID");
		mParseMark = bundle.getString("ParseMark");
		mUserExamPaperId = bundle.getString("UserExamPaperId");
		// The user id comes from the shared info manager, not from the intent.
		mUserId = InfoManager.getInstance().getUserID();
		mDisplayTitle = bundle.getString("DisplayTitle");
		mIsExercise = bundle.getBoolean("IsExercise");
		mMyDialog.show();
		// Download and parsing run off the main thread; their result returns only through
		// CaptacityReportHanlder.
		Utils.executeTask(new CaptacityReportRunnable(mSubjectID, mUserId,
				mUserExamPaperId));

	}

	/** 答题卡 */
	private void refreshPaperAnswerCart() {
		// The adapter takes a list of groups plus a map from group to children; one untitled group
		// holds every answer-card item, so the list shows a single section.
		List<String> parentList = new ArrayList<String>();
		parentList.add("");
		@SuppressWarnings("unchecked")
		List<PaperAnswerCartInfo> PaperAnswerCartInfoList = (List<PaperAnswerCartInfo>) mCapacityMap
				.get("PaperAnswerCartInfoList");
		Map<String, List<PaperAnswerCartInfo>> paperAnswerCartMap = new HashMap<String, List<PaperAnswerCartInfo>>();
		paperAnswerCartMap.put("", PaperAnswerCartInfoList);

		mPaperAnswerCartAdapter = new PaperAnswerCartAdapter(false,
				parentList, paperAnswerCartMap, mExamType, this);
		mMyExapanbleListView.setAdapter(mPaperAnswerCartAdapter);
		// getCount here counts flat rows; with one collapsed group it is 1, so the loop expands
		// exactly that group.
		int groupCount = mMyExapanbleListView.getCount();
		for (int i = 0; i < groupCount; i++) {
			this.mMyExapanbleListView.expandGroup(i);
		}
		// Returning true consumes group clicks, so the section cannot be collapsed by the user.
		mMyExapanbleListView
				.setOnGroupClickListener(new OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						return true;
					}
				});
		mMyExapanbleListView.setSelector(android.R.color.white);
		// Focus moves to the report-time header once the lists are filled.
		mCheckedDataStatistics.setFocusable(true);
		mCheckedDataStatistics.setFocusableInTouchMode(true);
		mCheckedDataStatistics.requestFocus();
	}

	@Override
	public void onBackTopPressed() {
		// Cached papers are cleared before leaving through the title bar's back item, matching
		// onBackPressed.
		Utils.ClearPapersCache();
		super.onBackTopPressed();
	}

	@Override
	public void onBackPressed() {
		// The system back key clears the cached papers too, as the title bar's back does.
		Utils.ClearPapersCache();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		case R.id.checked_share:
			// The share tap is counted as an analytics event before the capture starts.
			MobclickAgent.onEvent(this, "ReportShare");
			onClickShare();
			break;
		case R.id.btn_solution_all:
			startDisplayAnalysis(false);
			break;
		case R.id.btn_solution_wrong:
			startDisplayAnalysis(true);
			break;
		default:
			break;
		}
	}

	/** 分享 */
	private void onClickShare() {
		// The content area can only be captured after layout has given it a size; a zero width or
		// height means the report is not drawn yet, and a no-report toast is shown instead.
		if (mContainLin != null && mContainLin.getWidth() > 0
				&& mContainLin.getHeight() > 0) {
			Bitmap bitmap = ScreenShot.convertViewToBitmap(mContainLin);
			// 二维码图片
			Bitmap headBitmap = Utils.getQRCodeImage(this);
			// The QR image is merged into the screenshot; if the merge returns null, a
			// capture-failed toast replaces sharing.
			bitmap = ScreenShot.mergeThumbnailBitmap(bitmap, headBitmap);
			if (bitmap == null) {
				Toast.makeText(getApplicationContext(), "截屏失败",
						Toast.LENGTH_SHORT).show();
			} else {

				dealShareData(bitmap);
			}
		} else {
			Toast.makeText(getApplicationContext(), "未生成报告",
					Toast.LENGTH_SHORT).show();
		}
	}

	// 试卷解析页的请求码
	private final int RESULT_ASALYSIS = 0x111;

	/**
	 * 开启试卷解析
	 * @param analysisAll 是否只看错题(true:错题,false:全部)
	 */
	private void startDisplayAnalysis(boolean analysisAll) {
		// Forwards the launch extras plus AnalysisAll and opens the analysis screen for a result,
		// so onActivityResult can react when it returns.
		Bundle bundle = new Bundle();
		bundle.putInt("ExamType", mExamType);
		bundle.putString("ExamSiteId", mExamSiteId);
		bundle.putString("PaperID", mPaperID);
		bundle.putString("SubjectID", mSubjectID);
		bundle.putString("ParseMark", mParseMark);
		bundle.putString("UserExamPaperId", mUserExamPaperId);
		bundle.putString("ParseMark", mParseMark);
		bundle.putString("DisplayTitle", mDisplayTitle);
		bundle.putBoolean("AnalysisAll", analysisAll);
		bundle.putBoolean("IsExercise", mIsExercise);

		Intent intent = new Intent(this, DisplayAnalysisActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, RESULT_ASALYSIS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the analysis screen opened above also closes this report; any
		// other result leaves it open.
		if (requestCode == RESULT_ASALYSIS && resultCode == RESULT_OK)
			finish();
	}

	
	/**
	 * 刷新页面数据
	 */
	protected void refreshView() {
		// 更新能力显示内容
		String strTotal = String.format(getString(R.string.report_question_total),
				mCapacityReportInfo.getTotalQuestions());
		
		// The right-answer count is shown as a bare number, while the total goes through the
		// report_question_total template; a total of 20, say, is inserted where that template's
		// placeholder is.
		mTvCapactityRight.setText(mCapacityReportInfo.getRightAnswerQuestion()
				+ "");
		mTvCapactityTotal.setText(strTotal);

		// The item layout is fixed when the adapter is built, so the mode is checked here; later
		// mode changes reach this adapter only through its resetMode call in onResume.
		if (ConfigExam.bNightMode) {
			mCapacityReportTreeViewAdapter = new CapacityReportTreeViewAdapter(
					this, R.layout.adapter_capacity_report_tree_item_night,
					mReportExamTreeInfoListFirst);
		} else {
			mCapacityReportTreeViewAdapter = new CapacityReportTreeViewAdapter(
					this, R.layout.adapter_capacity_report_tree_item,
					mReportExamTreeInfoListFirst);
		}
		mCapacityReportList.setAdapter(mCapacityReportTreeViewAdapter);
		/* 设定当前报告的生成时间 */
		mCheckedDataStatistics.setText("报告生成时间:"
				+ mCapacityReportInfo.getCreateDate());
		// 有对比数据时才显示能力对比
		if (mCapabilityCompareList.size() > 0) {
			mLinCapacityCompare.setVisibility(View.VISIBLE);
			if (ConfigExam.bNightMode) {
				mCapacityCompareTreeViewAdapter = new CapacityCompareTreeViewAdapter(
						this, R.layout.adapter_capacity_compare_tree_night,
						mCapabilityCompareList);
			} else {
				mCapacityCompareTreeViewAdapter = new CapacityCompareTreeViewAdapter(
						this, R.layout.adapter_capacity_compare_tree,
						mCapabilityCompareList);
			}

			mCapacityCompareList.setAdapter(mCapacityCompareTreeViewAdapter);
		} else {
			mLinCapacityCompare.setVisibility(View.GONE);
		}
	}

	/**
	 * 开启单题解析
	 * @param paperAnswerCartInfo 答题卡中的题目
	 */
	public void startAsynsisPapers(PaperAnswerCartInfo paperAnswerCartInfo) {
		// Public so an object holding this activity can open the analysis for one question; unlike
		// startDisplayAnalysis it adds QuestionID instead of AnalysisAll and goes through
		// IntentUtil.
		Bundle bundle = new Bundle();
		bundle.putInt("ExamType", mExamType);
		bundle.putString("ExamSiteId", mExamSiteId);
		bundle.putString("PaperID", mPaperID);
		bundle.putString("SubjectID", mSubjectID);
		bundle.putString("ParseMark", mParseMark);
		bundle.putString("UserExamPaperId", mUserExamPaperId);
		bundle.putString("ParseMark", mParseMark);
		bundle.putInt("QuestionID", paperAnswerCartInfo.qustionId);
		bundle.putString("DisplayTitle", mDisplayTitle);
		bundle.putBoolean("IsExercise", mIsExercise);

		IntentUtil.startDisplayAnalysisActivity(CapacityReportActivity.this,
				bundle);
	}

	/**
	 * Builds the same bundle as the overload above, also putting the boolean key flag, and opens
	 * the same analysis screen.
	 */
	public void startAsynsisPapers(PaperAnswerCartInfo paperAnswerCartInfo,
			boolean flag) {
		Bundle bundle = new Bundle();
		bundle.putInt("ExamType", mExamType);
		bundle.putString("ExamSiteId", mExamSiteId);
		bundle.putString("PaperID", mPaperID);
		bundle.putString("SubjectID", mSubjectID);
		bundle.putString("ParseMark", mParseMark);
		bundle.putString("UserExamPaperId", mUserExamPaperId);
		bundle.putString("ParseMark", mParseMark);
		bundle.putInt("QuestionID", paperAnswerCartInfo.qustionId);
		bundle.putString("DisplayTitle", mDisplayTitle);
		bundle.putBoolean("IsExercise", mIsExercise);
		bundle.putBoolean("flag", true);

		IntentUtil.startDisplayAnalysisActivity(CapacityReportActivity.this,
				bundle);
	}

	/**
	 * 
	 * @Description: 查看用户能力报告的Runnable
	 */
	class CaptacityReportRunnable implements Runnable {
		/**
		 * Request parameters captured at construction, so the URL uses the values initData had
		 * read.
		 */
		String SubjectId;
		int UserId;
		String UserExamPaperId;

		public CaptacityReportRunnable(String subjectId, int userId,
				String UserExamPaperid) {
			this.SubjectId = subjectId;
			this.UserId = userId;
			UserExamPaperId = UserExamPaperid;
		}
		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			// A secure code is built for the method name GetFastReportGk and appended to the end
			// of the request URL.
			String Md5 = Utils.buildSecureCode("GetFastReportGk");
			String url = getCapactityReportURL(Md5);
			try {
				HttpDownload downloader = new HttpDownload(url);
				CapacityReportParser capacityReportParser = new CapacityReportParser();

				// The parser returns a map; a null map, or a null value for any of the three
				// entries checked below, ends in Failed, so the handler never calls refreshView
				// with missing data.
				mCapacityMap = capacityReportParser.parser(downloader
						.getContent());
				// 数据是否加载完毕
				if (mCapacityMap == null) {
					CaptacityReportHanlder.sendEmptyMessage(Failed);
					return ;
				}
				// 填充内容
				mCapacityReportInfo = (CapacityReportInfo) mCapacityMap
						.get("CapacityReportInfo");
				// These casts are unchecked; a value of another type would throw
				// ClassCastException here, and the catch below turns that into Failed.
				mCapabilityCompareList = (List<CapabilityReportCompareInfo>) mCapacityMap
						.get("capabilityReportList");
				mReportExamTreeInfoListFirst = (List<TreeElementReportExamInfo>) mCapacityMap
						.get("ReportExamTreeInfoListFirst");
				// 先检验 在更新 页面数据
				if (mCapacityReportInfo == null) {
					CaptacityReportHanlder.sendEmptyMessage(Failed);
					return ;
				}

				// 能力对比
				if (mCapabilityCompareList == null) {
					CaptacityReportHanlder.sendEmptyMessage(Failed);
					return ;
				}

				// 考点分析
				if (mReportExamTreeInfoListFirst == null) {
					CaptacityReportHanlder.sendEmptyMessage(Failed);
					return ;
				}
				CaptacityReportHanlder.sendEmptyMessage(Success);
			} catch (Exception e) {
				// Any download or parse exception also ends as Failed, so the dialog is dismissed
				// on this path too.
				CaptacityReportHanlder.sendEmptyMessage(Failed);
				e.printStackTrace();
			}
		}
		/**
		 * 获取能力报告的URL
		 * 
		 * @param Md5
		 * @return
		 */
		private String getCapactityReportURL(String Md5) {
			// The url_capcity_report template receives subject id, user id, exam paper id and the
			// app-wide area id in that order, and the secure code is appended after formatting.
			return String.format(
					getString(R.string.url_capcity_report), SubjectId,
					UserId, UserExamPaperId, ExamApplication.mAreaId)
					+ Md5;
		}
	}

	
}
