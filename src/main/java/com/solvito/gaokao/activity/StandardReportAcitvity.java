/*
 * Shows the user's standard exam report (totals, rankings, averages, accuracy and a tree list of
 * topics) and can share a screenshot of it. initData first draws any report cached in preferences
 * under a key built from the user and subject IDs, then always hands StandardReportRunnable to
 * Utils.executeTask. The runnable downloads and parses the report, writes the raw text back to the
 * cache and posts SUCESS or FAILED to handler, which updates the views. mStandardReportInfo and
 * mList are shared by the cache path, the runnable and refreshView. Sharing renders mContainLin to
 * a bitmap, merges it with a QR-code image and passes it to the Umeng share panel.
 */
package com.solvito.gaokao.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.gaokao.R;
import com.solvito.gaokao.adapter.TreeViewAdapter;
import com.solvito.gaokao.http.HttpDownload;
import com.solvito.gaokao.info.StandardReportInfo;
import com.solvito.gaokao.info.TreeElementInfo;
import com.solvito.gaokao.json.StandardReportParser;
import com.solvito.gaokao.util.ConfigExam;
import com.solvito.gaokao.util.InfoManager;
import com.solvito.gaokao.util.MySharedPreferences;
import com.solvito.gaokao.util.ScreenShot;
import com.solvito.gaokao.util.Utils;
import com.solvito.gaokao.view.MyDialog;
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

/**
 * 标准报告页面
 */

public class StandardReportAcitvity extends BaseActivity implements View.OnClickListener{
	private CheckedTextView mCheckedLeft;
	private CheckedTextView mTitleBar;
	private CheckedTextView mCheckedShare;
	private TextView mTvPapersQuantity, mTvPapersRight, mTvRanking, mTvRightRanking, mTvAnsweredQuantity, mTvAnswerRight, mTvReportAccuracy;
	private LinearLayout mContainLin, mDataEmptyLin;
	private TextView mTextEmptyTip;
	private StandardReportInfo mStandardReportInfo;
	private List<TreeElementInfo> mList;	//树形结构对象集合
	private TreeViewAdapter mTreeViewAdapter;	//树形结构适配器
	private MyListView mMyListView;
	private MyDialog mMyDialog;
	private ImageView mIvLoading;
	/**
	 * Frame animation taken from mIvLoading's background in findviewById; it runs while a cached
	 * report is shown and a refresh is pending, and either handler outcome stops it.
	 */
	private AnimationDrawable background;
	private MySharedPreferences mMySharedPreferences;
	/**
	 * Raw cached report text read in initData; empty means nothing is cached. The runnable
	 * compares the fresh download with it so an unchanged report is not rebuilt.
	 */
	private String value = "";
	private Bitmap bitmap;
	private String contentStr, appStr;
	/**
	 * Message codes for handler; only the fact that they differ matters.
	 */
	private final int SUCESS = 273;
	private final int FAILED = 546;
	private final int SHOT = 819;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both layouts must carry the same view IDs, because findviewById looks up one set of IDs
		// for either mode.
		if (!ConfigExam.bNightMode) {
			setContentView(R.layout.activity_standard_report);
		} else {
			setContentView(R.layout.activity_standard_report_night);
		}
		contentStr = getResources().getString(R.string.share_text);
		appStr = getResources().getString(R.string.app_name);
		
