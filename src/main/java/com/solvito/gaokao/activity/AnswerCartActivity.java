/*
 * Shows the answer card for the paper held in StaticMemberUtils and lets the user hand it in. The
 * question list and the shared paper map are turned by Utils into group titles and per-group
 * entries for an expandable list that opens fully expanded; in analysis mode the analysis variant
 * is built and the submit button is hidden. Submitting builds the answer JSON, shows a progress
 * dialog and runs SubmitPapersRunnable in the background. That runnable posts to the server and
 * reports through submitHandlerPapers. On success the handler opens a report screen, may record
 * the paper as downloaded, and finishes the activities registered with ActivitySubmitPapersUtils;
 * this activity registers itself in onCreate and removes itself in onDestroy.
 */
package com.solvito.gaokao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.gaokao.R;
import com.solvito.gaokao.adapter.PaperAnswerCartAdapter;
import com.solvito.gaokao.info.PaperAnswerCartInfo;
import com.solvito.gaokao.info.PaperInfo;
import com.solvito.gaokao.info.PaperXiaoTiInfo;
import com.solvito.gaokao.json.SubmitPapersParser;
import com.solvito.gaokao.util.ActivitySubmitPapersUtils;
import com.solvito.gaokao.util.ConfigExam;
import com.solvito.gaokao.util.HttpUtil;
import com.solvito.gaokao.util.InfoManager;
import com.solvito.gaokao.util.IntentUtil;
import com.solvito.gaokao.util.StaticMemberUtils;
import com.solvito.gaokao.util.UpdateDownloadPapers;
import com.solvito.gaokao.util.Utils;
import com.solvito.gaokao.view.MyDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnswerCartActivity extends BaseActivity implements View.OnClickListener {

	private ExpandableListView mExpandableListView = null;
	private PaperAnswerCartAdapter mPaperAnswerCartAdapter = null;
	private TextView mTvCartName;
	private Button mBtnSubmit;
	private Button mBtnSubmitCancle;
	private CheckedTextView mTvTitleBar;
	private RelativeLayout mContainerRoot;
	private TextView mViewDivider;
	private RelativeLayout mTitleLayout;
	private CheckedTextView mCheckedLeft;
	//--------------------------夜间模式相对应的数据----------------------------
	private int BgTitleLayout;
	/**
	 * These colour resource ids are chosen by resetMode for night or day and applied to the views
	 * in the same method.
	 */
	private int BgContainerRoot;
	private int TypefaceTitle;
	private int BgDivder;
	private int TypefaceCartName;
	
	/**
	 * Progress dialog shown while the submission runs; both handler outcomes cancel it.
	 */
	private MyDialog mMyDialog;
	/**
	 * Confirmation dialog whose positive button calls submitPapers.
	 */
	private SubmitPapersDialog mSubmitPapersDialog;
	private int mExamType;
	private String mSourcePName;
	/**
	 * Read from the launch extras; when it is true the card shows analysis state and cannot be
	 * submitted.
	 */
	private boolean mbAnalysis;
	private final int Submit_Sucess = 0x88;
	private final int Submit_Erro = 0x99;
	/**
	 * Set by submitPapers and read later by getDisplayPapersURL after a successful submission.
	 */
	private int mUserID;
	private int mPaperID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer_cart);
		// Order matters: views come first because every later step uses them, and initView reads
		// the extras that initData needs. Registration comes last so that a later finishAll also
		// closes this screen.
		findViewById();
		initMemeber();
		initView();
		resetMode();
		initData();
		initPopupView();
		ActivitySubmitPapersUtils.getInstance().putActivity(this);
	}
	
	//夜间模式
	private void resetMode(){
		// This first value is replaced in both branches below; each branch also picks the back
		// arrow that matches the mode.
		Drawable drawableMode = getResources().getDrawable(R.drawable.back);
		//判断是黑夜模式还是白天模式
		if (ConfigExam.bNightMode) {
			drawableMode = getResources().getDrawable(R.drawable.back_night);
			BgTitleLayout = R.color.yj_titlebg_night;
			BgContainerRoot = R.color.yj_mainbg_night;
			TypefaceTitle = R.color.yj_black_papers_night;
			BgDivder = R.color.yj_linebg_night;
			TypefaceCartName = R.color.yj_black_papers_night;
			
			mBtnSubmit.setTextColor(Color.parseColor("#CCCCCC"));
			mBtnSubmit.setBackgroundResource(R.drawable.selector_btn_blue_night);
		} else {
			drawableMode = getResources().getDrawable(R.drawable.back);
			BgTitleLayout = R.color.yj_titlebg_light;
			BgContainerRoot = R.color.yj_mainbg_light;
			TypefaceTitle = R.color.yj_black_one;
			BgDivder = R.color.yj_linebg_light;
			TypefaceCartName = R.color.yj_black_one;
			
			mBtnSubmit.setTextColor(Color.parseColor("#FFFFFF"));
			mBtnSubmit.setBackgroundResource(R.drawable.selector_btn_login);
		}
		mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(drawableMode, null, null, null);
		mTitleLayout.setBackgroundColor(getResources().getColor(BgTitleLayout));
		mContainerRoot.setBackgroundColor(getResources().getColor(BgContainerRoot));
		mTvTitleBar.setTextColor(getResources().getColor(TypefaceTitle));
		mViewDivider.setBackgroundColor(getResources().getColor(BgDivder));
		mTvCartName.setTextColor(getResources().getColor(TypefaceCartName));
	}
	 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from the list it joined in onCreate.
		ActivitySubmitPapersUtils.getInstance().remove(this);
	}

	private void initPopupView() {
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip(getString(R.string.tip_submit));
	}

	private void findViewById() {
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mTvCartName = (TextView) findViewById(R.id.tv_cart_name);
		mBtnSubmitCancle = (Button) findViewById(R.id.btn_submit_cancle);
		mExpandableListView = (ExpandableListView) findViewById(R.id.answer_cart_list);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);

		mTvTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		mContainerRoot = (RelativeLayout) findViewById(R.id.container_root);
		mViewDivider = (TextView) findViewById(R.id.view_divider);
	}
	
	private void initMemeber () {
		mSubmitPapersDialog = new SubmitPapersDialog(this);
	}
	
	private void initView() {
		mCheckedLeft.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
		mBtnSubmitCancle.setOnClickListener(this);
		// The launching intent must carry extras, or getExtras returns null and the next line
		// throws; missing keys fall back to 0, null and false.
		Bundle bunlde = getIntent().getExtras();
		mExamType = bunlde.getInt("ExamType");
		mSourcePName = bunlde.getString("SourcePName");
		mbAnalysis = bunlde.getBoolean("ClassType");
		mTvCartName.setText(mSourcePName);
		if (mbAnalysis) {
			mBtnSubmit.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		mTvTitleBar.setText(getResources().getString(R.string.answer_card));
		List<PaperXiaoTiInfo> paperXiaoTiInfoList = StaticMemberUtils
				.getPaperXiaoTiInfoList();// 静态试卷信息
		HashMap<String, Object> papersHashMap = (HashMap<String, Object>) StaticMemberUtils
				.getPaperMap();// 最新试卷信息
		List<String> parentList = new ArrayList<String>();
		Map<String, List<PaperAnswerCartInfo>> paperAnswerCartMap = new HashMap<String, List<PaperAnswerCartInfo>>();
		// The adapter is given this flag so it shows answering state, or analysis state when
		// false.
		boolean isAnswerCart = true;
		if (mbAnalysis) { // 解析状态
			isAnswerCart = false;
			// Both Utils methods fill parentList and paperAnswerCartMap in place; the adapter then
			// receives those same collections.
			Utils.initPaperAnalysisCartMember(paperXiaoTiInfoList, parentList,
					paperAnswerCartMap, papersHashMap, mExamType);
		} else { // 答题状态
			isAnswerCart = true;
			Utils.initPaperAnswerCartMember(paperXiaoTiInfoList, parentList,
					paperAnswerCartMap, papersHashMap, mExamType);
		}
		mPaperAnswerCartAdapter = new PaperAnswerCartAdapter(isAnswerCart,
				parentList, paperAnswerCartMap, mExamType, this);
		mExpandableListView.setAdapter(mPaperAnswerCartAdapter);
		// Taken before any group is expanded, so the count equals the number of groups. For
		// example, 3 groups give 3, and the loop expands groups 0 to 2 even though each expansion
		// adds child rows.
		int groupCount = mExpandableListView.getCount();
		for (int i = 0; i < groupCount; i++) {
			mExpandableListView.expandGroup(i);
		}
		// Returning true consumes group clicks, so the groups expanded above can never be
		// collapsed.
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		// A white selector hides the default press highlight on rows.
		mExpandableListView.setSelector(android.R.color.white);

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		case R.id.btn_submit_cancle:
			finish();
			break;
		case R.id.btn_submit:
			// The analytics event is counted on every submit press, before the answers are
			// checked.
			MobclickAgent.onEvent(this, "TestCard");
			List<PaperXiaoTiInfo> paperXiaoTiInfoList = StaticMemberUtils
					.getPaperXiaoTiInfoList();// 静态试卷信息
			HashMap<String, Object> papersHashMap = (HashMap<String, Object>) StaticMemberUtils
					.getPaperMap();// 最新试卷信息
			boolean bCompletePaperAnswer = Utils.checkPaperAnswer(
					paperXiaoTiInfoList, papersHashMap);
			// When Utils.checkPaperAnswer returns true the user must confirm in the dialog;
			// otherwise submission starts at once.
			if (bCompletePaperAnswer) {
				mSubmitPapersDialog.show();
			} else {
				submitPapers();
			}
			break;
		}
	}

	@SuppressWarnings("unchecked")
	private void submitPapers() {
		List<PaperXiaoTiInfo> paperXiaoTiInfoList = StaticMemberUtils
				.getPaperXiaoTiInfoList();// 静态试卷信息
		HashMap<String, Object> papersHashMap = (HashMap<String, Object>) StaticMemberUtils
				.getPaperMap();// 最新试卷信息
		String strJson = Utils.getSubmitPapersJeson(paperXiaoTiInfoList,
				papersHashMap);
		// The shared paper map must hold "paperInfo" and "SubjectID", or this throws on the main
		// thread. A paper without a user copy sends "null", which the server refuses, so the
		// hand-in fails.
		PaperInfo paperInfo = (PaperInfo) papersHashMap.get("paperInfo");
		String strSubjectID = papersHashMap.get("SubjectID").toString();
		String UserExamPaperId = String.valueOf(papersHashMap.get("UserExamPaperId"));
		mUserID = InfoManager.getInstance().getUserID();
		mPaperID = paperInfo.getPaperId();
		// Always 1 here; it goes into the submit URL's last format slot.
		int IsSavePaper = 1;
		// Dismissing an unshown dialog does nothing, so this path works whether or not
		// confirmation was asked for. The progress dialog is shown before the task is started.
		mSubmitPapersDialog.dismiss();
		mMyDialog.show();
		Utils.executeTask(new SubmitPapersRunnable(strJson, strSubjectID, UserExamPaperId, mUserID, mPaperID, IsSavePaper));
	}

	@SuppressWarnings("unchecked")
	Handler submitHandlerPapers = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Submit_Erro:
				mMyDialog.cancel();
				Toast.makeText(AnswerCartActivity.this,
						getString(R.string.collect_failed), Toast.LENGTH_LONG)
						.show();
				break;
			case Submit_Sucess:
				mMyDialog.cancel();
				Bundle bunlde = new Bundle();
				HashMap<String, Object> papersHashMap = (HashMap<String, Object>) StaticMemberUtils
						.getPaperMap();// 最新试卷信息
				// ExamType, ExamSiteId, PaperID, SubjectID, ParseMark and UserExamPaperId must all
				// be in the shared map; a missing key throws on toString, and a non-numeric
				// ExamType throws NumberFormatException.
				int ExamType = Integer.parseInt(papersHashMap.get("ExamType")
						.toString());
				bunlde.putInt("ExamType", ExamType);
				bunlde.putString("ExamSiteId", papersHashMap.get("ExamSiteId")
						.toString());
				bunlde.putString("PaperID", papersHashMap.get("PaperID")
						.toString());
				bunlde.putString("SubjectID", papersHashMap.get("SubjectID")
						.toString());
				bunlde.putString("ParseMark", papersHashMap.get("ParseMark")
						.toString());
				bunlde.putString("UserExamPaperId",
						papersHashMap.get("UserExamPaperId").toString());
                bunlde.putString("DisplayTitle", InfoManager.getInstance()
                        .getDisplayTitle());

				// ExamType is read from the paper map here. For example, 0, 3 or 14 open the
				// capacity report, while 2 opens the papers report.
				if (ExamType == 0 || ExamType == 3 || ExamType == 14) {
					IntentUtil.startCapacityReportActivity(
							AnswerCartActivity.this, bunlde);
				} else {
					IntentUtil.startPapersReportActivity(
							AnswerCartActivity.this, bunlde);
				}

				// 记录已下载试卷，在试卷界面显示
				upateDownloadPapers();

				Toast.makeText(AnswerCartActivity.this,
						getString(R.string.submit_success), Toast.LENGTH_LONG)
						.show();
				PastExamActivity.SpastState = 1;
				// Asks ActivitySubmitPapersUtils to finish the activities registered with it; this
				// one registered in onCreate.
				ActivitySubmitPapersUtils.getInstance().finishAll();
				break;
			}
		}

	};

	//记录已下载试卷，在试卷界面显示
	protected void upateDownloadPapers() {
			String Md5 = Utils.buildSecureCode("GetArticleList");
			String Url = "";
			// Only exam type 2 sends the record request; for any other type nothing is started.
			if(mExamType == 2){
				Url = getDisplayPapersURL(mExamType, Md5);
				Utils.executeTask(new UpdateDownloadPapers(Url, mPaperID,this));
			}
	}
	//记录已下载试卷，在试卷界面显示
	private String getDisplayPapersURL(int examType,String md5) {
		// The subject id comes from InfoManager rather than the paper map, and the user and paper
		// ids are the values stored by submitPapers. The secure code goes after the formatted URL.
		return String.format(getString(R.string.url_past_papers),
				InfoManager.getInstance().getSubjectID(),
				mUserID, mPaperID) + md5;
	}
	 
	/**
	 * Carries the values captured at submit time, so the background thread reads no activity
	 * fields except the handler.
	 */
	class SubmitPapersRunnable implements Runnable {

		String strJeson;
		String strSubjectID;
		String UserExamPaperId;
		int userID;
		int paperID;
		int IsSavePaper;

		public SubmitPapersRunnable(String strJeson, String strSubjectID,
				String UserExamPaperId, int UserID, int PaperID,
				int IsSavePaper) {
			this.strJeson = strJeson;
			this.strSubjectID = strSubjectID;
			this.UserExamPaperId = UserExamPaperId;
			this.userID = UserID;
			this.paperID = PaperID;
			this.IsSavePaper = IsSavePaper;
		}

		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("GetArticleList");
			String Url = buildSubmitPapersURL(Md5);
			try {
				// The answer JSON is posted as the body in UTF-8. A false parse result and any
				// exception both send Submit_Erro, so the progress dialog is closed either way.
				String jsonForScore = HttpUtil.postGetString(Url, strJeson, "UTF-8");
				boolean isSaveSuccess = SubmitPapersParser.parse(jsonForScore);
				if (!isSaveSuccess) {
					submitHandlerPapers.sendEmptyMessage(Submit_Erro);
				} else {
					submitHandlerPapers.sendEmptyMessage(Submit_Sucess);
				}
			} catch (Exception e) {
				submitHandlerPapers.sendEmptyMessage(Submit_Erro);
				e.printStackTrace();
			}
		}

		private String buildSubmitPapersURL(String md5) {
			// The template receives subject id, user id, paper id, UserExamPaperId and IsSavePaper
			// in that order, followed by the secure code.
			return String.format(getString(R.string.url_submit_papers),
					strSubjectID, userID, paperID, UserExamPaperId,
					IsSavePaper) + md5;
		}

	}

	/**
	 * 交卷dialog
	 */
	class SubmitPapersDialog extends Dialog implements View.OnClickListener {
		/**
		 * A full-screen, titleless confirmation that an outside touch cannot close, using the
		 * night layout when night mode is on.
		 */
		public SubmitPapersDialog(Activity context) {
			super(context, R.style.upgrade_dialog);
			// Must come before setContentView, because window features can only be requested
			// before content is added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			if (ConfigExam.bNightMode) {
				setContentView(R.layout.view_submit_papers_dialog_night);
			} else {
				setContentView(R.layout.view_submit_papers_dialog);
			}
			getWindow().setLayout(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			setCanceledOnTouchOutside(false);
			findViewById();
		}

		TextView tvNegative, tvPositive;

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
				// Closes itself through the outer field, which holds this same instance.
				mSubmitPapersDialog.dismiss();
				break;

			case R.id.btn_positive:
				// submitPapers dismisses this dialog itself before showing the progress dialog.
				submitPapers();
				break;
			}
		}

	}
}
