/*
 * Shows the worked analysis of a paper, one question per ViewPager page, with collect,
 * display-setting, answer-card and remove buttons. onCreate wires the views and reads the saved
 * settings. initData then builds a request URL from the launch extras and runs
 * FastIntelligentRunnable in the background. Its message to mHandler starts DynamicDataRunnable,
 * and only DynamicDataHandler's success case builds the adapter and enables the buttons.
 * mPapersHashMap, mPaperXiaoTiInfoList and mQuestionCollectMap are shared by the background
 * runnables, the handlers and the click code, while night mode and font size live in static
 * ConfigExam fields that are saved to preferences.
 */
package com.solvito.gaokao.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.gaokao.R;
import com.solvito.gaokao.adapter.DisplayAnalysisAdapter;
import com.solvito.gaokao.fragment.RightFragment;
import com.solvito.gaokao.http.HttpDownload;
import com.solvito.gaokao.info.PaperDaTiInfo;
import com.solvito.gaokao.info.PaperInfo;
import com.solvito.gaokao.info.PaperXiaoTiInfo;
import com.solvito.gaokao.info.PapersAnalysisUserAnswerInfo;
import com.solvito.gaokao.json.DynamicDataParser;
import com.solvito.gaokao.json.PaperInfoParser;
import com.solvito.gaokao.json.PaperSiteInfoParser;
import com.solvito.gaokao.json.SingleQuestionCollectParser;
import com.solvito.gaokao.listener.OnPagePosition;
import com.solvito.gaokao.util.ConfigExam;
import com.solvito.gaokao.util.InfoManager;
import com.solvito.gaokao.util.IntentUtil;
import com.solvito.gaokao.util.MySharedPreferences;
import com.solvito.gaokao.util.StaticMemberUtils;
import com.solvito.gaokao.util.Utils;
import com.solvito.gaokao.view.HintDialog;
import com.solvito.gaokao.view.MyDialog;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.scrshot.UMScrShotController.OnScreenshotListener;
import com.umeng.scrshot.adapter.UMAppAdapter;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.sensor.UMSensor.OnSensorListener;
import com.umeng.socialize.sensor.UMSensor.WhitchButton;
import com.umeng.socialize.sensor.beans.ShakeMsgType;
import com.umeng.socialize.sensor.controller.UMShakeService;
import com.umeng.socialize.sensor.controller.impl.UMShakeServiceFactory;
import com.umeng.socialize.sso.UMWXHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 题目解析界面
 */

public class DisplayAnalysisActivity extends SlidingFragmentActivity implements OnClickListener,OnPagePosition {


	private TextView mTextBack;			// 返回
	private TextView mTextBackTop;
	private TextView mTextAnswers; 		// 答题卡
	/** 试卷标题 */
	private TextView mPaperTitle;
	/** 计时器 */
	private TextView mTextTime;
	/** 试卷当前答题数量 */
	private TextView mPaperAnswerNumber;
	/** 试卷总数量 */
	private TextView mPaperAnswerNumber1;
	/** 试卷总数量背景 */
	private LinearLayout mPaperAnswerNumberLayout;

	/** 底部显示设置  */
	private TextView mTextDisplaySetting;

	/** 底部试题收藏  */
	private CheckedTextView mCheckedTextCollect;

	/** 底部删除 */
	private TextView mTextRemoveErro;

	/** 使用Viewpage实现左右滑动 */
	public ViewPager mViewPager;
	/** 显示设置弹出框 */
	private PopupWindow mPopupSetting = null;
	/** 收藏按钮背景 */
	private int mCollectBg;
	/** 显示设置背景 */
	private int mDisplaySettingBg;
	/** 材料题目录，每个材料题的关系 */
	private List<PaperDaTiInfo> mPaperDaTiInfoList ;
	/** 选择题目录，每个选择题的关系 */
	private List<PaperXiaoTiInfo> mPaperXiaoTiInfoList;
	/** 试卷信息 */
	private PaperInfo mPaperInfo;
	/** Adapter对象适配器 */
	private DisplayAnalysisAdapter mDisplayAnalysisAdapter;
	/** 记录题目收藏状态 */
	private HashMap<Integer, Integer> mQuestionCollectMap;
	/** 试卷类型 */
	private int mExamType;
	/** 考点ID */
	private String mExamSiteId;
	/** 历年试卷页面ID */
	private String mPaperID;
	/** 用户ID */
	private int mUserID;

	/** 要定位的题目ID */
	private int mQuestionID;



	/** 跳转标记，为 false 时历年试卷和智能选卷定位后再后移一页 */
	private boolean isFlag = true;
	/** 最后一页是否允许滑出侧滑菜单  */
	private boolean isContinue = false;
	/** 侧滑菜单 */
	private SlidingMenu sm;
	/**
	 * Shown only once, after the first successful load, with the shake-to-share picture; the
	 * Is_Shake_First preference is cleared at the same moment so later loads skip it.
	 */
	private HintDialog mHintDialog;
	/** 自定义加载dialog */
	private MyDialog mMyDialog;
	/**　考试科目ID */
	private String mSubjectID;
	/**
	 * Taken from the AnalysisAll extra; when true, difAnalysisXiaoTiInfoList narrows the page list
	 * and refreshUI numbers pages by pager position over the list size instead of by order number.
	 */
	private boolean mbAnalysisAll;

	/**
	 * Holds the FaceSizeMode, NightMode and Is_Shake_First values that this screen reads and
	 * writes.
	 */
	private MySharedPreferences mMySharedPreferences;


