/*
 * Runs the settings screen of the exam app. Its rows open the account, notification, region,
 * exam-site, feedback, forum and about screens, switch night mode, share the app, check for
 * updates and manage an offline cache of past papers. On creation one PaperAllFastList task per
 * subject in StaticMemberUtils' sliding-menu list runs on the thread pool. PaperAllFastListHandler
 * gathers the replies into mPaperIdList and, once every subject has answered, RefreshDownLoadText
 * compares that list with the papers stored through ExamORM. Tapping download queues a
 * PaperDownloadJson task for each missing id, and PaperDownloadJsonhandler turns their replies
 * into DownloadDialog progress. Colours come from the global ConfigExam.bNightMode flag, and the
 * unread-message count enters and leaves through the 'number' extra.
 */
package com.solvito.gaokao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.gaokao.ExamApplication;
import com.solvito.gaokao.R;
import com.solvito.gaokao.db.ExamORM;
import com.solvito.gaokao.http.HttpDownload;
import com.solvito.gaokao.http.ThreadPoolWrap;
import com.solvito.gaokao.info.PaperDownloadIdInfo;
import com.solvito.gaokao.info.SlidingMenuEaxmListInfo;
import com.solvito.gaokao.json.PaperIdDownloadParser;
import com.solvito.gaokao.util.ActivityLogoutUtils;
import com.solvito.gaokao.util.ConfigExam;
import com.solvito.gaokao.util.FileUtils;
import com.solvito.gaokao.util.InfoManager;
import com.solvito.gaokao.util.IntentUtil;
import com.solvito.gaokao.util.MySharedPreferences;
import com.solvito.gaokao.util.StaticMemberUtils;
import com.solvito.gaokao.util.Utils;
import com.solvito.gaokao.view.MyDialog;
import com.solvito.gaokao.view.SwitchButton;
import com.solvito.gaokao.view.UpgradeDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.RenrenShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is the click listener for every row wired in initView. It registers with
 * ActivityLogoutUtils in onCreate and unregisters in onDestroy, so the logout row's finishAll also
 * closes this screen.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {
	private View mTitleLayout, mWindowLayout;
	private TextView mTvTitleLine;
	private CheckedTextView mCheckedLeft, mCheckedTitleBar;
	private Button mbtnRemovecache, mbtnLogout;
	private Button mbtnAppPec, mbtnAppRecommend,mbtnAppGood,mbtnForum, mbtnAbout;
	private Button mbtnUserCenterAccount, mbtnSuggestion;
	private View mCellMessageLayout, mCellNickLayout, mCellSchoolLayout,
			mCellRangeLayout, mCellQuizLayout, mCellOfflineLayout,
			mContainerThemeLayout, mCellVersionLayout,mNotificationLayout,mCjksLayout
			,mXzkdLayout,mCtfwLayout;
	private SwitchButton mCheckedTextTheme;
	private CheckedTextView mCellMessage;
	private TextView mCellVersion;
	private CheckedTextView mTextMessageCount;
	private TextView mTextQuizTip;
	private CheckedTextView mCheckedCellNick, mCheckedCellSchool,
			mCheckedCellRange, mCheckedCellQuiz, mCheckedCellOffline;
	private TextView mTvUserCenterNick, mTvCellSchool, mTvCellRange,
			mTvCellQuiz, mTvUserCenterThreme, mTvpaperDownload, mTVPaperDownloadHint,
			mTvUserCurrentVersition;
	/**
	 * Fallback for the stored NightMode preference when it has never been written, so a first
	 * start shows the light theme.
	 */
	private boolean isNightModeDefault = false;
	private UpgradeDialog mUpgradeDialog;
	private DownloadDialog mDownloadDialog;
	private CancelDialog mCancelDialog;
	/**
	 * Count shown in the notification badge. dealMessage reads it from the launching Intent,
	 * onActivityResult replaces it when the notification screen returns, and onBackPressed hands
	 * it back to the caller.
	 */
	private int messageUnread = 0;
	private ImageView mImageView = null;
	private MyDialog mMyDialog;
	/**
	 * All paper ids gathered from the per-subject replies. initData clears it before each round,
	 * so initMember must have created it first. Its size is the total that RefreshDownLoadText
	 * compares against the database count.
	 */
	private List<PaperDownloadIdInfo> mPaperIdList;
	/**
	 * mSlidingMenuTotal is how many subject requests were queued and mCallBackSlidingMenu how many
	 * answers have been counted; the id list is complete only when they match. The other two do
	 * the same for one download run: 5 papers queued give a total of 5, and each handled reply
	 * adds 1 to the progress.
	 */
	private int mSlidingMenuTotal, mCallBackSlidingMenu,mPaperDowanloadTotal,
	mPaperDownloadProgress;
	private TextView mBtnNotifyNumber;
	private String contentStr,appStr;
	
	/**
	 * Share service looked up by its descriptor string. dealShareData fills in its platforms and
	 * content, the share row opens its panel, and onActivityResult passes results to its SSO
	 * handlers.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
	/**
	 * Tasks queued by the latest download run. They are kept so that DownloadDialog's cancel
	 * button can ask the thread pool to remove each one.
	 */
	private List<PaperDownloadJson> mPaperDownloadJsonList;

	private final int MODIFY_NICK_CODE = 1;
	private final int MODIFY_SCHOOL = 2;
	private final int MODIFY_RANGE = 3;
	private final int MODIFY_Quiz = 4;
	/**
	 * Message what-codes for the two handlers. The per-subject id replies use PaperFastSuccess and
	 * PaperFastFailed, and the paper downloads use PaperDownloadSucess and PaperDownloadFailed.
	 */
	private final int PaperFastSuccess = 273;
	private final int PaperFastFailed = 546;
	private final int PaperDownloadSucess = 1638;
	private final int PaperDownloadFailed = 1911;
	/**
	 * Request code for the notification screen. Request codes and Handler what-codes are separate
	 * spaces, so sharing a value with PaperFastSuccess causes no clash.
	 */
	private int NOTIFY = 273;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		contentStr = getResources().getString(R.string.share_text);
		appStr = getResources().getString(R.string.app_name);
		findViewById();
		initView();
		initMember();
		initData();
		checkSwitch();
		dealMessage();
		dealShareData();
		Utils.executeTask(new GetCountRunnable());
		ActivityLogoutUtils.getInstance().putActivity(this);
	}

	/**
	 * Sets up the share service. Both WX handlers get the share text as their title. The QQ, QZone
	 * and Renren entries each get their own content object with the same text and link, and Renren
	 * also gets the splash image titled with the app name. setPlatformOrder fixes the order of the
	 * share panel.
	 */
	private void dealShareData() {
		String appID = "WECHAT_APP_ID";
		String contentUrl = "http://tiku.example/app/";
		UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(this,
				appID, contentUrl);
		wxHandler.setWXTitle(contentStr);
		// 支持微信朋友圈
		UMWXHandler circleHandler = mController.getConfig()
				.supportWXCirclePlatform(this, appID, contentUrl);
		circleHandler.setCircleTitle(contentStr);
		
		String appId = "QQ_APP_ID";
		mController.getConfig().supportQQPlatform(this,appId, contentUrl); 
		QQShareContent contentqq = new QQShareContent();
		contentqq.setTargetUrl(contentUrl);
		contentqq.setShareContent(contentStr);
		mController.setShareMedia(contentqq);	
		
		QZoneShareContent contentQz = new QZoneShareContent();
		contentQz.setShareContent(contentStr);
		contentQz.setTargetUrl(contentUrl);
		mController.setShareMedia(contentQz);
		
		RenrenShareContent renrenShareContent = new RenrenShareContent();
		renrenShareContent.setShareContent(contentStr);
		// Decodes the splash drawable into a bitmap to use as Renren's share image.
		UMImage image = new UMImage(this, BitmapFactory.decodeResource(
				getResources(), R.drawable.splash));
		image.setTitle(appStr);
		renrenShareContent.setShareImage(image);
		renrenShareContent.setAppWebSite(contentUrl);
		mController.setShareMedia(renrenShareContent);

		// Default content for any platform that has no content object of its own: the text and the
		// link joined with no separator.
		mController.setShareContent(contentStr + contentUrl);
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT,SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
				SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.EMAIL,
				SHARE_MEDIA.GOOGLEPLUS, SHARE_MEDIA.GENERIC);
	}

	private void dealMessage() {
		// getExtras() is used directly, so the launching Intent must carry an extras bundle. A
		// missing 'number' reads as 0, which hides the badge. Called on the UI thread from
		// onCreate, so each runOnUiThread Runnable runs at once.
		messageUnread = getIntent().getExtras().getInt("number", 0);
		if (messageUnread == 0) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mBtnNotifyNumber.setVisibility(View.GONE);
				}
			});
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mBtnNotifyNumber.setVisibility(View.VISIBLE);
					mBtnNotifyNumber.setText(messageUnread + "");
				}
			});
		}
	}

	/**
	 * Starts a fresh round of paper-id requests. The answer counter goes back to 0 and the
	 * gathered ids are cleared, then one PaperAllFastList task per subject is queued. If the
	 * subject list is null, nothing is queued and no reply arrives to call RefreshDownLoadText
	 * this round.
	 */
	private void initData() {
		TextView tvArea = (TextView)findViewById(R.id.cjks_number);
		// Shows ExamApplication.mLocationName. onActivityResult calls initData again after a
		// selection screen returns 100, so this row follows the new choice.
		tvArea.setText(ExamApplication.mLocationName);
		mCallBackSlidingMenu = 0;
		mPaperIdList.clear();
		List<SlidingMenuEaxmListInfo> slidingMenuEaxmListInfoList = StaticMemberUtils
				.getSlidingMenuExamList();
		if (slidingMenuEaxmListInfoList != null) {
			mSlidingMenuTotal = slidingMenuEaxmListInfoList.size();
			for (int i = 0; i < mSlidingMenuTotal; i++) {
				SlidingMenuEaxmListInfo slidingMenuEaxmListInfo = slidingMenuEaxmListInfoList
						.get(i);
				Utils.executeTask(new PaperAllFastList(slidingMenuEaxmListInfo
						.getSubjectID()));
			}
		}
	}

	/**
	 * The listener is added after findViewById has already set the switch from the stored
	 * preference, so that first setChecked neither saves nor repaints.
	 */
	private void checkSwitch() {
		mCheckedTextTheme
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Saves the choice and sets the global flag before resetMode runs, because
						// resetMode and both dialog constructors read ConfigExam.bNightMode to
						// pick colours and layouts.
						MySharedPreferences.getMySharedPreferences(
								ProfileActivity.this).setbooleanValue(
								"NightMode", isChecked);
						ConfigExam.bNightMode = isChecked;
						resetMode();
					}
				});
	}

	/**
	 * Builds mMyDialog with the paper-id download tip. The failure branch of
	 * PaperAllFastListHandler dismisses it only when it is not null and all subjects have
	 * answered.
	 */
	private void initPopupView() {
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip(getString(R.string.tip_download_paperId));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with putActivity in onCreate.
		ActivityLogoutUtils.getInstance().remove(this);
	}

	/**
	 * This is the no-argument overload. Every call inside that passes an id still goes to
	 * Activity.findViewById(int). It caches each view that the theme and click code need, restores
	 * the switch from the 'NightMode' preference, then paints the theme.
	 */
	private void findViewById() {
		mTitleLayout = findViewById(R.id.title_layout);
		mWindowLayout = findViewById(R.id.view_window);
		mTvTitleLine = (TextView) findViewById(R.id.titleline);
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mCheckedTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mbtnUserCenterAccount = (Button) findViewById(R.id.btn_user_center_account);
		mCellMessageLayout = findViewById(R.id.cell_message_layout);
		mTextMessageCount = (CheckedTextView) findViewById(R.id.text_message_count);
		mCellMessage = (CheckedTextView) findViewById(R.id.cell_message);
		mCellNickLayout = findViewById(R.id.cell_nick_layout);
		mCheckedCellNick = (CheckedTextView) findViewById(R.id.checked_cell_nick);
		mTvUserCenterNick = (TextView) findViewById(R.id.tv_user_center_nick);
		mCellSchoolLayout = findViewById(R.id.cell_school_layout);
		mCheckedCellSchool = (CheckedTextView) findViewById(R.id.checked_cell_school);
		mTvCellSchool = (TextView) findViewById(R.id.tv_cell_school);
		mCellRangeLayout = findViewById(R.id.cell_range_layout);
		mCheckedCellRange = (CheckedTextView) findViewById(R.id.checked_cell_range);
		mTvCellRange = (TextView) findViewById(R.id.tv_cell_range);
		mCellQuizLayout = findViewById(R.id.cell_quiz_layout);
		mCheckedCellQuiz = (CheckedTextView) findViewById(R.id.checked_cell_quiz);
		mTvCellQuiz = (TextView) findViewById(R.id.tv_cell_quiz);
		mTextQuizTip = (TextView) findViewById(R.id.text_quiz_tip);
		mCellOfflineLayout = findViewById(R.id.cell_offline_layout);
		mCheckedCellOffline = (CheckedTextView) findViewById(R.id.checked_cell_offline);
		mTvpaperDownload = (TextView) findViewById(R.id.tv_paper_download);
		mTVPaperDownloadHint = (TextView) findViewById(R.id.text_paper_download_hint);
		mContainerThemeLayout = findViewById(R.id.container_theme_layout);
		mTvUserCenterThreme = (TextView) findViewById(R.id.tv_user_center_threme);
		mCheckedTextTheme = (SwitchButton) findViewById(R.id.checked_text_theme);
		mCheckedTextTheme.setChecked(MySharedPreferences
				.getMySharedPreferences(this).getbooleanValue("NightMode",
						isNightModeDefault));
		mbtnSuggestion = (Button) findViewById(R.id.btn_suggestion);
		mbtnForum = (Button) findViewById(R.id.btn_forum);
		mbtnAbout = (Button) findViewById(R.id.btn_about);
		mCellVersionLayout = findViewById(R.id.cell_version_layout);
		mNotificationLayout = findViewById(R.id.container_notification_layout);
		mCjksLayout = findViewById(R.id.container_cjks_layout);
		mXzkdLayout = findViewById(R.id.container_xzkd_layout);
		mCtfwLayout = findViewById(R.id.container_ctfw_layout);
		mbtnRemovecache = (Button) findViewById(R.id.btn_remove_cache);
		mTvUserCurrentVersition = (TextView) findViewById(R.id.tv_user_current_versition);
		mCellVersion = (TextView) findViewById(R.id.cell_version);
		mbtnAppPec = (Button) findViewById(R.id.btn_app_rec);
		mbtnAppRecommend = (Button) findViewById(R.id.btn_app_recommend);
		mbtnAppGood = (Button) findViewById(R.id.btn_app_good);
		mbtnLogout = (Button) findViewById(R.id.btn_logout);
		mBtnNotifyNumber = (TextView) findViewById(R.id.notify_number);
		// The colours come from the global ConfigExam.bNightMode flag, not from the switch state
		// set above.
		if (ConfigExam.bNightMode)
			settingNightBg();
		else
			settingWhiteBg();
	}

	
	/**
	 * Night counterpart of settingWhiteBg. Any view recoloured here must also be recoloured there,
	 * or a theme switch leaves it in the old colours. The ids line13 to line16 take the row
	 * selector drawable rather than the divider colour.
	 */
	private void settingNightBg(){
		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_night);
		mWindowLayout.setBackgroundResource(R.color.yj_mainbg_night);
		mTvTitleLine.setBackgroundResource(R.color.yj_linebg_night);
		Drawable drawable = getResources().getDrawable(
				R.drawable.selector_bar_home_night);
		mCheckedLeft
				.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
						null);
		mCheckedTitleBar.setTextColor(getResources().getColor(
				R.color.yj_black_papers_night));
		mbtnAppPec.setBackgroundResource(R.drawable.selector_yj_night_one);
		mbtnAppRecommend
				.setBackgroundResource(R.drawable.selector_yj_night_one);
		mbtnAppGood
		.setBackgroundResource(R.drawable.selector_yj_night_one);
		mbtnForum.setBackgroundResource(R.drawable.selector_yj_night_one);
		mbtnAbout.setBackgroundResource(R.drawable.selector_yj_night_one);
		mbtnSuggestion.setBackgroundResource(R.drawable.selector_yj_night_one);
		mbtnUserCenterAccount
				.setBackgroundResource(R.drawable.selector_yj_night_one);
		mCellMessageLayout
				.setBackgroundResource(R.drawable.selector_yj_night_one);
		mCellNickLayout.setBackgroundResource(R.drawable.selector_yj_night_one);
		mCellSchoolLayout
				.setBackgroundResource(R.drawable.selector_yj_night_one);
		mbtnRemovecache.setBackgroundResource(R.drawable.selector_yj_night_one);
		mCellRangeLayout
				.setBackgroundResource(R.drawable.selector_yj_night_one);
		mCellQuizLayout
				.setBackgroundResource(R.drawable.selector_yj_night_one);
		mCellOfflineLayout
				.setBackgroundResource(R.drawable.selector_yj_night_one);
		mContainerThemeLayout
				.setBackgroundResource(R.drawable.selector_yj_night_one);
		mCellVersionLayout
				.setBackgroundResource(R.drawable.selector_yj_night_one);
		mNotificationLayout.setBackgroundResource(R.drawable.selector_yj_night_one);
		mCjksLayout.setBackgroundResource(R.drawable.selector_yj_night_one);
		mXzkdLayout.setBackgroundResource(R.drawable.selector_yj_night_one);
		mCtfwLayout.setBackgroundResource(R.drawable.selector_yj_night_one);
		
		findViewById(R.id.line30).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line31).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line32).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line33).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line1).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line2).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line3).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line4).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line5).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line6).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line7).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line8).setBackgroundResource(R.color.yj_line_night_color);
		

		findViewById(R.id.line_good1).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line_good2).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line_good11).setBackgroundResource(R.color.yj_line_night_color);
		
		findViewById(R.id.line9).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line21).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line10).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line11).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line12).setBackgroundResource(R.color.yj_line_night_color);
		findViewById(R.id.line13).setBackgroundResource(R.drawable.selector_yj_night_one);
		findViewById(R.id.line14).setBackgroundResource(R.drawable.selector_yj_night_one);
		findViewById(R.id.line15).setBackgroundResource(R.drawable.selector_yj_night_one);
		findViewById(R.id.line16).setBackgroundResource(R.drawable.selector_yj_night_one);
		
		
		findViewById(R.id.layout_line).setBackgroundResource(R.color.yj_line_night_color);
		mbtnUserCenterAccount.setTextColor(getResources().getColor(R.color.yj_black_text_night));
		((TextView)findViewById(R.id.notify_name)).setTextColor(getResources().getColor(R.color.yj_black_text_night));
		((TextView)findViewById(R.id.xzkd_name)).setTextColor(getResources().getColor(R.color.yj_black_text_night));
		((TextView)findViewById(R.id.cjks_name)).setTextColor(getResources().getColor(R.color.yj_black_text_night));
		((TextView)findViewById(R.id.ctfw_name)).setTextColor(getResources().getColor(R.color.yj_black_text_night));
		
		mCheckedCellOffline.setTextColor(getResources().getColor(R.color.yj_black_text_night));
		mTvUserCenterThreme.setTextColor(getResources().getColor(R.color.yj_black_text_night));
		mbtnSuggestion.setTextColor(getResources().getColor(R.color.yj_black_text_night));
		mbtnForum.setTextColor(getResources().getColor(R.color.yj_black_text_night));
		mbtnAbout.setTextColor(getResources().getColor(R.color.yj_black_text_night));
		mbtnRemovecache.setTextColor(getResources().getColor(R.color.yj_black_text_night));
		mTvUserCurrentVersition.setTextColor(getResources().getColor(R.color.yj_black_text_night));
		mbtnAppPec.setTextColor(getResources().getColor(R.color.yj_black_text_night));
		mbtnAppRecommend.setTextColor(getResources().getColor(R.color.yj_black_text_night));
		mbtnAppGood.setTextColor(getResources().getColor(R.color.yj_black_text_night));
		mTVPaperDownloadHint.setTextColor(Color.parseColor("#61666b"));
		mbtnLogout.setTextColor(getResources().getColor(R.color.yj_gray_four));
		mbtnLogout.setBackgroundResource(R.drawable.selector_button_red_shape_night);
		
		mTvpaperDownload.setTextColor(getResources().getColor(R.color.yj_gray_one));
		// One arrow drawable is the right compound drawable of the three buttons, while
		// notify_forward uses the same image as its background.
		Drawable drawable1 = getResources().getDrawable(R.drawable.arrow_right_night);
		mbtnUserCenterAccount.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable1, null);
		((TextView)findViewById(R.id.notify_forward)).setBackgroundResource(R.drawable.arrow_right_night);
		mbtnAppPec.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable1, null);
		mbtnAppRecommend.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable1, null);
		mbtnAppGood.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable1, null);
		mTvpaperDownload.setBackgroundResource(R.drawable.selector_button_blue_night);
	}
	
	/**
	 * Light theme; it mirrors settingNightBg view for view, including line13 to line16 getting the
	 * row selector.
	 */
	private void settingWhiteBg(){
		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_light);
		mWindowLayout.setBackgroundResource(R.color.yj_mainbg_light);
		mTvTitleLine.setBackgroundResource(R.color.yj_linebg_light);
		Drawable drawable = getResources().getDrawable(R.drawable.selector_bar_home);
		mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		mCheckedTitleBar.setTextColor(getResources().getColor(R.color.yj_black_one));
		mbtnAppPec.setBackgroundResource(R.drawable.selector_yj_white_one);
		mbtnAppRecommend.setBackgroundResource(R.drawable.selector_yj_white_one);
		mbtnAppGood.setBackgroundResource(R.drawable.selector_yj_white_one);
		mbtnForum.setBackgroundResource(R.drawable.selector_yj_white_one);
		mbtnAbout.setBackgroundResource(R.drawable.selector_yj_white_one);
		mbtnSuggestion.setBackgroundResource(R.drawable.selector_yj_white_one);
		mbtnUserCenterAccount.setBackgroundResource(R.drawable.selector_yj_white_one);
		mCellMessageLayout.setBackgroundResource(R.drawable.selector_yj_white_one);
		mCellNickLayout.setBackgroundResource(R.drawable.selector_yj_white_one);
		mCellSchoolLayout.setBackgroundResource(R.drawable.selector_yj_white_one);
		mbtnRemovecache.setBackgroundResource(R.drawable.selector_yj_white_one);
		mCellRangeLayout.setBackgroundResource(R.drawable.selector_yj_white_one);
		mCellQuizLayout.setBackgroundResource(R.drawable.selector_yj_white_one);
		mCellOfflineLayout.setBackgroundResource(R.drawable.selector_yj_white_one);
		mContainerThemeLayout.setBackgroundResource(R.drawable.selector_yj_white_one);
		mCellVersionLayout.setBackgroundResource(R.drawable.selector_yj_white_one);
		mNotificationLayout.setBackgroundResource(R.drawable.selector_yj_white_one);
		mCjksLayout.setBackgroundResource(R.drawable.selector_yj_white_one);
		mXzkdLayout.setBackgroundResource(R.drawable.selector_yj_white_one);
		mCtfwLayout.setBackgroundResource(R.drawable.selector_yj_white_one);
		
		findViewById(R.id.line30).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line31).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line32).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line33).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line1).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line2).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line3).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line4).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line5).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line6).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line7).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line8).setBackgroundResource(R.color.yj_linebg_light);
		

		findViewById(R.id.line_good1).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line_good2).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line_good11).setBackgroundResource(R.color.yj_linebg_light);
		
		findViewById(R.id.line9).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line21).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line10).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line11).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line12).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.line13).setBackgroundResource(R.drawable.selector_yj_white_one);
		findViewById(R.id.line14).setBackgroundResource(R.drawable.selector_yj_white_one);
		findViewById(R.id.line15).setBackgroundResource(R.drawable.selector_yj_white_one);
		findViewById(R.id.line16).setBackgroundResource(R.drawable.selector_yj_white_one);
		
		findViewById(R.id.layout_line).setBackgroundResource(R.color.yj_linebg_light);
		mbtnUserCenterAccount.setTextColor(getResources().getColor(R.color.yj_black_two));
		((TextView)findViewById(R.id.notify_name)).setTextColor(getResources().getColor(R.color.yj_black_two));
		((TextView)findViewById(R.id.xzkd_name)).setTextColor(getResources().getColor(R.color.yj_black_two));
		((TextView)findViewById(R.id.cjks_name)).setTextColor(getResources().getColor(R.color.yj_black_two));
		((TextView)findViewById(R.id.ctfw_name)).setTextColor(getResources().getColor(R.color.yj_black_two));
		
		mCheckedCellOffline.setTextColor(getResources().getColor(R.color.yj_black_two));
		mTvUserCenterThreme.setTextColor(getResources().getColor(R.color.yj_black_two));
		mbtnSuggestion.setTextColor(getResources().getColor(R.color.yj_black_two));
		mbtnForum.setTextColor(getResources().getColor(R.color.yj_black_two));
		mbtnAbout.setTextColor(getResources().getColor(R.color.yj_black_two));
		mbtnRemovecache.setTextColor(getResources().getColor(R.color.yj_black_two));
		mTvUserCurrentVersition.setTextColor(getResources().getColor(R.color.yj_black_two));
		mbtnAppPec.setTextColor(getResources().getColor(R.color.yj_black_two));
		mbtnAppRecommend.setTextColor(getResources().getColor(R.color.yj_black_two));
		mbtnAppGood.setTextColor(getResources().getColor(R.color.yj_black_two));
		mTVPaperDownloadHint.setTextColor(getResources().getColor(R.color.yj_gray_one));
		
		mbtnLogout.setTextColor(getResources().getColor(R.color.yj_white_one));
		mTvpaperDownload.setTextColor(getResources().getColor(R.color.yj_white_one));
		mbtnLogout.setBackgroundResource(R.drawable.selector_button_red_shape);
		Drawable drawable1 = getResources().getDrawable(R.drawable.forward);
		mbtnUserCenterAccount.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable1, null);
		((TextView)findViewById(R.id.notify_forward)).setBackgroundResource(R.drawable.forward);
		mbtnAppPec.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable1, null);
		mbtnAppRecommend.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable1, null);
		mbtnAppGood.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable1, null);
		mTvpaperDownload.setBackgroundResource(R.drawable.selector_button_blue);
	}
	
	private void settingBg(){
	}
	
	/**
	 * Creates the upgrade and download dialogs and routes every tappable row to onClick, which
	 * dispatches by view id. It also sets the title and the version line formatted from
	 * Utils.getVersionName.
	 */
	public void initView() {
		mUpgradeDialog = new UpgradeDialog(this, R.style.upgrade_dialog, true);
		mUpgradeDialog.setTextTip(getString(R.string.tip_updating));
		// DownloadDialog picks its layout from ConfigExam.bNightMode when it is built, which is
		// why resetMode builds a new one after a switch.
		mDownloadDialog = new DownloadDialog(this, R.style.upgrade_dialog);
		mbtnLogout.setOnClickListener(this);
		mbtnUserCenterAccount.setOnClickListener(this);
		mCellMessageLayout.setOnClickListener(this);
		mCellNickLayout.setOnClickListener(this);
		mCheckedLeft.setOnClickListener(this);
		mCellSchoolLayout.setOnClickListener(this);
		mCellRangeLayout.setOnClickListener(this);
		mCellQuizLayout.setOnClickListener(this);
		mbtnSuggestion.setOnClickListener(this);
		mbtnForum.setOnClickListener(this);
		mbtnAbout.setOnClickListener(this);
		mbtnRemovecache.setOnClickListener(this);
		mbtnAppPec.setOnClickListener(this);
		mbtnAppRecommend.setOnClickListener(this);
		mbtnAppGood.setOnClickListener(this);
		mCellVersionLayout.setOnClickListener(this);
		mNotificationLayout.setOnClickListener(this);
		mCjksLayout.setOnClickListener(this);
		mXzkdLayout.setOnClickListener(this);
		mCtfwLayout.setOnClickListener(this);
		mTvpaperDownload.setOnClickListener(this);
		mCheckedTitleBar.setText(getResources().getString(R.string.setting));
		mTvUserCurrentVersition.setText(String.format(
				getString(R.string.user_current_versition),
				Utils.getVersionName(this)));
	}

	/**
	 * Must run before initData and before any handler message arrives, because both lists are used
	 * without null checks.
	 */
	private void initMember() {
		mPaperIdList = new ArrayList<PaperDownloadIdInfo>();
		mPaperDownloadJsonList = new ArrayList<PaperDownloadJson>();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Runs after the switch has changed the flag. It logs the event, repaints every cached view,
	 * then rebuilds both dialogs so that their layouts match the new theme.
	 */
	private void resetMode() {
		MobclickAgent.onEvent(this, "ModeSwitch");
		// Keeps the switch in step with the flag it just set.
		mCheckedTextTheme.setChecked(ConfigExam.bNightMode);
		if (ConfigExam.bNightMode) {
			settingNightBg();
		} else {
			settingWhiteBg();
		}
		mUpgradeDialog = new UpgradeDialog(this, R.style.upgrade_dialog, true);
		mUpgradeDialog.setTextTip(getResources().getString(
				R.string.tip_updating));
		mDownloadDialog = new DownloadDialog(this, R.style.upgrade_dialog);
	}

	@Override
	public void onClick(View v) {
		// Ids with no case fall to default and do nothing. The cache case may return from the
		// whole method early.
		switch (v.getId()) {
		case R.id.checked_left:
			onBackPressed();
			break;
		case R.id.btn_user_center_account:
			onClickUserCenter();
			break;
			
		case R.id.container_notification_layout:// 通知
			// Launched under NOTIFY, so the unread count that comes back refreshes the badge in
			// onActivityResult.
			Intent intent=new Intent(ProfileActivity.this, NotificationMessageActivity.class);
			intent.putExtra("Flag", "0");
			startActivityForResult(intent,NOTIFY);
			overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		case R.id.container_ctfw_layout: // 选择地域
			Intent ctfwIntent = new Intent(ProfileActivity.this, SelectCtfwActivity.class);
			ctfwIntent.putExtra("profile", true);
			// Passes the stored AreaId, or 0 if it was never stored.
			ctfwIntent.putExtra("areaId", MySharedPreferences.getMySharedPreferences(this).getIntVaule("AreaId",0));
			// All three selection screens use request code 100. onActivityResult reloads paper and count
			// data only when they also return result code 100.
			startActivityForResult(ctfwIntent, 100);
			overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
			
		case R.id.container_xzkd_layout: // 选择考点
			Intent xzkdIntent = new Intent(ProfileActivity.this, SelectXzkdActivity.class);
			xzkdIntent.putExtra("profile", true);
			xzkdIntent.putExtra("areaId", MySharedPreferences.getMySharedPreferences(this).getIntVaule("AreaId",0));
			startActivityForResult(xzkdIntent, 100);
			overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
			
		case R.id.container_cjks_layout: // 选择地区
			Intent examIntent = new Intent(ProfileActivity.this,
					SelectExamActivity.class);
			examIntent.putExtra("profile", true);
			examIntent.putExtra("areaId", MySharedPreferences.getMySharedPreferences(this)
					.getIntVaule("AreaId", 0));
			startActivityForResult(examIntent, 100);
			overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		case R.id.cell_message_layout: // 消息中心
			onClickMessage();
			break;
		case R.id.tv_paper_download: // 下载往年真题
			MobclickAgent.onEvent(this, "SettingPaper");
			startPapersDownload();
			break;
		case R.id.btn_app_rec: // 应用推荐
			onClickAppRec();
			break;
			
		case R.id.btn_app_recommend: // 分享
			MobclickAgent.onEvent(this, "SettingRecommendMine");
			// Opens the share panel set up in dealShareData. The log line prints SocializeConfig's
			// selected-platform value.
			mController.openShare(this, false);
			Log.d("exam8", SocializeConfig.getSelectedPlatfrom().toString());
			break;
			
		case R.id.btn_app_good: // 赞过此应用
			MobclickAgent.onEvent(this, "SettingAppGood");
			onClickAppGood();
			break;
			
		case R.id.btn_suggestion: // 意见反馈
			onClickSuggestion();
			break;
		case R.id.btn_forum: // 论坛
			MobclickAgent.onEvent(this, "SettingBBS");
			onClickForum();
			break;
		case R.id.btn_about: // 关于我们
			onClickAbout();
			break;
		case R.id.btn_remove_cache:
			MobclickAgent.onEvent(this, "SettingCache");
			// Checks the database first. With no stored papers there is nothing to clear, so a
			// toast is shown and onClick returns without a dialog.
			List<PaperDownloadIdInfo> DBPaperIdList = ExamORM.getInstance(this)
					.queryAllPapers();
			int downloadCounted = DBPaperIdList.size();
			if (downloadCounted == 0) {
				Toast.makeText(this, "缓存已经被清除", Toast.LENGTH_SHORT).show();
				return;
			}
			// A new dialog is made each time and kept in mCancelDialog, because
			// CancelDialog.onClick dismisses through that field.
			mCancelDialog = new CancelDialog(this);
			mCancelDialog.show();
			break;
		case R.id.cell_version_layout: // 版本更新
			MobclickAgent.onEvent(this, "SettingVersion");
			onClickVersion();
			break;
		case R.id.btn_logout:
			// Logout sets the 'isLogin' value to an empty string, opens the login screen, then
			// finishes every activity registered with ActivityLogoutUtils, including this one.
			MySharedPreferences.getMySharedPreferences(this).setValue("isLogin", "");
			IntentUtil.startLoginActivity(this);
			ActivityLogoutUtils.getInstance().finishAll();
			break;
		default:
			break;
		}
	}

	private void onClickAppGood() {
		// Builds a market: URI from this app's package name and adds NEW_TASK to the view Intent.
		Uri uri = Uri.parse("market://details?id="+getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		Intent intent = getIntent();
		intent.putExtra("number", messageUnread);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any other result code from the selection screens leaves the data as it was.
		if (requestCode == 100 && resultCode == 100) {
			initData();
			Utils.executeTask(new GetCountRunnable());
		}
		if (requestCode == NOTIFY) {
			// Reads the count from the returned Intent. A missing extra reads as 0 and hides the
			// badge.
			messageUnread = intent.getIntExtra("number", 0);
			if (messageUnread == 0) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mBtnNotifyNumber.setVisibility(View.GONE);
					}
				});
			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mBtnNotifyNumber.setVisibility(View.VISIBLE);
						mBtnNotifyNumber.setText(messageUnread + "");
					}
				});
			}
		}
		
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
                requestCode);
        if (ssoHandler != null) {
           ssoHandler.authorizeCallBack(requestCode, resultCode, intent);
        }      
       
	}

	/**
	 * Shows the progress dialog, then keeps only the ids in mPaperIdList that the database does
	 * not hold yet, tested with List.contains so that PaperDownloadIdInfo's equals decides. For
	 * example, 10 known ids with 3 stored give 7 tasks, a bar maximum of 7 and progress reset to
	 * 0. Each task is queued on the pool and kept for cancelling.
	 */
	protected void startPapersDownload() {
		mDownloadDialog.show();
		// 检测本地是否已经下载试卷
		List<PaperDownloadIdInfo> PaperIdListCach = new ArrayList<PaperDownloadIdInfo>();
		List<PaperDownloadIdInfo> DBPaperIdList = ExamORM.getInstance(this)
				.queryAllPapers();
		for (int i = 0; i < mPaperIdList.size(); i++) {
			PaperDownloadIdInfo paperDownloadIdInfo = mPaperIdList.get(i);
			if (!DBPaperIdList.contains(paperDownloadIdInfo)) {
				PaperIdListCach.add(paperDownloadIdInfo);
			}
		}
		mDownloadDialog.setMaxProgress(PaperIdListCach.size());
		mPaperDowanloadTotal = PaperIdListCach.size();
		mPaperDownloadProgress = 0;
		// Nothing is left to fetch, so one failure message is posted, which
		// PaperDownloadJsonhandler counts.
		if (PaperIdListCach.size() == 0) {
			PaperDownloadJsonhandler.sendEmptyMessage(PaperDownloadFailed);
		} else {
			// Cleared only when new tasks are about to be queued, so a later cancel targets this
			// run's tasks.
			mPaperDownloadJsonList.clear();
			int lenght = PaperIdListCach.size();
			for (int i = 0; i < lenght; i++) {
				PaperDownloadIdInfo paperDownloadIdInfo = PaperIdListCach
						.get(i);
				PaperDownloadJson paperDownloadJson = new PaperDownloadJson(
						paperDownloadIdInfo.getSubjectId(),
						paperDownloadIdInfo.getPaperId());
				Utils.executeTask(paperDownloadJson);
				mPaperDownloadJsonList.add(paperDownloadJson);
			}
		}
	}

	/**
	 * Background task for one paper. It downloads the JSON from a URL built from the subject, the
	 * user, the paper and the code for 'GetArticleList', and stores it with insertExamDownload
	 * under the paper id. Results go to PaperDownloadJsonhandler, which runs on the UI thread, so
	 * no view is touched from the pool thread.
	 */
	class PaperDownloadJson implements Runnable {
		int subjectId;
		int paperID;

		public PaperDownloadJson(int subjectId, int paperID) {
			this.subjectId = subjectId;
			this.paperID = paperID;
		}

		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("GetArticleList");
			String URL = getPaperDownloadURL(Md5);
			try {
				HttpDownload downloader = new HttpDownload(URL);
				String paperJson = downloader.getContent();
				ExamORM.getInstance(ProfileActivity.this).insertExamDownload(
						paperID, paperJson);
				// Sent only after the insert, so a counted success means RefreshDownLoadText will
				// find the paper in the database.
				PaperDownloadJsonhandler.sendEmptyMessage(PaperDownloadSucess);
			} catch (Exception e) {
				// Any exception, from the download or from the insert, is reported as a failure.
				PaperDownloadJsonhandler.sendEmptyMessage(PaperDownloadFailed);
				e.printStackTrace();
			}
		}

		/**
		 * Arguments follow the order of url_past_papers: subject id, user id, paper id. The code
		 * is appended after the formatted string.
		 */
		private String getPaperDownloadURL(String Md5) {
			return String.format(getString(R.string.url_past_papers),
					subjectId, InfoManager.getInstance().getUserID(), paperID)
					+ Md5;
		}

	}

	/**
	 * Full-screen confirmation for clearing the paper cache, using the night or light layout
	 * chosen from ConfigExam.bNightMode when built. Touching outside does not close it; only its
	 * two buttons do.
	 */
	class CancelDialog extends Dialog implements View.OnClickListener {
		Activity content;
		TextView tvNegative, tvPositive;

		public CancelDialog(Activity context) {
			super(context, R.style.upgrade_dialog);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			if (ConfigExam.bNightMode)
				setContentView(R.layout.view_cancel_dialog_night);
			else
				setContentView(R.layout.view_cancel_dialog);
			((TextView) findViewById(R.id.text_title))
					.setText("您确定清除所有缓存数据吗？");
			getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			setCanceledOnTouchOutside(false);
			content = context;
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
			// Positive clears the cache through ExamORM. RefreshDownLoadText then recounts the
			// stored papers, so the size hint and the cache button show the empty store and the
			// download button text is picked again.
			switch (v.getId()) {
			case R.id.btn_negative:
				mCancelDialog.dismiss();
				break;
			case R.id.btn_positive:
				mCancelDialog.dismiss();
				ExamORM.getInstance(ProfileActivity.this).clearCache();
				Toast.makeText(ProfileActivity.this, "清除缓存成功",
						Toast.LENGTH_SHORT).show();
				RefreshDownLoadText();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Progress dialog for one download run. linDownloading holds the bar, the count text and the
	 * buttons, and is swapped for linDownloadedOk once progress reaches the maximum. The layout
	 * follows the theme flag at construction.
	 */
	class DownloadDialog extends Dialog implements View.OnClickListener {
		TextView textDownload, btnNegative, btnPositive, btnDownloadedOk;
		ProgressBar progressBar;
		LinearLayout linDownloading, linDownloadedOk;

		public DownloadDialog(Context context, int theme) {
			super(context, theme);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			if (ConfigExam.bNightMode)
				setContentView(R.layout.view_downlaod_dialog_night);
			else
				setContentView(R.layout.view_downlaod_dialog);
			setCanceledOnTouchOutside(false);
			findViewById();
		}

		private void findViewById() {
			textDownload = (TextView) findViewById(R.id.text_download);
			btnNegative = (TextView) findViewById(R.id.btn_negative);
			btnPositive = (TextView) findViewById(R.id.btn_positive);
			progressBar = (ProgressBar) findViewById(R.id.progress);
			linDownloading = (LinearLayout) findViewById(R.id.lin_downloading);
			linDownloadedOk = (LinearLayout) findViewById(R.id.lin_downloaded_ok);
			btnDownloadedOk = (TextView) findViewById(R.id.btn_downloaded_ok);
			btnNegative.setOnClickListener(this);
			btnPositive.setOnClickListener(this);
			btnDownloadedOk.setOnClickListener(this);
		}

		/**
		 * startPapersDownload sets this to the number of tasks before queuing any of them, so no
		 * reply can arrive first.
		 */
		public void setMaxProgress(int Maxprogress) {
			progressBar.setMax(Maxprogress);
		}

		/**
		 * Each step also refreshes the screen's download texts, so the cached size grows as papers
		 * are stored. With a maximum of 7, the seventh step hides the bar panel and shows the done
		 * panel.
		 */
		public void setCurrentProgress(int CurrentProgress) {
			progressBar.setProgress(CurrentProgress);
			RefreshDownLoadText();
			if (CurrentProgress == progressBar.getMax()) {
				linDownloading.setVisibility(View.GONE);
				linDownloadedOk.setVisibility(View.VISIBLE);

			}
		}

		/**
		 * Fills text_download_progress with the finished count and the total, for example 3 and 7.
		 */
		public void setTextDownload(int downloading, int download) {
			String textDownloadProgress = String
					.format(getString(R.string.text_download_progress),
							downloading, download);
			textDownload.setText(textDownloadProgress);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Cancel asks the pool to remove each task of the run before closing. The other two
			// buttons only close the dialog, so queued tasks keep going and their replies still
			// reach the handler.
			case R.id.btn_negative:
				for (int i = 0; i < mPaperDownloadJsonList.size(); i++) {
					ThreadPoolWrap.getThreadPool().removeTask(
							mPaperDownloadJsonList.get(i));
				}
				dismiss();
				break;
			case R.id.btn_positive:
				dismiss();
				break;
			case R.id.btn_downloaded_ok:
				dismiss();
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Created on the activity's UI thread, so its messages run there. Every reply adds 1 to
	 * mPaperDownloadProgress, and a success also writes the count text and the bar through
	 * mDownloadDialog.
	 */
	private Handler PaperDownloadJsonhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PaperDownloadFailed:
				mPaperDownloadProgress++;
				break;
			case PaperDownloadSucess:
				mPaperDownloadProgress++;
				mDownloadDialog.setTextDownload(mPaperDownloadProgress,
						mPaperDowanloadTotal);
				mDownloadDialog.setCurrentProgress(mPaperDownloadProgress);
				break;
			}
		}
	};

	/**
	 * Recomputes the offline texts from two counts: papers stored in the database and ids known in
	 * mPaperIdList. Each paper is estimated at 200 * 1024 = 204800 bytes. For example, 10 known
	 * and 3 stored pass 2048000 and 614400 bytes to FileUtils.getFileSize. Both download views are
	 * made visible here.
	 */
	protected void RefreshDownLoadText() {
		mTvpaperDownload.setVisibility(View.VISIBLE);
		mTVPaperDownloadHint.setVisibility(View.VISIBLE);
		List<PaperDownloadIdInfo> DBPaperIdList = ExamORM.getInstance(this)
				.queryAllPapers();
		int downloadCounted = DBPaperIdList.size();
		int downloadTotalCount = mPaperIdList.size();
		// The long literal makes the multiplications below use long arithmetic, so large counts
		// cannot overflow int.
		long downloadSize = 200 * 1024l;
		String strDownloadText = String.format(
				getString(R.string.text_paper_download_hint),
				FileUtils.getFileSize(downloadTotalCount * downloadSize),
				FileUtils.getFileSize(downloadCounted * downloadSize));
		mTVPaperDownloadHint.setText(strDownloadText);
		String strCache = String.format(getString(R.string.remove_cache),
				FileUtils.getFileSize(downloadCounted * downloadSize));
		mbtnRemovecache.setText(strCache);
		// Equality is tested first, so when both counts are 0 the button reads complete and is
		// disabled. The two counts are compared by size only.
		if (downloadCounted == downloadTotalCount) {
			mTvpaperDownload.setText(getString(R.string.download_complete));
			mTvpaperDownload.setEnabled(false);
		} else if (downloadCounted == 0) {
			mTvpaperDownload.setEnabled(true);
			mTvpaperDownload.setText(getString(R.string.download));
		} else {
			mTvpaperDownload.setEnabled(true);
			mTvpaperDownload.setText(getString(R.string.download_continue));
		}
	}

	/**
	 * Counts subject replies on the UI thread. A failure is counted too, so the count can still
	 * reach mSlidingMenuTotal, and the last reply refreshes the texts either way. A success
	 * appends that subject's ids.
	 */
	private Handler PaperAllFastListHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PaperFastFailed:
				mCallBackSlidingMenu++;
				if (mSlidingMenuTotal == mCallBackSlidingMenu
						&& mMyDialog != null)
					mMyDialog.dismiss();
				if (mSlidingMenuTotal == mCallBackSlidingMenu)
					RefreshDownLoadText();
				break;

			// PaperAllFastList sends this code only with a non-null list, so its replies always
			// pass the null check and are counted.
			case PaperFastSuccess:
				@SuppressWarnings("unchecked")
				List<PaperDownloadIdInfo> PaperIdListCach = (List<PaperDownloadIdInfo>) msg.obj;
				if (PaperIdListCach != null) {
					mCallBackSlidingMenu++;
					mPaperIdList.addAll(PaperIdListCach);
				}
				// 所有科目都已返回后刷新
				if (mSlidingMenuTotal == mCallBackSlidingMenu) {
					RefreshDownLoadText();
				}
				break;
			}
		}
	};
	private void onClickUserCenter() {
		IntentUtil.startAccountMessageAcivity(this);
	}
	/**
	 * Same launch as the notification row, under NOTIFY, so the returned count refreshes the
	 * badge.
	 */
	private void onClickMessage() {
		Intent intent=new Intent(ProfileActivity.this, NotificationMessageActivity.class);
		intent.putExtra("Flag", "0");
		startActivityForResult(intent,NOTIFY);
		overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
	}
	private void onClickSuggestion() {
		IntentUtil.startUserSuggestionActivity(this);
	}
	private void onClickForum() {
		// The web view screen gets a Bundle with Type 'Forum' and the forum URL from resources.
		Bundle bundle = new Bundle();
		bundle.putString("Type", "Forum");
		bundle.putString("Url", getResources().getString(R.string.url_forum));
		IntentUtil.startWebViewActivity(this, bundle);
	}
	private void onClickAbout() {
		IntentUtil.startAboutActivity(this);
	}
	private void onClickAppRec() {
		IntentUtil.startRecommendActivity(this);
	}
	/**
	 * Shows the waiting dialog and asks the Umeng update agent to check on any network, with its
	 * automatic popup off so that this listener decides what to show. Status 0 passes the response
	 * to the SDK's update dialog. Statuses 1 and 3 show the same up-to-date toast, and 2 shows the
	 * Wi-Fi-only toast. Any other status leaves the waiting dialog open.
	 */
	private void onClickVersion() {
		mUpgradeDialog.show();
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0:
					mUpgradeDialog.dismiss();
					UmengUpdateAgent.showUpdateDialog(ProfileActivity.this,
							updateInfo);
					break;
				case 1:
					mUpgradeDialog.dismiss();
					Toast.makeText(ProfileActivity.this, "已是最新版本",
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					mUpgradeDialog.dismiss();
					Toast.makeText(ProfileActivity.this, "没有wifi连接， 只在wifi下更新",
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					mUpgradeDialog.dismiss();
					Toast.makeText(ProfileActivity.this, "已是最新版本",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
	}


	/**
	 * Background task that fetches the paper ids of one subject for ExamApplication.mAreaId. A
	 * parsed list is sent as a success, and a null list or any exception is sent as a failure.
	 * Each task therefore posts one reply, which lets mCallBackSlidingMenu reach
	 * mSlidingMenuTotal.
	 */
	class PaperAllFastList implements Runnable {

		int subjectId;

		public PaperAllFastList(int subjectId) {
			this.subjectId = subjectId;
		}

		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("GetGKRealPapersByAreaId");
			String URL = getPaperAllFastList(Md5);
			try {
				HttpDownload downloader = new HttpDownload(URL);
				PaperIdDownloadParser paperIdDownloadParser = new PaperIdDownloadParser();
				// The cast assumes the 'listPaperId' value is a List of PaperDownloadIdInfo. Any
				// other non-null type throws ClassCastException, which the catch below reports as
				// a failure.
				List<PaperDownloadIdInfo> list = (List<PaperDownloadIdInfo>) paperIdDownloadParser
						.parser(downloader.getContent()).get("listPaperId");
				// A new Message for each task, because msg.obj carries this subject's list to the
				// UI thread.
				Message msg = new Message();
				msg.obj = list;
				if (list == null) {
					msg.what = PaperFastFailed;
					PaperAllFastListHandler.sendMessage(msg);
				} else {
					msg.what = PaperFastSuccess;
					PaperAllFastListHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				PaperAllFastListHandler.sendEmptyMessage(PaperFastFailed);
				e.printStackTrace();
			}
		}

		/**
		 * Arguments follow the order of url_paper_download: subject id, user id, area id, then the
		 * literals 1 and 100. The code for 'GetGKRealPapersByAreaId' is appended after them.
		 */
		private String getPaperAllFastList(String md5) {
			return String.format(
					getString(R.string.url_paper_download), subjectId,
					InfoManager.getInstance().getUserID(),
					ExamApplication.mAreaId, 1, 100)
					+ md5;
		}
	}
	/**
	 * Fetches the current user's totals under GetExamSiteAndRangTotalGkResult. ExamSitesTotal
	 * feeds the exam-site row and RangTotal the region row, and both texts are written on the UI
	 * thread. Network or JSON errors are only printed, so the rows keep their earlier text.
	 */
	class GetCountRunnable implements Runnable {

		private String getExerciseCountURL(String md5) {
			return String.format(
					getString(R.string.url_setting_count),
					InfoManager.getInstance().getUserID()) + md5;
		}

		public void run() {
			String Md5 = Utils.buildSecureCode("GetExamSiteAndRangTotalGk");
			String url = getExerciseCountURL(Md5);
			try {
				HttpDownload download = new HttpDownload(url);
				// Final so that the UI Runnable below can capture both totals.
				final int kaodian = new JSONObject(download.getContent())
						.getJSONObject("GetExamSiteAndRangTotalGkResult")
						.getInt("ExamSitesTotal");
				final int rang = new JSONObject(download.getContent())
						.getJSONObject("GetExamSiteAndRangTotalGkResult")
						.getInt("RangTotal");
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						((TextView)findViewById(R.id.ctfw_number)).setText("已选择"+rang+"个地区的题目");
						((TextView)findViewById(R.id.xzkd_number)).setText("已选"+kaodian+"个选作考点");
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