		findviewById();
		initView();
		initPopupView();
		// initData runs last because it may show mMyDialog and draws the cached report, so the
		// views and the dialog must already exist.
		initData();
	}
	
	/**
	 * Share controller built when the activity is constructed; dealShareData configures it and
	 * opens its panel.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

	/**
	 * Registers each share platform with content carrying the merged report bitmap, except Renren,
	 * which uses the splash drawable titled with the app name. The final setShareMedia sets the
	 * plain image before openShare shows the panel.
	 */
	private void dealShareData(Bitmap bitmap) {
		String appID = "WX_APP_ID_PLACEHOLDER";
		String contentUrl = "http://tiku.example/app/";
		
		// 1.支持微信平台
		UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(this, appID, contentUrl);
		wxHandler.setWXTitle(contentStr);
		
		// 2.支持朋友圈
		UMWXHandler circleHandler = mController.getConfig().supportWXCirclePlatform(
				this, appID, contentUrl);
		circleHandler.setCircleTitle(contentStr);
		
		// 3.添加QQ
		String appID_qq = "QQ_APP_ID_PLACEHOLDER";
		mController.getConfig().supportQQPlatform(this,
				appID_qq, contentUrl);
		QQShareContent contentqq = new QQShareContent();
		contentqq.setTargetUrl(contentUrl);
		contentqq.setShareImage(new UMImage(this,bitmap));
		mController.setShareMedia(contentqq);
		
		// 4.添加QZone
		QZoneShareContent contentQz = new QZoneShareContent();
		contentQz.setShareContent(contentStr);
		contentQz.setTargetUrl(contentUrl);

		contentQz.setShareImage(new UMImage(this,bitmap));
		mController.setShareMedia(contentQz);
		// 人人网平台
		RenrenShareContent renrenShareContent = new RenrenShareContent();
		renrenShareContent.setShareContent(contentStr);
		Bitmap imagebt = BitmapFactory.decodeResource(getResources(), R.drawable.splash);
		UMImage image = new UMImage(this,imagebt);
		image.setTitle(appStr);
		renrenShareContent.setShareImage(image);
		renrenShareContent.setAppWebSite(contentUrl);
		mController.setShareMedia(renrenShareContent);
		/* 配置平台的分享顺序 */
		mController.getConfig().setPlatformOrder(
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.QQ,
				SHARE_MEDIA.QZONE, SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN,
				SHARE_MEDIA.EMAIL, SHARE_MEDIA.GOOGLEPLUS, SHARE_MEDIA.GENERIC);
		
		mController.setShareMedia(new UMImage(this, bitmap));
		mController.openShare(this, false);
	}
	
	/**
	 * Loading dialog that initData shows when there is no cache; both handler outcomes dismiss it.
	 */
	private void initPopupView() {
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip(getString(R.string.tip_report));
	}
	
	/**
	 * 获取ID
	 */	
	private void findviewById(){
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mTvPapersQuantity = (TextView) findViewById(R.id.standard_report_papers_quantity);//做题数量
		mTvPapersRight = (TextView) findViewById(R.id.standard_report_papers_right);// 做题正确数量
		mTvRanking = (TextView) findViewById(R.id.tv_standard_report_ranking);// 做题总排名
		mTvRightRanking = (TextView) findViewById(R.id.tv_standard_report_rightranking);//做题正确率排名
		mTvAnsweredQuantity = (TextView) findViewById(R.id.tv_standard_report_answered_quantity);//平均做题数
		mTvAnswerRight = (TextView) findViewById(R.id.tv_standard_report_answer_right);//平均正确数
		mTvReportAccuracy = (TextView) findViewById(R.id.tv_standard_report_accuracy);//正确率
		mCheckedShare = (CheckedTextView) findViewById(R.id.checked_share);
		mMyListView = (MyListView) findViewById(R.id.capacity_report_exam_content_list);
		mContainLin = (LinearLayout) findViewById(R.id.contain_lin);
		mDataEmptyLin = (LinearLayout) findViewById(R.id.data_empty_lin);
		mTextEmptyTip = (TextView) findViewById(R.id.text_empty_tip);
		mTextEmptyTip.setText(getString(R.string.empty_text_tip));
		mIvLoading = (ImageView)findViewById(R.id.iv_loading);
		if (ConfigExam.bNightMode) {
			mIvLoading.setBackgroundResource(R.drawable.loading_night);
		} else {
			mIvLoading.setBackgroundResource(R.drawable.loading);
		}
    	// getBackground returns the drawable set just above; it is cast so initData and handler
    	// can start and stop the animation.
    	background = (AnimationDrawable) mIvLoading.getBackground();
	}
	
	/**
	 * 初始化布局
	 */
	private void initView(){
		mTitleBar.setText(getString(R.string.standard_report_title));
		mCheckedLeft.setOnClickListener(this);
		mCheckedShare.setOnClickListener(this);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		mMySharedPreferences = MySharedPreferences.getMySharedPreferences(this);
		// The cache key is userID#$$#subjectID#$$#StandardReportActivity, e.g. user 12 and subject
		// 3 give 12#$$#3#$$#StandardReportActivity; the runnable writes under the same key.
		value = mMySharedPreferences.getValue(InfoManager.getInstance()
				.getUserID()
				+ "#$$#"
				+ InfoManager.getInstance().getSubjectID()
				+ "#$$#"
				+ "StandardReportActivity", "");
		
		// This SubjectID from the intent is passed to the runnable, but the URL and the cache key
		// take the subject ID from InfoManager.
		final int SubjectId = getIntent().getExtras().getInt("SubjectID");
		int UserId = InfoManager.getInstance().getUserID();
		// The report area starts hidden; showCache or SUCESS makes it visible, and the FAILED case
		// checks that visibility to decide whether to show the empty tip.
		mContainLin.setVisibility(View.GONE);
		// With no cache, the blocking dialog covers the load. With a cache, the report is drawn at
		// once and only the small animation runs during the refresh; stop() before start()
		// restarts it from its first frame.
		if ("".equals(value)) {
			mMyDialog.show();
			Utils.executeTask(new StandardReportAcitvity.StandardReportRunnable(SubjectId, UserId));
		} else {
			showCache(value);
			mIvLoading.setVisibility(View.VISIBLE);
			background.stop();
			background.start();
			Utils.executeTask(new StandardReportAcitvity.StandardReportRunnable(SubjectId, UserId));
		}
	}

	/**
	 * Parses the cached text with the same parser as the network path; a null result posts FAILED,
	 * which shows the empty tip because the report area is still hidden.
	 */
	private void showCache(String value) {
		StandardReportParser standardReportParser = new StandardReportParser();
		HashMap<String, Object> hashMap = standardReportParser.parser(value);
		if (hashMap == null) {
			handler.sendEmptyMessage(FAILED);
		} else {
			mStandardReportInfo = (StandardReportInfo) hashMap.get("StandardReportInfo");
			List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>) hashMap.get("SpecialFirstList");
			mContainLin.setVisibility(View.VISIBLE);
			// mList is a fresh ArrayList holding the parsed top-level elements, so later changes
			// to it leave the parser's list alone.
			mList = new ArrayList<TreeElementInfo>();
			mList.addAll(SpecialFirstList);
			if (!ConfigExam.bNightMode) {
				mTreeViewAdapter = new TreeViewAdapter(this, R.layout.adapter_category_item, mList, false);
			} else {
				mTreeViewAdapter = new TreeViewAdapter(this, R.layout.adapter_category_item_night, mList, false);
			}
			// refreshView reads the mStandardReportInfo assigned above, so it must come after that
			// assignment.
			refreshView();
			mMyListView.setAdapter(mTreeViewAdapter);
		}
	}
	
	/**
	 * 标准报告数据请求线程
	 */
	class StandardReportRunnable implements Runnable {
		int SubjectId;
		int UserId;
		public StandardReportRunnable(int subjectId, int userId) {
			SubjectId = subjectId;
			UserId = userId;
		}
		public void run() {
			// Secure code for the GetReportGk action; getStandardReportURL appends it to the end
			// of the URL.
			String Md5 = Utils.buildSecureCode("GetReportGk");
			String url = getStandardReportURL(Md5);
			try {
				HttpDownload downloader = new HttpDownload(url);
				StandardReportParser standardReportParser = new StandardReportParser();
				// A parse failure yields null and FAILED. getContent is called again below for
				// caching and for the comparison.
				HashMap<String, Object> hashMap = standardReportParser.parser(downloader.getContent());
				if (hashMap == null) {
					handler.sendEmptyMessage(FAILED);
				} else {
					mStandardReportInfo = (StandardReportInfo) hashMap.get("StandardReportInfo");
					List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>) hashMap.get("SpecialFirstList");
					Message msg = new Message();
					msg.what = SUCESS;
					// The cache is overwritten with the fresh text before the comparison, under
					// the key initData reads.
					mMySharedPreferences.setValue(InfoManager.getInstance()
							.getUserID()
							+ "#$$#"
							+ InfoManager.getInstance().getSubjectID()
							+ "#$$#"
							+ "StandardReportActivity", downloader.getContent());
					
					// An equal download keeps the cached rendering instead of rebuilding the
					// adapter and the views.
					if (value.equals(downloader.getContent())) {
						handler.sendEmptyMessage(FAILED);
					} else {
						msg.obj = SpecialFirstList;
						handler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAILED);
				e.printStackTrace();
			}
		}
		
		/**
		 * Fills url_report with the subject ID, the user ID and the subject type in that order,
		 * then appends md5 after the formatted string.
		 */
		private String getStandardReportURL(String md5) {
			return String.format(getString(R.string.url_report),
					InfoManager.getInstance().getSubjectID(), UserId, InfoManager.getInstance().getSubjectType())
					+ md5;
		}
	}
	
	/**
	 * Built with no Looper argument while the activity is constructed, so handleMessage runs on
	 * that thread, where the views can be changed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCESS:
				background.stop();
				mIvLoading.setVisibility(View.GONE);
				mMyDialog.dismiss();
				// The report replaces any empty-data tip an unreadable cache left.
				mDataEmptyLin.setVisibility(View.GONE);
				mContainLin.setVisibility(View.VISIBLE);
				List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>) msg.obj;
				mList = new ArrayList<TreeElementInfo>();
				mList.addAll(SpecialFirstList);
				if (!ConfigExam.bNightMode) {
					mTreeViewAdapter = new TreeViewAdapter(StandardReportAcitvity.this, R.layout.adapter_category_item, mList, false);
				} else {
					mTreeViewAdapter = new TreeViewAdapter(StandardReportAcitvity.this, R.layout.adapter_category_item_night, mList, false);
				}
				mMyListView.setAdapter(mTreeViewAdapter);
				refreshView();
				break;
			case FAILED:
				// Also sent when the content equals the cached report already shown: the tip is
				// only for a screen with no report.
				if (mContainLin.getVisibility() != View.VISIBLE)
					mDataEmptyLin.setVisibility(View.VISIBLE);
				background.stop();
				mIvLoading.setVisibility(View.GONE);
				mMyDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 按钮点击事件实现
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left: // 返回按钮
			onBackTopPressed();
			break;
		case R.id.checked_share: // 分享按钮
			MobclickAgent.onEvent(StandardReportAcitvity.this, "ReportShare");
			onClickShare();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sets both count columns to half the screen width before capture, e.g. 540 px each on a 1080
	 * px screen, so the screenshot holds the narrower table.
	 */
	private void onClickShare() {
		//表格缩小
		int width = getWidth();
		mTvPapersQuantity.setWidth(width/2);
		mTvPapersRight.setWidth(width/2);
		// A report area with no measured size cannot be captured, so the user gets a toast
		// instead.
		if (mContainLin == null || mContainLin.getWidth() <= 0 || mContainLin.getHeight() <= 0) {
			Toast.makeText(getApplicationContext(), "未生成报告", Toast.LENGTH_SHORT).show();
			return;
		}
		Bitmap viewBitmap = ScreenShot.convertViewToBitmap(mContainLin);
		// 生成最终的分享图片
		bitmap = ScreenShot.mergeThumbnailBitmap(viewBitmap,
				Utils.getQRCodeImage(this));
		if (bitmap == null) {
			Toast.makeText(getApplicationContext(), "截屏失败", Toast.LENGTH_SHORT)
					.show();
		} else {
			dealShareData(bitmap);
		}
	}
	
	/**
	 * 获得机器的宽高px,计算表格的宽
	 */
	private int getWidth() {
		// Uses the default display's width in pixels, not the width of any view.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	/**
	 * 数据刷新
	 */
	protected void refreshView(){
		//试做题数量
		mTvPapersQuantity.setText(String.valueOf(mStandardReportInfo.getAnswerQuestions()));
		//正确题数量
		mTvPapersRight.setText(String.valueOf(mStandardReportInfo.getRightQuestions()));
		//做题总排名
		mTvRanking.setText(mStandardReportInfo.getAnswerQuestionRank() + getString(R.string.ming));
		//正确率排名
		mTvRightRanking.setText(mStandardReportInfo.getAnswerRightQuestionRank() + getString(R.string.ming));
		//平均做题数
		mTvAnsweredQuantity.setText(mStandardReportInfo.getAvgAnswerQuestions() + getString(R.string.dao));
		//平均正确数
		mTvAnswerRight.setText(mStandardReportInfo.getAvgRightrQuestions() + getString(R.string.dao));
		//正确率
		mTvReportAccuracy.setText(mStandardReportInfo.getRightRatio());
	}
	
}