	/**
	 * Put into left_frame as the sliding menu's behind view; refreshDayNightMode asks it to
	 * repaint its background after a mode change.
	 */
	private RightFragment rightFragment;
	/**
	 * The share_text string, used as the title of both share handlers set up in dealShareData.
	 */
	private String contentStr;
	private String appStr;
	/**
	 * A second handler, used only for the delayed picture refresh of the page after the selected
	 * one.
	 */
	private Handler mHandleImageLoader = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_analysis);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		Resources res = getResources();
		contentStr = res.getString(R.string.share_text);// 格式化Title
		appStr = res.getString(R.string.app_name);
        // The order of these steps matters: the views must be found before initView and
        // initMemeber use them, initMemeber must load the night flag before initPopupWindow picks
        // its icons, and initPopupView must create mMyDialog before initData shows it.
        findViewById();
		initView();
		initPopupView();
		viewPageListener();
		initMemeber(); // 初始化数据
		initPopupWindow(); // 初始化PopupWindow数据
		initLeftSlidingMenu(); // 初始化侧滑
		initData();
		dealShareData();
		//摇摇分享
		registerShakeToShare();
		// Publishes this instance through StaticMemberUtils; onDestroy sets it back to null.
		StaticMemberUtils.setDisplayAnalysisActivity(this);
	}

	/**
	 * 分享处理 以及在QQ中设置分享跳转链接
	 */
	private void dealShareData() {
        /*微信,微信朋友圈*/
		String appID = "WX_APP_ID_PLACEHOLDER";
		String contentUrl = "http://share.example/app/";
		// Both share handlers get the same app ID and target URL; each title is the share_text
		// string read in onCreate.
		UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(this,appID,contentUrl);
		wxHandler.setWXTitle(contentStr);
		UMWXHandler circleHandler = mController.getConfig().supportWXCirclePlatform(this,appID,contentUrl);
		circleHandler.setCircleTitle(contentStr);
        //QQ
		String qqID = "QQ_APP_ID_PLACEHOLDER";
		// The QQ share content carries the same target URL and is set as the controller's share
		// media.
		mController.getConfig().supportQQPlatform(this, qqID, contentUrl);
		QQShareContent contentqq = new QQShareContent();
		contentqq.setTargetUrl(contentUrl);
		mController.setShareMedia(contentqq);
		// Fixes the order in which the platforms appear in the share panel.
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.RENREN,SHARE_MEDIA.DOUBAN,SHARE_MEDIA.EMAIL,SHARE_MEDIA.GOOGLEPLUS,SHARE_MEDIA.GENERIC);
	}

	// 摇摇分享
	private void registerShakeToShare(){
        /* 设置摇一摇截屏分享内容 */
		UMAppAdapter appAdapter = new UMAppAdapter(DisplayAnalysisActivity.this);
		// The platforms offered after a shake; the list goes to the shake service together with
		// mSensorListener, whose callbacks show the cancel and done toasts.
		List<SHARE_MEDIA> list = new ArrayList<SHARE_MEDIA>();
		list.add(SHARE_MEDIA.WEIXIN);
		list.add(SHARE_MEDIA.QQ);
		list.add(SHARE_MEDIA.SINA);
		list.add(SHARE_MEDIA.RENREN);
		list.add(SHARE_MEDIA.DOUBAN);
		// 摇一摇的文字分享内容
		mShakeController.setShareContent("美好瞬间，摇摇分享——来自职称英语题库");
		// The message type selects a screenshot share; the registration below passes 2000 and true
		// to the service along with the platform list.
		mShakeController.setShakeMsgType(ShakeMsgType.PLATFORM_SCRSHOT);
		// 注册实时截屏的监听器
		mShakeController.registerShakeListender(DisplayAnalysisActivity.this, appAdapter, 2000, true, list, mSensorListener);
	}



	/**
	 * The menu is put in RIGHT mode and starts disabled; onPageSelected enables it only on the
	 * last page when isContinue is set, and disables it on any other page.
	 */
	private void initLeftSlidingMenu() {
		sm = getSlidingMenu();
		sm.setMode(SlidingMenu.RIGHT);
		// 设置菜单宽度
		sm.setBehindOffsetRes(R.dimen.yj_margin_ten);
		// The behind view is the left_fram layout, whose left_frame container then receives
		// RightFragment.
		setBehindContentView(R.layout.left_fram);
		sm.setSlidingEnabled(false);
		// 设置触摸屏幕的模式,这里设置为全屏
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setBackgroundColor(Color.parseColor("#333333"));
		rightFragment = new RightFragment();
		getSupportFragmentManager().beginTransaction().replace(
				R.id.left_frame, rightFragment).commit();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference set in onCreate, so StaticMemberUtils no longer points at a
		// destroyed activity.
		StaticMemberUtils.setDisplayAnalysisActivity(null);
	}

	/** 以下是分享链接需要用到的  */
	final UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.share", RequestType.SOCIAL);
	private ImageView mImageView = null;
	/**
	 * Taken from the same service descriptor as mController; it is registered in onCreate and
	 * onRestart and unregistered in onStop.
	 */
	private UMShakeService mShakeController = UMShakeServiceFactory
			.getShakeService("com.umeng.share");






	/**
	 * Creates the loading dialog and the hint dialog. refreshDayNightMode calls this again, so
	 * both dialog fields are replaced by new objects after every mode switch.
	 */
	private void initPopupView() {
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip(getString(R.string.tip_analysis));
		mHintDialog = new HintDialog(this, R.style.dialog);
		mHintDialog.setCancelable(true);
		mHintDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Both top back buttons come here; it differs from onBackPressed only in the analytics event
	 * name, and both use the same exit animation.
	 */
	public void onBackTopPressed() {
		MobclickAgent.onEvent(this, "BackTop");
		finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}

	@Override
	public void onBackPressed() {
		MobclickAgent.onEvent(this, "BackEvent");
		finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		// onStop unregisters the shake listener and this registers it again, so a shake only
		// triggers sharing while the screen is in front; the first registration happens in
		// onCreate.
		super.onRestart();
        // 重新打开后注册摇一摇
		registerShakeToShare();
	}

	@Override
	protected void onStop() {
		// Pairs with onRestart: onStop runs whenever the screen leaves the front, and the listener
		// returns when it comes back.
		super.onStop();
        // 取消摇一摇的监听
		mShakeController.unregisterShakeListener(this);
	}

	/**
	 *  初始化UI 控件
	 * @Description 通过findViewById()方法对定义的控件进行相关的处理
	 */

	private void findViewById(){
		// Every later init step dereferences these fields, so this lookup must run first.
		mTextBack = (TextView) findViewById(R.id.text_back);
		mTextBackTop = (TextView) findViewById(R.id.text_back_top);
		mTextAnswers = (TextView) findViewById(R.id.text_answers);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mPaperTitle = (TextView) findViewById(R.id.paper_title);
		mTextTime = (TextView) findViewById(R.id.text_time);
		mPaperAnswerNumber = (TextView) findViewById(R.id.paper_answer_number);
		mPaperAnswerNumber1 = (TextView) findViewById(R.id.paper_answer_number1);
		mPaperAnswerNumberLayout = (LinearLayout) findViewById(R.id.ll_answer_number);

		mTextDisplaySetting = (TextView) findViewById(R.id.text_display_setting);
		mCheckedTextCollect = (CheckedTextView) findViewById(R.id.checked_text_collect);
		mTextRemoveErro = (TextView) findViewById(R.id.text_remove_erro);

        // These four containers are the bars that initMemeber and refreshDayNightMode recolour for
        // day or night.
        mViewTitle = findViewById(R.id.rel_title);
        mViewBar = findViewById(R.id.tv_display_bar);
        mViewBottom = findViewById(R.id.ll_view_question);
        mViewBottomBar = findViewById(R.id.ll_view_bar);
	}

	private View mViewTitle;
	private View mViewBar;
	private View mViewBottom;
	private View mViewBottomBar;

    /**
     * The activity is the single click listener for all these views; onClick tells them apart by
     * id.
     */
    private void initView() {
		mTextBack.setOnClickListener(this);
		mTextBackTop.setOnClickListener(this);
		mPaperAnswerNumberLayout.setOnClickListener(this);

		mTextDisplaySetting.setOnClickListener(this);

		mCheckedTextCollect.setOnClickListener(this);

		mTextRemoveErro.setOnClickListener(this);

		mTextAnswers.setOnClickListener(this);

        // The timer view is hidden here; its case in onClick only logs an event.
        mTextTime.setVisibility(View.GONE);
		// Empty collections exist from the start, so the size checks in onClick see an empty list,
		// not null, until the data arrives. FastIntelligentRunnable may later replace the
		// favourite map with the one held in the paper map.
		mQuestionCollectMap = new HashMap<Integer, Integer>();
		mPaperXiaoTiInfoList = new ArrayList<PaperXiaoTiInfo>();
		mPaperDaTiInfoList = new ArrayList<PaperDaTiInfo>();
		
        // 未完成网络请求前，收藏、显示设置、答题卡都不可用
		mTextDisplaySetting.setEnabled(false);
		mCheckedTextCollect.setEnabled(false);
		mTextAnswers.setEnabled(false);
		mTextTime.setEnabled(false);


	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The player-callback flag is consumed once: it is reset before the current page's video
		// state is refreshed, so a later resume without a new callback does nothing.
		boolean isPlayerCallback = InfoManager.getInstance().isPlayyerCallback();
		if(isPlayerCallback){
			InfoManager.getInstance().setPlayyerCallback(false);
			mDisplayAnalysisAdapter.refreshPlayVideoState(mViewPager.getCurrentItem());
		}
	}

	@SuppressWarnings("deprecation")
	private void viewPageListener() {
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(final int position) {
				// The counter and icons update at once; pictures come later. For page 3, the
				// pictures for page 3 load after about 200 ms and those for page 4 after about 400
				// ms, so only one page's pictures load at a time.
				refreshUI(position);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mDisplayAnalysisAdapter.doRefreshPictrues(position);
						mHandleImageLoader.postDelayed(new Runnable() {
							@Override
							public void run() {
								mDisplayAnalysisAdapter.doRefreshPictrues(position+1);
							}
						}, 200);
					}
				}, 200);
				// Any video on the page just left is stopped on every page change.
				mDisplayAnalysisAdapter.stopPlayVideo();
				// isContinue is set for exam types 0, 3 and 10. With 20 pages, only position 19
				// enables the menu; every other position disables it again.
				if(position == mDisplayAnalysisAdapter.getCount()-1&&isContinue){
					sm.setSlidingEnabled(true);
				}else {
					sm.setSlidingEnabled(false);
				}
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
	 * Loads the font step and the night flag from preferences into static ConfigExam fields, then
	 * paints the title and bottom bars and their texts for that mode.
	 */
	private void initMemeber() {
		mCollectBg = R.drawable.bar_collected;
		mDisplaySettingBg = R.drawable.bar_display_setting_pressed;

		mMySharedPreferences = MySharedPreferences.getMySharedPreferences(this);
		// TypeMemberSize is the font step, kept within 0 to 2 by addTypeface and reduceTypeface;
		// TypefaceSize is the size Utils derives from that step.
		ConfigExam.TypeMemberSize = mMySharedPreferences.getIntVaule("FaceSizeMode", 0);
		ConfigExam.TypefaceSize = Utils.getTypeFaceSize(ConfigExam.TypeMemberSize);
		ConfigExam.bNightMode = mMySharedPreferences.getbooleanValue("NightMode", false);

		if(ConfigExam.bNightMode){
			mViewTitle.setBackgroundResource(R.color.yj_titlebg_night);
			mViewBottom.setBackgroundResource(R.color.yj_titlebg_night);
			mViewBar.setBackgroundResource(R.color.yj_linebg_night);
			mViewBottomBar.setBackgroundResource(R.color.yj_linebg_night);
			// The title gets a second colour three lines below, and the later call wins, so in
			// night mode it shows yj_black_papers_night.
			mPaperTitle.setTextColor(Color.parseColor("#FFFFFF"));
			mPaperAnswerNumber.setTextColor(Color.parseColor("#eaeaea"));
			mPaperAnswerNumber1.setTextColor(Color.parseColor("#8793a6"));
			mPaperTitle.setTextColor(getResources().getColor(R.color.yj_black_papers_night));
			// The tag extra only chooses the top-left icon: the home selector when the extra is
			// present, the back arrow otherwise. The intent must carry extras, or getExtras()
			// returns null here.
			if(!this.getIntent().getExtras().containsKey("tag")){
				Drawable drawable = getResources().getDrawable(R.drawable.back_night);
				//// 这一步必须要做,否则不会显示.
				mTextBackTop.setCompoundDrawablesWithIntrinsicBounds(drawable, null,null,null);
			}else {
				Drawable drawable = getResources().getDrawable(R.drawable.selector_bar_home_night);
				//// 这一步必须要做,否则不会显示.
				mTextBackTop.setCompoundDrawablesWithIntrinsicBounds(drawable, null,null,null);
			}
			mCheckedTextCollect.setTextColor(Color.parseColor("#b5b5b5"));
			mTextAnswers.setTextColor(Color.parseColor("#b5b5b5"));
			mTextDisplaySetting.setTextColor(Color.parseColor("#b5b5b5"));
			mTextRemoveErro.setTextColor(Color.parseColor("#b5b5b5"));
		}else {
			mViewTitle.setBackgroundResource(R.color.yj_titlebg_light);
			mViewBottom.setBackgroundResource(R.color.yj_titlebg_light);
			mViewBar.setBackgroundResource(R.color.yj_linebg_light);
			mViewBottomBar.setBackgroundResource(R.color.yj_linebg_light);
			mPaperAnswerNumber.setTextColor(Color.parseColor("#1C85BA"));
			mPaperAnswerNumber1.setTextColor(Color.parseColor("#000000"));
			mPaperTitle.setTextColor(Color.parseColor("#000000"));
			if(!this.getIntent().getExtras().containsKey("tag")){
				Drawable drawable = getResources().getDrawable(R.drawable.back);
				//// 这一步必须要做,否则不会显示.
				mTextBackTop.setCompoundDrawablesWithIntrinsicBounds(drawable, null,null,null);
			}else {
				Drawable drawable = getResources().getDrawable(R.drawable.selector_bar_home);
				//// 这一步必须要做,否则不会显示.
				mTextBackTop.setCompoundDrawablesWithIntrinsicBounds(drawable, null,null,null);
			}
			mCheckedTextCollect.setTextColor(Color.parseColor("#525252"));
			mTextAnswers.setTextColor(Color.parseColor("#525252"));
			mTextDisplaySetting.setTextColor(Color.parseColor("#525252"));
			mTextRemoveErro.setTextColor(Color.parseColor("#525252"));
		}

	}

	/**
	 * Builds the display-setting popup once. Its day, night and font buttons get icons and colours
	 * for the current mode here, and the day and night listeners swap them in place when the mode
	 * flips.
	 */
	private void initPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_mode_setting_popup, null);
		mPopupSetting = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// Focusable plus outside-touchable together with a non-null background lets a touch
		// outside close the popup; ColorDrawable(0) is fully transparent.
		mPopupSetting.setFocusable(true); // 设置PopupWindow可获得焦点
		mPopupSetting.setOutsideTouchable(true); // 设置PopupWindow外部区域是否可触摸
		ColorDrawable dw = new ColorDrawable(0);
		mPopupSetting.setBackgroundDrawable(dw);
		
		mPopupSetting.update();
		final TextView tvNight = (TextView) view.findViewById(R.id.tv_night);
		final TextView tvday = (TextView) view.findViewById(R.id.tv_day);
		final View contain = view.findViewById(R.id.ll_contain);
		final TextView tvAddTypeface = (TextView) view.findViewById(R.id.tv_add_typeface);
		final TextView tvReduceTypeface = (TextView) view.findViewById(R.id.tv_reduce_typeface);

		/* "light", "night" */
		if(ConfigExam.bNightMode){
			Drawable drawDay = getResources().getDrawable(R.drawable.sun_night_nor);
			//// 这一步必须要做,否则不会显示.
			tvday.setCompoundDrawablesWithIntrinsicBounds(null, drawDay, null, null);
			
			Drawable drawNight = getResources().getDrawable(R.drawable.night_night_pre);
			//// 这一步必须要做,否则不会显示.
			tvNight.setCompoundDrawablesWithIntrinsicBounds(null, drawNight, null, null);
			
			Drawable drawAdd = getResources().getDrawable(R.drawable.selector_button_wordlargenight);
			//// 这一步必须要做,否则不会显示.
			tvAddTypeface.setCompoundDrawablesWithIntrinsicBounds(null, drawAdd, null, null);

			Drawable drawReduce = getResources().getDrawable(R.drawable.selector_button_wordsmallnight);
			//// 这一步必须要做,否则不会显示.
			tvReduceTypeface.setCompoundDrawablesWithIntrinsicBounds(null, drawReduce, null, null);

			tvday.setTextColor(Color.parseColor("#b5b5b5"));
			tvNight.setTextColor(Color.parseColor("#b5b5b5"));
			tvAddTypeface.setTextColor(Color.parseColor("#b5b5b5"));
			tvReduceTypeface.setTextColor(Color.parseColor("#b5b5b5"));


			contain.setBackgroundResource(R.color.yj_titlebg_night);
		}else {
			Drawable drawDay = getResources().getDrawable(R.drawable.sun_pre);
			//// 这一步必须要做,否则不会显示.
			tvday.setCompoundDrawablesWithIntrinsicBounds(null, drawDay, null, null);
			
			Drawable drawNight = getResources().getDrawable(R.drawable.night_nor);
			//// 这一步必须要做,否则不会显示.
			tvNight.setCompoundDrawablesWithIntrinsicBounds(null, drawNight, null, null);
			
			Drawable drawAdd = getResources().getDrawable(R.drawable.selector_button_wordlarge);
			//// 这一步必须要做,否则不会显示.
			tvAddTypeface.setCompoundDrawablesWithIntrinsicBounds(null, drawAdd, null, null);

			Drawable drawReduce = getResources().getDrawable(R.drawable.selector_button_wordsmall);
			//// 这一步必须要做,否则不会显示.
			tvReduceTypeface.setCompoundDrawablesWithIntrinsicBounds(null, drawReduce, null, null);

			tvday.setTextColor(Color.parseColor("#b5b5b5"));
			tvNight.setTextColor(Color.parseColor("#b5b5b5"));
			tvAddTypeface.setTextColor(Color.parseColor("#b5b5b5"));
			tvReduceTypeface.setTextColor(Color.parseColor("#b5b5b5"));

			// These four calls replace the grey set just above, so in day mode the popup texts end
			// up as yj_black_three.
			tvday.setTextColor(getResources().getColor(R.color.yj_black_three));
			tvNight.setTextColor(getResources().getColor(R.color.yj_black_three));
			tvAddTypeface.setTextColor(getResources().getColor(R.color.yj_black_three));
			tvReduceTypeface.setTextColor(getResources().getColor(R.color.yj_black_three));

			contain.setBackgroundResource(R.color.yj_white_three);
		}
		 
		// Tapping the mode that is already active only closes the popup. Otherwise
		// refreshDayNightMode flips the flag and repaints the screen, and the popup stays open
		// with its icons swapped to night.
		tvNight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ConfigExam.bNightMode){
					mPopupSetting.dismiss();
				}else {
					MobclickAgent.onEvent(DisplayAnalysisActivity.this, "ModeSwitch");
					refreshDayNightMode();
					
					
					Drawable drawDay = getResources().getDrawable(R.drawable.sun_night_nor);
					//// 这一步必须要做,否则不会显示.
					tvday.setCompoundDrawablesWithIntrinsicBounds(null, drawDay, null, null);
					
					Drawable drawNight = getResources().getDrawable(R.drawable.night_night_pre);
					//// 这一步必须要做,否则不会显示.
					tvNight.setCompoundDrawablesWithIntrinsicBounds(null, drawNight, null, null);
					
					Drawable drawAdd = getResources().getDrawable(R.drawable.selector_button_wordlargenight);
					//// 这一步必须要做,否则不会显示.
					tvAddTypeface.setCompoundDrawablesWithIntrinsicBounds(null, drawAdd, null, null);

					Drawable drawReduce = getResources().getDrawable(R.drawable.selector_button_wordsmallnight);
					//// 这一步必须要做,否则不会显示.
					tvReduceTypeface.setCompoundDrawablesWithIntrinsicBounds(null, drawReduce, null, null);

					tvday.setTextColor(Color.parseColor("#b5b5b5"));
					tvNight.setTextColor(Color.parseColor("#b5b5b5"));
					tvAddTypeface.setTextColor(Color.parseColor("#b5b5b5"));
					tvReduceTypeface.setTextColor(Color.parseColor("#b5b5b5"));
					contain.setBackgroundResource(R.color.yj_titlebg_night);
				}

			}
		});
		
		// The mirror of the night button: it closes the popup in day mode, or switches back to day
		// and restores the day icons and yj_black_three texts.
		tvday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!ConfigExam.bNightMode){
					mPopupSetting.dismiss();
				}else {
					MobclickAgent.onEvent(DisplayAnalysisActivity.this, "ModeSwitch");
					refreshDayNightMode();
					
					Drawable drawDay = getResources().getDrawable(R.drawable.sun_pre);
					//// 这一步必须要做,否则不会显示.
					tvday.setCompoundDrawablesWithIntrinsicBounds(null, drawDay, null, null);
					
					Drawable drawNight = getResources().getDrawable(R.drawable.night_nor);
					//// 这一步必须要做,否则不会显示.
					tvNight.setCompoundDrawablesWithIntrinsicBounds(null, drawNight, null, null);
					
					Drawable drawAdd = getResources().getDrawable(R.drawable.selector_button_wordlarge);
					//// 这一步必须要做,否则不会显示.
					tvAddTypeface.setCompoundDrawablesWithIntrinsicBounds(null, drawAdd, null, null);


					Drawable drawReduce = getResources().getDrawable(R.drawable.selector_button_wordsmall);
					//// 这一步必须要做,否则不会显示.
					tvReduceTypeface.setCompoundDrawablesWithIntrinsicBounds(null, drawReduce, null, null);

					tvday.setTextColor(getResources().getColor(R.color.yj_black_three));
					tvNight.setTextColor(getResources().getColor(R.color.yj_black_three));
					tvAddTypeface.setTextColor(getResources().getColor(R.color.yj_black_three));
					tvReduceTypeface.setTextColor(getResources().getColor(R.color.yj_black_three));
					contain.setBackgroundResource(R.color.yj_white_three);
				}

			}
		});
		// The font buttons go through the activity's onClick, which finds them by their ids
		// tv_add_typeface and tv_reduce_typeface.
		tvAddTypeface.setOnClickListener(this);
		tvReduceTypeface.setOnClickListener(this);
	}

	/**
	 *  显示设置PopupWindow显示
	 * @Description 显示设置PopupWindow显示
	 */
	public void showPopUp(View parentView) {
		// Drops the popup under the pressed button with a 1-pixel vertical offset and no
		// horizontal shift.
		mPopupSetting.showAsDropDown(parentView , 0, 1);
	}

	/**
	 * Reads the launch extras, picks the request URL and starts the load; mMyDialog stays visible
	 * until one of the handlers dismisses it.
	 */
	private void initData() {
		Bundle bundle = getIntent().getExtras();

		// isFlag stays true unless a flag extra is present; when false, onPagePosition moves one
		// page further for types 1 and 2.
		if (bundle.containsKey("flag")) {
			isFlag = bundle.getBoolean("flag");
		}

		mSubjectID = bundle.getString("SubjectID");
		mUserID = InfoManager.getInstance().getUserID();

		mPaperID = bundle.getString("PaperID");
		mExamType = bundle.getInt("ExamType");
		// Only types 0, 3 and 10 let the sliding menu open from the last page.
		if (mExamType == 10||mExamType==0||mExamType==3) {
			isContinue = true;
		}
		// The parse mark is handed to whichever parser FastIntelligentRunnable uses.
		mstrParserMark = bundle.getString("ParseMark");

		mExamSiteId = bundle.getString("ExamSiteId");

		mUserExamPaperId = bundle.getString("UserExamPaperId");

		// getInt gives 0 when QuestionID is absent, and getViewPostionByID treats 0 as having
		// nothing to locate, which opens the first page.
		mQuestionID = bundle.getInt("QuestionID");
		mbAnalysisAll = bundle.getBoolean("AnalysisAll");
		boolean IsExercise = bundle.getBoolean("IsExercise");
		mPaperTitle.setText(bundle.getString("DisplayTitle"));

		// A secure code built from a fixed name is appended to every request URL this class
		// builds.
		String Md5= Utils.buildSecureCode("GetArticleList");
		String url;
		// Exercise papers always use the type-2 URL, but mExamType keeps its own value, and that
		// value decides the parser, the description pages and the numbering.
		if (IsExercise) {
			url= getDisplayPapersURL(2,Md5);
		} else {
			url= getDisplayPapersURL(mExamType, Md5);
		}
		
		if(ConfigExam.bNightMode)
			mViewPager.setBackgroundColor(getResources().getColor(R.color.yj_mainbg_night));
		else
			mViewPager.setBackgroundColor(getResources().getColor(R.color.yj_mainbg_light));

		mMyDialog.show();

		// The load runs off the main thread; its result comes back through mHandler.
		Utils.executeTask(new FastIntelligentRunnable(url));
		// The remove button is made visible only for type 10.
		if (mExamType == 10) {
			mTextRemoveErro.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化 请求 网络数据地址
	 *
	 * @return
	 */
	private String getDisplayPapersURL(int examType,String Md5) {
		// Each case fills a format string resource with the subject and user IDs plus one more key
		// (subject type, paper ID, exam-site ID or question ID), then appends the secure code. Any
		// other type returns an empty string, which is still passed to the downloader unless a
		// cached paper map exists.
		String url = "";
		switch (examType) {
		case 0:
			url = String.format(getString(R.string.url_FastIntelligentPaper_papers), mSubjectID,mUserID, InfoManager.getInstance().getSubjectType()) + Md5;
			break;
		case 1:
			url = String.format(getString(R.string.url_IntelligentPaper_papers), mSubjectID, mUserID, InfoManager.getInstance().getSubjectType()) + Md5;
			break;
		case 2:
			url = String.format(getString(R.string.url_past_papers), mSubjectID, mUserID, mPaperID) + Md5;
			break;
		case 3:
			url = String.format(getString(R.string.url_SpecialExercisePaper_papers), mSubjectID, mUserID, mExamSiteId, InfoManager.getInstance().getSubjectType()) + Md5;
			break;
		case 10:
			url = String.format(getString(R.string.url_IncorrectBySite), mSubjectID, mUserID, mExamSiteId, InfoManager.getInstance().getSubjectType()) + Md5;
			break;
		case 11:
			url = String.format(getString(R.string.url_ReMarkBySite), mSubjectID, mUserID, mExamSiteId) + Md5;
			break;
		case 12:
			url = String.format(getString(R.string.url_FavorBySite), mSubjectID, mUserID, mExamSiteId) + Md5;
			break;
		case 13:
			url = String.format(getString(R.string.url_SearchQuestion), mSubjectID, mUserID, mQuestionID) + Md5;
			break;
		default:
			break;
		}
		return url;
	}

	@Override
	public void onClick(View v) {
		// Every case that needs data returns early while the list is empty, that is, before the
		// first load succeeds.
		switch (v.getId()) {
		case R.id.text_back_top:
		case R.id.text_back:
		 	onBackTopPressed();
			break;

		case R.id.ll_answer_number: // 答题卡
			MobclickAgent.onEvent(DisplayAnalysisActivity.this, "TestCardTop");
			if (mPaperXiaoTiInfoList == null || mPaperXiaoTiInfoList.size() == 0)
				return;
			onClickAnswer();
			break;

		case R.id.checked_text_collect: // 收藏
			MobclickAgent.onEvent(DisplayAnalysisActivity.this, "TestCollect");
			if (mPaperXiaoTiInfoList == null || mPaperXiaoTiInfoList.size() == 0)
				return;
			// The pager position indexes mPaperXiaoTiInfoList directly, because the adapter was
			// built from this same list.
			int curentPostion = mViewPager.getCurrentItem();
			PaperXiaoTiInfo paperXiaoTiInfo = mPaperXiaoTiInfoList.get(curentPostion);
			// Description and answer-card pages hold no real question, so they cannot be
			// collected.
			if (paperXiaoTiInfo.isIsDeDescription() || paperXiaoTiInfo.isIsAnswerCart()){
				break;
			}
			int RealQuestionId = paperXiaoTiInfo.getRealQuestionId();
			// A missing entry or a stored 0 (not collected, as resetCollect shows it) flips to 1; a
			// stored 1 becomes 0. The map is updated before the request is sent, so the icon
			// changes at once. The server's answer only chooses a toast and never restores the old
			// value.
			Integer IsFavor = mQuestionCollectMap.get(RealQuestionId);
			if(IsFavor==null||IsFavor==0){
				IsFavor=1;
			}else {
				IsFavor=0;
			}
			mQuestionCollectMap.put(RealQuestionId, IsFavor);
			resetCollect(curentPostion);
			// The value sent is the new state, 1 to collect and 0 to cancel, and the runnable
			// hands it back in arg1 so the toast wording matches it.
			Utils.executeTask(new SingleQuestionCollectRunnable(mSubjectID,mUserID,paperXiaoTiInfo.getRealQuestionId(),IsFavor));
			break;

		case R.id.text_answers: // 解析答题卡
			if (mPaperXiaoTiInfoList == null
					|| mPaperXiaoTiInfoList.size() == 0)
				return;
			onClickAnswer();
			break;

		case R.id.text_display_setting: // 显示设置
			MobclickAgent.onEvent(DisplayAnalysisActivity.this, "TestScan");
			if (mPaperXiaoTiInfoList == null
					|| mPaperXiaoTiInfoList.size() == 0)
				return;

			showPopUp(v);
			break;

		case R.id.text_time:

			MobclickAgent.onEvent(DisplayAnalysisActivity.this, "TestTimer");
			break;

		case R.id.text_remove_erro:
			MobclickAgent.onEvent(DisplayAnalysisActivity.this, "TestDelete");
			if (mPaperXiaoTiInfoList == null
					|| mPaperXiaoTiInfoList.size() == 0)
				return;
			removeErroQuestion();
			break;

		case R.id.tv_add_typeface:
			MobclickAgent.onEvent(DisplayAnalysisActivity.this, "TestFont");
			addTypeface();
			break;

		case R.id.tv_reduce_typeface:
			MobclickAgent.onEvent(DisplayAnalysisActivity.this, "TestFont");	
			reduceTypeface();
			break;

		default:
			break;
		}
	}

	/**
	 * 增大字号
	 */
	private void addTypeface() {
		// Moves up one step and caps at 2: from 2 it reaches 3, is set back to 2 and the
		// largest-size toast appears. The step is saved and the size derived again before the
		// current page is redrawn.
		ConfigExam.TypeMemberSize++;
		if (ConfigExam.TypeMemberSize >= 3){
			ConfigExam.TypeMemberSize = 2;
			Toast.makeText(getApplicationContext(), "已是最大字号", Toast.LENGTH_SHORT).show();
		}
		mMySharedPreferences.setIntValue("FaceSizeMode", ConfigExam.TypeMemberSize);
		ConfigExam.TypefaceSize = Utils.getTypeFaceSize(ConfigExam.TypeMemberSize);
		mDisplayAnalysisAdapter.refreshDisplayPapersView(mViewPager.getCurrentItem());
	}

	/**
	 * 减小字号
	 */
	private void reduceTypeface() {
		// The check is <= 0, so going from 1 to 0 also shows the smallest-size toast, and from 0
		// the step becomes -1 and is set back to 0.
		ConfigExam.TypeMemberSize--;
		if (ConfigExam.TypeMemberSize <= 0){
			ConfigExam.TypeMemberSize = 0;
			Toast.makeText(getApplicationContext(), "已是最小字号", Toast.LENGTH_SHORT).show();
		}
		mMySharedPreferences.setIntValue("FaceSizeMode", ConfigExam.TypeMemberSize);
		ConfigExam.TypefaceSize = Utils.getTypeFaceSize(ConfigExam.TypeMemberSize);
		mDisplayAnalysisAdapter.refreshDisplayPapersView(mViewPager.getCurrentItem());
	}

	/**
	 * 　切换夜间白天
	 */
	private void refreshDayNightMode() {
		// Flips the static flag first, so every later step and resetCollect's icon choice read the
		// new mode. It then repaints the pager and fragment, saves the flag, redraws the current
		// page and recolours the bars.
		if(ConfigExam.bNightMode){
			ConfigExam.bNightMode = false;
			mViewPager.setBackgroundColor(getResources().getColor(R.color.yj_mainbg_light));
		}else {
			ConfigExam.bNightMode = true;
			mViewPager.setBackgroundColor(getResources().getColor(R.color.yj_mainbg_night));
		}
		if (rightFragment != null) {
			rightFragment.setBg();
		}
		// Creates new loading and hint dialogs, so later show and dismiss calls act on the new
		// objects.
		initPopupView();
		mMySharedPreferences.setbooleanValue("NightMode",ConfigExam.bNightMode);
		mDisplayAnalysisAdapter.refreshDisplayPapersView(mViewPager.getCurrentItem());

		/* "light", "night" */
		if(ConfigExam.bNightMode){
			if(!this.getIntent().getExtras().containsKey("tag")){
				Drawable drawable = getResources().getDrawable(R.drawable.back_night);
				//// 这一步必须要做,否则不会显示.
				mTextBackTop.setCompoundDrawablesWithIntrinsicBounds(drawable, null,null,null);
			}else {
				Drawable drawable = getResources().getDrawable(R.drawable.selector_bar_home_night);
				//// 这一步必须要做,否则不会显示.
				mTextBackTop.setCompoundDrawablesWithIntrinsicBounds(drawable, null,null,null);
			}

			mViewTitle.setBackgroundResource(R.color.yj_titlebg_night);
			mViewBottom.setBackgroundResource(R.color.yj_titlebg_night);
			mViewBar.setBackgroundResource(R.color.yj_linebg_night);
			mViewBottomBar.setBackgroundResource(R.color.yj_linebg_night);
			// The title and the total counter each get two colours in this branch, and the later
			// call wins: yj_black_papers_night for the title, #8793a6 for the total.
			mPaperTitle.setTextColor(Color.parseColor("#FFFFFF"));
			mPaperAnswerNumber1.setTextColor(getResources().getColor(R.color.yj_black_papers_night));
			mPaperTitle.setTextColor(getResources().getColor(R.color.yj_black_papers_night));
			mPaperAnswerNumber.setTextColor(Color.parseColor("#eaeaea"));
			mPaperAnswerNumber1.setTextColor(Color.parseColor("#8793a6"));
			mCheckedTextCollect.setTextColor(Color.parseColor("#b5b5b5"));
			mTextAnswers.setTextColor(Color.parseColor("#b5b5b5"));
			mTextDisplaySetting.setTextColor(Color.parseColor("#b5b5b5"));
			mTextRemoveErro.setTextColor(Color.parseColor("#b5b5b5"));
		}else {
			mViewTitle.setBackgroundResource(R.color.yj_titlebg_light);
			mViewBottom.setBackgroundResource(R.color.yj_titlebg_light);
			mViewBar.setBackgroundResource(R.color.yj_linebg_light);
			mViewBottomBar.setBackgroundResource(R.color.yj_linebg_light);
			mPaperAnswerNumber.setTextColor(Color.parseColor("#1C85BA"));
			mPaperAnswerNumber1.setTextColor(Color.parseColor("#000000"));
			mPaperTitle.setTextColor(Color.parseColor("#000000"));
			if(!this.getIntent().getExtras().containsKey("tag")){
				Drawable drawable = getResources().getDrawable(R.drawable.back);
				//// 这一步必须要做,否则不会显示.
				mTextBackTop.setCompoundDrawablesWithIntrinsicBounds(drawable, null,null,null);
			}else {
				Drawable drawable = getResources().getDrawable(R.drawable.selector_bar_home);
				//// 这一步必须要做,否则不会显示.
				mTextBackTop.setCompoundDrawablesWithIntrinsicBounds(drawable, null,null,null);
			}
			mCheckedTextCollect.setTextColor(Color.parseColor("#525252"));
			mTextAnswers.setTextColor(Color.parseColor("#525252"));
			mTextDisplaySetting.setTextColor(Color.parseColor("#525252"));
			mTextRemoveErro.setTextColor(Color.parseColor("#525252"));
		}
	}

	/** 摇一摇分享的回调 */
	private OnSensorListener mSensorListener = new OnSensorListener () {

		@Override
		public void onStart() {
		}

		@Override
		public void onButtonClick(WhitchButton button) {
			if (button == WhitchButton.BUTTON_CANCEL) {
				Toast.makeText(DisplayAnalysisActivity.this, "取消分享",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode,
				SocializeEntity entity) {
			// The done toast shows for every completion, whatever eCode reports.
			Toast.makeText(DisplayAnalysisActivity.this, "分享完成",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onActionComplete(SensorEvent event) {
		}
	};

    /** 实现屏幕截图的监听器 */
	private OnScreenshotListener mScreenshotListener = new OnScreenshotListener() {
		@Override
		public void onComplete(Bitmap bmp) {
			// Draws the bitmap only when both it and the target view are non-null.
			if (bmp != null && mImageView != null) {
				mImageView.setImageBitmap(bmp);
			}
		}
	};


	
	/** 点击删除按钮删除该试题 */
	private void removeErroQuestion() {
		// With 5 pages and the last one shown (index 4), the pager goes to index 3. From index 2
		// it stays at 2, which now shows the question that was at index 3.
		int currentItem = mViewPager.getCurrentItem();
		// 删除最后一题时定位到前一题
		int nextPosition = currentItem;
		if (currentItem == mPaperXiaoTiInfoList.size() - 1) {
			nextPosition = currentItem - 1;
		}
		// The page is removed from the list at once. The server call runs in the background and
		// its result is not awaited, so the success toast appears without waiting for it.
		PaperXiaoTiInfo paperXiaoTiInfo = mPaperXiaoTiInfoList.remove(currentItem);
		Utils.executeTask(new RemoveErroQuestion(paperXiaoTiInfo.getRealQuestionId()));
		Toast.makeText(this, getString(R.string.remove_question_success), Toast.LENGTH_SHORT).show();
		// Removing the only remaining question closes the screen instead of showing an empty
		// pager.
		if (mPaperXiaoTiInfoList.size() == 0) {
			// 当只有一道题时删除直接退出该界面
			finish();
		} else {
			// 在删除当前页面后，刷新question
			mDisplayAnalysisAdapter.setPaperXiaoTiInfoList(mPaperXiaoTiInfoList);
			// Setting the adapter again makes the pager rebuild every page from the shortened
			// list. The rebuilt page shown gets its stem and pictures as after the first load.
			mViewPager.setAdapter(mDisplayAnalysisAdapter);
			mViewPager.setCurrentItem(nextPosition);
			mDisplayAnalysisAdapter.doRefreshPictrues(nextPosition);
			refreshUI(nextPosition);
		}
	}

	/**
	 * 	过滤处理题目解析
	 */
	protected void difAnalysisXiaoTiInfoList() {
		// 只保留没有作答记录或作答状态为 0 的试题
		List<PaperXiaoTiInfo> paperXiaoTiInfoListCache = null;
		// The list is narrowed only when mbAnalysisAll is set. Answer records are read from the
		// shared paper map under analysis__UserAnswer followed by the question ID.
		if (mbAnalysisAll) {
			paperXiaoTiInfoListCache = new ArrayList<PaperXiaoTiInfo>();
			for (int i = 0; i < mPaperXiaoTiInfoList.size(); i++) {
				PaperXiaoTiInfo paperXiaoTiInfo = mPaperXiaoTiInfoList.get(i);
				PapersAnalysisUserAnswerInfo papersAnalysisUserAnswerInfo = (PapersAnalysisUserAnswerInfo) mPapersHashMap.get("analysis__UserAnswer" + paperXiaoTiInfo.getQuestionId());
				if (papersAnalysisUserAnswerInfo == null) {
					paperXiaoTiInfoListCache.add(paperXiaoTiInfo);
				} else {
					if (papersAnalysisUserAnswerInfo.getIsState() == 0) {
						paperXiaoTiInfoListCache.add(paperXiaoTiInfo);
					}
				}
			}
		}
		if (paperXiaoTiInfoListCache != null) {
			Log.v("mPaperXiaoTiInfoList", "paperXiaoTiInfoListCache = " + paperXiaoTiInfoListCache.size());
			// The list is refilled in place rather than replaced, so the field keeps pointing at
			// the same list object.
			mPaperXiaoTiInfoList.clear();
			mPaperXiaoTiInfoList.addAll(paperXiaoTiInfoListCache);
		}

		// QuestionsCount is the page count minus the section count. For types 1 and 2 each section
		// added one description page, so 20 pages in 3 sections give 17. Other types have no
		// description pages and add 1, so 20 pages in 1 section give 20.
		if (mExamType == 2 || mExamType == 1) {
			mPaperInfo.setQuestionsCount(mPaperXiaoTiInfoList.size()- mPaperDaTiInfoList.size());
		} else {
			mPaperInfo.setQuestionsCount(mPaperXiaoTiInfoList.size()- mPaperDaTiInfoList.size()+1);
		}
	}

	/**
	 * 打开答题卡
	 */
	private void onClickAnswer() {
		// The answer-card screen receives the exam type and the paper name, with ClassType set to
		// true.
		Bundle bundle = new Bundle();
		bundle.putInt("ExamType", mExamType);
		bundle.putString("SourcePName", mPaperInfo.getPaperName());
		bundle.putBoolean("ClassType", true);
		IntentUtil.startAnserCartActivity(this, bundle);
	}

	protected void refreshLoadSuesessUI() {
		// Opens at the page for the launch QuestionID, or page 0, and goes through onPagePosition,
		// so the flag extra's extra step applies to the first page as well.
		int position = getViewPostionByID();
		onPagePosition(position);
	}

	/**
	 * Matches either the question ID or the real question ID, and the first match wins. It returns
	 * 0 when no ID is set or nothing matches, so it never returns -1.
	 */
	private int getViewPostionByID() {
		int viewPostion = 0;
			if (mQuestionID != 0) {
				for (int i = 0; i < mPaperXiaoTiInfoList.size(); i++) {
					PaperXiaoTiInfo paperXiaoTiInfo = mPaperXiaoTiInfoList.get(i);
					if (paperXiaoTiInfo.getQuestionId() == mQuestionID || paperXiaoTiInfo.getRealQuestionId() == mQuestionID) {
						viewPostion = i;
						break;
					}
				}
			}
		return viewPostion;
	}

	/** 更新收藏、显示设置和题号的显示 */
	private void refreshUI(final int pagePosition) {
		// Both icons are repainted first, then the question counter.
		resetCollect(pagePosition);
		resetDisplaySetting(pagePosition);

		int totalQuestionNumber = mPaperInfo.getQuestionsCount();
		final PaperXiaoTiInfo paperXiaoTiInfo = mPaperXiaoTiInfoList.get(pagePosition);

		// The counter is hidden on description and answer-card pages, which have no question
		// number.
		if (paperXiaoTiInfo.isIsDeDescription() || paperXiaoTiInfo.isIsAnswerCart())
			mPaperAnswerNumberLayout.setVisibility(View.GONE);
		else {
			mPaperAnswerNumberLayout.setVisibility(View.VISIBLE);
			int currentPostion = paperXiaoTiInfo.getOrderNumber();
			// For type 10 or AnalysisAll the counter reads the pager's current item, not
			// pagePosition, so callers must set the pager first; index 4 of 12 pages shows 5 / 12.
			// Other pages show their order number over QuestionsCount.
			if (mExamType == 10 || mbAnalysisAll) {
				currentPostion = mViewPager.getCurrentItem() + 1;
				totalQuestionNumber = mPaperXiaoTiInfoList.size();
			}
			mPaperAnswerNumber.setText(currentPostion + "");
			mPaperAnswerNumber1.setText("  /" + totalQuestionNumber);
		}
	}

	/**
	 * The collected icon, in its day or night form, appears only when the map holds 1 for the
	 * page's real question ID. A missing entry, 0, or a page with no question gets the disabled
	 * icon.
	 */
	private void resetCollect(int pagePosition) {
		PaperXiaoTiInfo paperXiaoTiInfo = mPaperXiaoTiInfoList.get(pagePosition);
		if (paperXiaoTiInfo.isIsDeDescription()	|| paperXiaoTiInfo.isIsAnswerCart()) {
			if(!ConfigExam.bNightMode){
				mCollectBg = R.drawable.bar_collect_disable;
			}else {
				mCollectBg = R.drawable.bar_collect_disable;
			}
			resetModeUI();
			return;
		}

		Integer IsFavor = mQuestionCollectMap.get(paperXiaoTiInfo.getRealQuestionId());
		if(IsFavor!=null&&IsFavor==1){
			if(!ConfigExam.bNightMode){
				mCollectBg = R.drawable.bar_collected;
			}else {
				mCollectBg = R.drawable.bar_collected_night;
			}
		}else {
			if(!ConfigExam.bNightMode){
				mCollectBg = R.drawable.bar_collect_disable;
			}else {
				mCollectBg = R.drawable.bar_collect_disable;
			}
		}
		resetModeUI();
	}
	
	/**
	 * Both modes use the same selector, so this only reapplies the icons through resetModeUI.
	 */
	private void resetDisplaySetting(int pagePosition) {
		if(!ConfigExam.bNightMode){
			mDisplaySettingBg = R.drawable.selector_bar_item_display_setting;
		}else {
			mDisplaySettingBg = R.drawable.selector_bar_item_display_setting;
		}
		resetModeUI();
	}
	
	/**
	 * Applies both icons together; each reset method changes only its own field and then calls
	 * this.
	 */
	private void resetModeUI(){
		Drawable drawableCollect = getResources().getDrawable(mCollectBg);
		Drawable drawableDisplaySetting = getResources().getDrawable(mDisplaySettingBg);
		mCheckedTextCollect.setCompoundDrawablesWithIntrinsicBounds(null, drawableCollect, null, null);
		mTextDisplaySetting.setCompoundDrawablesWithIntrinsicBounds(null, drawableDisplaySetting, null , null);
	}

	/**
	 * 该方法用于解析问题界面和下一题相关联的接口
	 *  
	 */
	@Override
	public void onPagePosition(int pagePosition) {
		// -1 means the page after the current one. A position at or past the end is ignored, so on
		// the last of 10 pages, -1 becomes 10 and the pager does not move.
		if (pagePosition == -1)
			pagePosition = mViewPager.getCurrentItem() + 1;
		if (pagePosition >= mPaperXiaoTiInfoList.size())
			return;
		// When the flag extra is false, types 1 and 2 move one page further than asked, but not
		// past the last page.
		if ((mExamType == 1 || mExamType == 2) && !isFlag && pagePosition < mPaperXiaoTiInfoList.size() - 1)
			pagePosition++;
		mViewPager.setCurrentItem(pagePosition);
		refreshUI(pagePosition);
	}


	/**
	 * 答题卡跳转
	 */
	public void onAnserCartPosition(int questionID) {
		// The chosen ID is stored in mQuestionID, so a later getViewPostionByID call finds the
		// same page. Unlike onPagePosition, this jump never takes the flag extra's extra step.
		mQuestionID = questionID;
		int pagePosition = getViewPostionByID();
		if (pagePosition == -1)
			pagePosition = mViewPager.getCurrentItem() + 1;
		if (pagePosition >= mPaperXiaoTiInfoList.size())
			return;

		mViewPager.setCurrentItem(pagePosition);
		refreshUI(pagePosition);
	}

	/**
	 *  刷新指定试题的笔记显示
	 *
	 * @param position 显示哪一道的试题的笔记
	 */
	public void refreshPapersNoteView(int position){
		// Passes the position on to the adapter, which redraws that page's note.
		mDisplayAnalysisAdapter.refreshPaperNoteView(position);
	}

	/**
	 * Sends one collect or cancel request for one real question and reports the outcome to
	 * mQuestionCollectHandler.
	 */
	class SingleQuestionCollectRunnable implements Runnable{

		String SubjectId;
		int UserId;
		int RealQuestionId;
		int IsFavor;

		public SingleQuestionCollectRunnable(String subjectId, int userId,
				int realQuestionId, int isFavor) {
			super();
			SubjectId = subjectId;
			UserId = userId;
			RealQuestionId = realQuestionId;
			IsFavor = isFavor;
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
				// A false parse result and any exception both end in CollectFailed; the favourite
				// map changed by onClick is not touched here.
				if(bFavored){
					msg.what = CollectSucess;
					msg.arg1 = IsFavor;
					mQuestionCollectHandler.sendMessage(msg);
				}else {
					mQuestionCollectHandler.sendEmptyMessage(CollectFailed);
				}
			} catch (Exception e) {
				mQuestionCollectHandler.sendEmptyMessage(CollectFailed);
				e.printStackTrace();
			}
		}

		private String getSingleQuestionCollect(String md5) {
			// The IsFavor placed in the URL is the new state chosen in onClick.
			return String.format(getString(R.string.url_single_question_collect), SubjectId,UserId,RealQuestionId,IsFavor) + md5;
		}

	}


	/**
	 * Loads the paper from the network, or reuses the paper map cached in StaticMemberUtils, and
	 * turns it into the flat page list that it posts to mHandler.
	 */
	class FastIntelligentRunnable implements Runnable {
		String URL;
		public FastIntelligentRunnable(String url){
			URL = url;
		}

		@Override
		public void run() {
			try {
				Message msg = new Message();
				// A non-empty cached map is reused instead of downloading; mHandler caches each
				// map it receives, so a reused map carries ExamType and SubjectID from that load.
				HashMap<String, Object> cachedPaperMap = (HashMap<String, Object>) StaticMemberUtils.getPaperMap();
				if (cachedPaperMap == null || cachedPaperMap.size() <= 0) {
					HttpDownload downloader = new HttpDownload(URL);
					// Types 10, 11, 12 and 13 use the site parser. Its map brings its own
					// favourite map and is marked as holding dynamic data, so DynamicDataRunnable
					// later skips its download.
					if(mExamType == 12||mExamType == 10
							||mExamType == 11||mExamType==13){
						PaperSiteInfoParser paperSiteInfoParser = new PaperSiteInfoParser();
						mPapersHashMap = paperSiteInfoParser.parser(downloader.getContent(), mstrParserMark);
						if(mPapersHashMap!=null){
							mQuestionCollectMap = (HashMap<Integer, Integer>) mPapersHashMap.get("QuestionCollectMap");
							mPapersHashMap.put("DysamicDataParser", 1);
						}
					}else {
						PaperInfoParser paperInfoParser = new PaperInfoParser();
						mPapersHashMap = paperInfoParser.parser(downloader.getContent(), mstrParserMark);
					}
				} else {
					mPapersHashMap = cachedPaperMap;
					// A reused map brings the favourites the site parser or the dynamic data left in it.
					if (mPapersHashMap.get("QuestionCollectMap") != null) {
						mQuestionCollectMap = (HashMap<Integer, Integer>) mPapersHashMap.get("QuestionCollectMap");
					}
				}
				// The paper info is both a value in the map and, through its toString, the key of
				// its section list; each section's toString is in turn the key of its question
				// list.
				mPaperInfo = (PaperInfo) mPapersHashMap.get("paperInfo");
				if (mPaperInfo == null) {
					msg.what = FAILED; // 解析失败
					mHandler.sendMessage(msg);
					return;
				}
				// A missing paper info or section list both end as FAILED, the same message as a
				// thrown exception.
				mPaperDaTiInfoList = (List<PaperDaTiInfo>) mPapersHashMap.get(mPaperInfo.toString());
				if (mPaperDaTiInfoList == null) {
					msg.what = FAILED; // 解析失败
					mHandler.sendMessage(msg);
					return;
				}
				List<PaperXiaoTiInfo> paperXiaoTiInfoList = getXiaoTiInfoList(mPaperDaTiInfoList, mPapersHashMap);

				// The page list travels in msg.obj and is assigned on the main thread, while
				// mPaperInfo and mPaperDaTiInfoList were already set from this worker thread.
				msg.what = SUESESS;
				msg.obj = paperXiaoTiInfoList;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FAILED);
			}
		}

		/**
		 * Flattens the sections in order. For types 1 and 2 a description page comes before each
		 * section, so sections of 3 and 2 questions give 7 pages: D q q q D q q.
		 */
		private List<PaperXiaoTiInfo> getXiaoTiInfoList(List<PaperDaTiInfo> paperDaTiInfoList,
				HashMap<String, Object> hashMap) {
			List<PaperXiaoTiInfo> paperXiaoTiInfoListCache = new ArrayList<PaperXiaoTiInfo>();
			int iEnd = paperDaTiInfoList.size();
			for (int i = 0; i < iEnd; i++) 
			{
				PaperDaTiInfo paperDaTiInfo = paperDaTiInfoList.get(i);
				List<PaperXiaoTiInfo> xiaoTiInfoList = (List<PaperXiaoTiInfo>) hashMap.get(paperDaTiInfo.toString());
				if (mExamType == 2 || mExamType == 1) 
				{
					PaperXiaoTiInfo paperXiaoTiInfo = new PaperXiaoTiInfo();
					paperXiaoTiInfo.setIsDeDescription(true);
					paperXiaoTiInfo.setQuestionTitle(paperDaTiInfo.getQuestionTitle());
					paperXiaoTiInfo.setQuestionDescription(paperDaTiInfo.getQuestionDescription());
					paperXiaoTiInfoListCache.add(paperXiaoTiInfo);
				}
				// A section with no question list in the map adds only its description page for
				// types 1 and 2, or nothing for other types.
				if (xiaoTiInfoList != null) 
				{
					paperXiaoTiInfoListCache.addAll(xiaoTiInfoList);
				}
			}
			return paperXiaoTiInfoListCache;
		}

	}

	/**
	 * Fills mPapersHashMap and mQuestionCollectMap with per-user data for the paper, unless the
	 * map is already marked as holding it.
	 */
	class DynamicDataRunnable implements Runnable{

		String SubjectId;
		int UserId;
		String PaperId;
		String UserExamPaperId;

		public DynamicDataRunnable(String subjectId, int userId, String paperId,
				String userExamPaperId) {
			super();
			SubjectId = subjectId;
			UserId = userId;
			PaperId = paperId;
			UserExamPaperId = userExamPaperId;
		}

		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("GetArticleList");
			String url = getQuestionCollectURL(Md5);
			try {
				// The marker is set by the site-parser branch or by an earlier run of this
				// runnable, for example when a cached map is reused, and then no request is sent.
				Integer isDynamicDataParsered = (Integer) mPapersHashMap.get("DysamicDataParser");
				if(isDynamicDataParsered!=null&&isDynamicDataParsered == 1){
					DynamicDataHandler.sendEmptyMessage(DynamicDataSuccess);
				}else {
					HttpDownload downloader = new HttpDownload(url);
					DynamicDataParser dynamicDataParser = new DynamicDataParser();
					// The parser writes straight into the shared paper map and favourite map; the
					// favourite map is then stored in the paper map so a reused cached map can
					// return it.
					dynamicDataParser.parser(downloader.getContent() , mPapersHashMap,mQuestionCollectMap);
					mPapersHashMap.put("QuestionCollectMap", mQuestionCollectMap);
					// The flag is set before the success message is queued, so the map is no
					// longer written here while the main thread reads it.
					mPapersHashMap.put("DysamicDataParser", 1);
					DynamicDataHandler.sendEmptyMessage(DynamicDataSuccess);
				}
			} catch (Exception e) {
				DynamicDataHandler.sendEmptyMessage(DynamicDataFailed);
				e.printStackTrace();
			}
		}

		private String getQuestionCollectURL(String md5) {
			return String.format(getString(R.string.url_all_question_dynamic_data), SubjectId,UserId,PaperId,UserExamPaperId) + md5 ;
		}
	}

	/**
	 * Sends one removal request for a real question; the response is read and dropped, and any
	 * exception is swallowed.
	 */
	class RemoveErroQuestion implements Runnable{

		int RealQuestionId;

		public RemoveErroQuestion(int realQuestionId) {
			super();
			RealQuestionId = realQuestionId;
		}

		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("GetArticleList");
			String Url = getRemoveErroURL(Md5);
			try {
				HttpDownload downloader = new HttpDownload(Url);
				downloader.getContent();
			} catch (Exception e) {
				
			}
		}

		private String getRemoveErroURL(String md5) {
			// Only the question ID is captured; the subject and user IDs are read from the
			// activity fields when the request runs.
			return String.format(getString(R.string.url_remove_erro), mSubjectID,mUserID,RealQuestionId) + md5;
		}

	}

	public void close() {
		// Returns the launching intent as the result data, with RESULT_OK.
		setResult(RESULT_OK, getIntent());
		finish();
	}

	/**
	 * Message codes for mHandler; each handler switches only on its own codes.
	 */
	private final int SUESESS = 0x111;
	private final int FAILED = 0x222;

	/**
	 * Runs on the main thread and receives FastIntelligentRunnable's result: success starts the
	 * dynamic-data load, failure ends the loading.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUESESS:
				mPaperXiaoTiInfoList = (List<PaperXiaoTiInfo>) msg.obj;
				// ExamType and SubjectID are added to the shared map before it is cached, and
				// FastIntelligentRunnable reuses the cached map while it is non-empty.
				mPapersHashMap.put("ExamType", mExamType);
				mPapersHashMap.put("SubjectID", mSubjectID);
				StaticMemberUtils.setPaperXiaoTiInfoList(mPaperXiaoTiInfoList);
				StaticMemberUtils.setPaperMap(mPapersHashMap);
				// The buttons are enabled only at DynamicDataSuccess, when the pager has its
				// adapter.
				Utils.executeTask(new DynamicDataRunnable(mSubjectID,mUserID,mPaperID , mUserExamPaperId ));
				break;
			case  FAILED:
				// Dismisses the loader and tells a missing network apart from a failed parse. No
				// adapter is ever set on this path, so the pager stays empty.
				mMyDialog.dismiss();
				if(!Utils.isNetConnected(DisplayAnalysisActivity.this))
					Toast.makeText(DisplayAnalysisActivity.this, R.string.no_net_work_message, Toast.LENGTH_SHORT).show();
				else Toast.makeText(DisplayAnalysisActivity.this, "试卷解析加载失败", Toast.LENGTH_SHORT).show();
				mPaperAnswerNumber.setEnabled(false);
				mTextDisplaySetting.setEnabled(false);
				mCheckedTextCollect.setEnabled(false);
				mTextRemoveErro.setEnabled(false);
				mTextAnswers.setEnabled(false);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * From the UserExamPaperId extra; used only in the dynamic-data URL.
	 */
	private String mUserExamPaperId;
	/**
	 * From the ParseMark extra; passed to both paper parsers.
	 */
	private String mstrParserMark;
	/**
	 * Written by FastIntelligentRunnable and DynamicDataRunnable on background threads, and read
	 * on the main thread after their messages arrive.
	 */
	private HashMap<String, Object> mPapersHashMap=null;
	
	private final int DynamicDataSuccess = 0x444;
	private final int DynamicDataFailed = 0x333;
	
	private Handler DynamicDataHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case  DynamicDataSuccess:
				mMyDialog.dismiss();
				// The list is filtered before the adapter is built, so the pager only ever holds
				// the final page list.
				difAnalysisXiaoTiInfoList();
				mDisplayAnalysisAdapter = new DisplayAnalysisAdapter(mPaperXiaoTiInfoList, mPapersHashMap, DisplayAnalysisActivity.this);
				mViewPager.setAdapter(mDisplayAnalysisAdapter);
				// Keeps up to five pages on each side of the current one alive.
				mViewPager.setOffscreenPageLimit(5);
				mTextDisplaySetting.setEnabled(true);
				mCheckedTextCollect.setEnabled(true);
				mTextAnswers.setEnabled(true);
				mTextTime.setEnabled(true);
				// Pictures load for page 0 now and for page 1 after 100 ms; later pages are
				// handled by onPageSelected.
				mDisplayAnalysisAdapter.doRefreshPictrues(0);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mDisplayAnalysisAdapter.doRefreshPictrues(1);
					}
				}, 100);
				// Positioning comes after the adapter and counts are ready, because refreshUI
				// reads both.
				refreshLoadSuesessUI();
				if (mMySharedPreferences.getbooleanValue("Is_Shake_First",true)) {
					mHintDialog.setImageView(R.drawable.shake_to_share);
					mHintDialog.show();
					mMySharedPreferences.setbooleanValue("Is_Shake_First",false);
				}
				break;
			case  DynamicDataFailed:
				mMyDialog.dismiss();
				// On failure only the loader is closed; the buttons stay disabled and no pages
				// appear.
				Toast.makeText(DisplayAnalysisActivity.this, "失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Codes for mQuestionCollectHandler; the success message also carries the requested state in
	 * arg1.
	 */
	private final int CollectSucess = 1;
	private final int CollectFailed = 2;

	@SuppressLint("HandlerLeak")
	private Handler mQuestionCollectHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case  CollectSucess:
				// arg1 is the state that was requested, so 0 shows the cancelled text and any
				// other value shows the collected text.
				int IsFavor = msg.arg1;
				if(IsFavor==0){
					Toast.makeText(DisplayAnalysisActivity.this, getString(R.string.collect_cancel), Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(DisplayAnalysisActivity.this, getString(R.string.collect_sucess), Toast.LENGTH_SHORT).show();
				}
				break;
			case  CollectFailed:
				// Shown for a false server result or any exception in the request; the icon keeps
				// the state set in onClick.
				Toast.makeText(DisplayAnalysisActivity.this, getString(R.string.collect_failed), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
}
