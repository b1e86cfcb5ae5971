/*
 * Hosts the main screen: a content fragment plus a left sliding menu that lists exams. onCreate
 * installs the content fragment, restores the last account and preference flags, and starts a
 * background pay-status check. It also registers a connectivity receiver and marks the screen as
 * live in shared preferences; onDestroy undoes the receiver and the live mark. When the menu picks
 * an exam, switchContent shows any cached article list at once and refetches it on a worker. Both
 * paths post parsed lists to mHandler, which refreshes the content fragment on the UI thread.
 */
package com.solvito.gaokao.activity;

import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.solvito.gaokao.R;
import com.solvito.gaokao.db.ExamORM;
import com.solvito.gaokao.fragment.SlidingMenuContentFragment;
import com.solvito.gaokao.fragment.SlidingMenuExamListFragment;
import com.solvito.gaokao.http.HttpDownload;
import com.solvito.gaokao.http.NetWorkReceiver;
import com.solvito.gaokao.info.AccountInfo;
import com.solvito.gaokao.info.SlidingMenuContentInfo;
import com.solvito.gaokao.info.SlidingMenuEaxmListInfo;
import com.solvito.gaokao.json.SlidingMenuContentInfoPare;
import com.solvito.gaokao.util.ActivityLogoutUtils;
import com.solvito.gaokao.util.ConfigExam;
import com.solvito.gaokao.util.InfoManager;
import com.solvito.gaokao.util.MockBitmapManager;
import com.solvito.gaokao.util.MySharedPreferences;
import com.solvito.gaokao.util.Utils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class MainActivity extends SlidingFragmentActivity {
	private SlidingMenuContentFragment mSlidingMenuContetFragment;
	private ExamORM mExamORM;
	/**
	 * Time of the last back press that showed the exit hint; 0 means none yet.
	 */
	private long mExitTime = 0;
	private  SlidingMenu sm;
	private NetWorkReceiver mNetWorkReceiver ;
	private IntentFilter mIntentFilter;
	/**
	 * Guards initLeftSlidingMenu so the menu is built on the first onStart only, not on every
	 * return to the foreground.
	 */
	private  boolean isFirst = false;
	private final int SUCESS = 0x111;
	private final int FAILED = 0x222;
	/**
	 * Created on the UI thread, so handleMessage runs there and may touch the fragment even when
	 * worker runnables send the message. FAILED messages match no case and cause no action.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case SUCESS:
				mSlidingMenuContetFragment.refreshMenuContent((List)msg.obj);
				// 首次登录时自动展开侧边菜单
				if (ConfigExam.LoginFirst) {
					MySharedPreferences.getMySharedPreferences(MainActivity.this)
							.setbooleanValue("LoginFirst", false);
					ConfigExam.LoginFirst = false;
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							showMenu();
						}
					}, 500);
				}
				break;
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.slidingmenu_content);
		// Must run before anything that can post to mHandler or reach onResume, since both use
		// mSlidingMenuContetFragment.
		initContentSlidingMenu();
		initMember();
		MonitorVision();
		MonitorPay();
		initNetWorkReceiver();
		initMainLiveState();
		ActivityLogoutUtils.getInstance().putActivity(MainActivity.this);
		PushManager.startWork(getApplicationContext(),
                PushConstants.LOGIN_TYPE_API_KEY, 
                Utils.getMetaValue(MainActivity.this, "api_key"));
	}
	@Override
	protected void onStart(){
		super.onStart();
		if(!isFirst) {
			initLeftSlidingMenu();
			isFirst = true;
		}
	}
	protected void onDestroy(){
		super.onDestroy();
		// Setting the mark from initMainLiveState back to an empty string records that the main
		// screen is gone.
		MySharedPreferences.getMySharedPreferences(MainActivity.this).setValue("isMainLive", "");
		ActivityLogoutUtils.getInstance().remove(MainActivity.this);
		// Pairs with the registerReceiver call in initNetWorkReceiver, made from onCreate.
		unregisterReceiver(mNetWorkReceiver);
		MockBitmapManager.mockBitampManager = null;
	}
	private void initMainLiveState(){
		MySharedPreferences.getMySharedPreferences(MainActivity.this).setValue("isMainLive", "live");
	}
	private void initNetWorkReceiver(){
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mNetWorkReceiver = new NetWorkReceiver();
		registerReceiver(mNetWorkReceiver, mIntentFilter);
	}
	private void MonitorVision(){
		Utils.MonitorVision(MainActivity.this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key toggles the sliding menu, but the event still goes on to the default
			// handling.
			toggle();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		mSlidingMenuContetFragment.resetMode();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private void initLeftSlidingMenu(){
		// customize the SlidingMenu
		sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT); 
		sm.setBehindOffsetRes(R.dimen.yj_margin_seven); 
		setBehindContentView(R.layout.left_fram);
		sm.setSlidingEnabled(true);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setShadowWidthRes(R.dimen.yj_margin_one);
		sm.setShadowDrawable(R.drawable.shadow); 	
		sm.setBackgroundColor(Color.parseColor("#333333"));
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.left_frame, new SlidingMenuExamListFragment())
				.commit();
	}
	private void initContentSlidingMenu(){
		mSlidingMenuContetFragment = new SlidingMenuContentFragment();
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.content_frame,
				mSlidingMenuContetFragment)
		.commit();
		getSlidingMenu().showContent();
	}
	
	private void initMember() {
	    mExamORM = ExamORM.getInstance(MainActivity.this);
	    AccountInfo accountInfo = mExamORM.queryLastUser(); 
	    // Without a stored user, the activity keeps running and only asks for a fresh login by
	    // toast.
	    if(accountInfo!=null){
	    	InfoManager.getInstance().setAccountInfo(accountInfo);
	    }else{
	    	Toast.makeText(getApplicationContext(), "请退出后然后重新登录", Toast.LENGTH_SHORT).show();
	    }
	   	ConfigExam.bNightMode =   MySharedPreferences.getMySharedPreferences(MainActivity.this).getbooleanValue("NightMode", false);
	   	// LoginFirst defaults to true, so a user with no saved flag gets the menu opened once by
	   	// the handler.
	   	ConfigExam.LoginFirst =   MySharedPreferences.getMySharedPreferences(MainActivity.this).getbooleanValue("LoginFirst", true);	
		
	}
	public void switchContent(SlidingMenuEaxmListInfo slidingMenuEaxmListInfo) {
		mSlidingMenuContetFragment.setExamTitle(slidingMenuEaxmListInfo.getExamName());
		InfoManager.getInstance().setSubjectID(slidingMenuEaxmListInfo.getSubjectID());
	    InfoManager.getInstance().setSubjectType(slidingMenuEaxmListInfo.getSubjectType());
	    // The 50 ms delay closes the menu after the title and subject have been updated.
	    new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getSlidingMenu().showContent();
			}
		}, 50);
	    // The cache key is the subject ID twice, e.g. "7:7" for subject 7. This matches the key
	    // ContentTypeRunnable writes, because it is built with the same ID for both fields.
	    String content = MySharedPreferences.getMySharedPreferences(MainActivity.this).getValue(slidingMenuEaxmListInfo.getSubjectID()+":"+slidingMenuEaxmListInfo.getSubjectID(), "");
	    if(!"".equals(content)){
	    	SlidingMenuContentInfoPare slidingMenuContentInfoPare = new SlidingMenuContentInfoPare();
	    	List<SlidingMenuContentInfo> listMockInfoList = (List<SlidingMenuContentInfo>)slidingMenuContentInfoPare.parser(content, slidingMenuEaxmListInfo.getSubjectID()).get("slidingMenuEaxmList");
	    	Message msg = new Message();
	    	// A cached entry that parses to no items ends the method here, so the fresh fetch
	    	// below is not started.
	    	if(null == listMockInfoList || listMockInfoList.size() == 0){
	    		msg.what = FAILED;
	    		mHandler.sendMessage(msg);
	    		return;
	    	}
	    	msg.what = SUCESS;
			msg.obj = listMockInfoList;
			mHandler.sendMessage(msg);
	    }
	    // Runs when nothing was cached or the cache parsed to items, refreshing the list after the
	    // cached one was shown.
	    Utils.executeTask(new ContentTypeRunnable(slidingMenuEaxmListInfo.getSubjectID(),slidingMenuEaxmListInfo.getSubjectID()));
	}

	@Override
	public void onBackPressed() {
		// Example: a press at 10000 ms shows the hint. Another at 11500 ms is within 2000 ms and
		// finishes, while one at 12500 ms shows the hint again and restarts the window.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}
	protected void onStop(){
		super.onStop();
	}
	class ContentTypeRunnable implements Runnable{
		int ExamTypeID;
	    int SubjectID;
		public ContentTypeRunnable( int ExamTypeID,int SubjectID){
			this.ExamTypeID=ExamTypeID;
			this.SubjectID = SubjectID;
		}
		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("GetArticleList");
			String url =    getExamListInfoListURL(Md5);
			try {
				HttpDownload downloader = new HttpDownload(url);
				SlidingMenuContentInfoPare slidingMenuContentInfoPare = new SlidingMenuContentInfoPare();
				// The raw response is cached before parsing, so even a reply that parses to
				// nothing replaces the cached entry.
				MySharedPreferences.getMySharedPreferences(MainActivity.this).setValue(SubjectID+":"+ExamTypeID, downloader.getContent());
				List<SlidingMenuContentInfo> listMockInfoList = (List<SlidingMenuContentInfo>)slidingMenuContentInfoPare.parser(downloader.getContent(), SubjectID).get("slidingMenuEaxmList");
				Message msg = new Message();
				if(null == listMockInfoList || listMockInfoList.size() == 0){
					msg.what = FAILED;
					mHandler.sendMessage(msg);
					return;
				}
				msg.what = SUCESS;
				msg.obj = listMockInfoList;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		private String getExamListInfoListURL(String md5) {
			// Fills the URL template with ExamTypeID and appends the request code from
			// buildSecureCode.
			return String.format(getString(R.string.url_slidingmenu_content),ExamTypeID)+md5;
		}
	}
	private void  MonitorPay(){
		Utils.executeTask(new  PayRunnable());
	}
	
	class PayRunnable implements Runnable {
		@Override
		public void run() {
		
			String Md5 = Utils.buildSecureCode("GetUserPay");
			String Url = getPayUrl(Md5);
			try {
				HttpDownload httpDownload = new HttpDownload(Url);
				JSONObject jSONObject = new JSONObject(httpDownload.getContent()).getJSONObject("GetUserPayResult");
				String S = jSONObject.optString("S");
				// Only a result with S equal to "1" can set bIsPay false, and only when IsPay is
				// not 1. Any other S value or any exception leaves the user treated as paid.
				if("1".equals(S)){
					int IsPay = jSONObject.getInt("IsPay");
					if(IsPay == 1){
						ConfigExam.bIsPay = true;
					}else{
						ConfigExam.bIsPay = false;
					}
				}else{
					ConfigExam.bIsPay = true;
				}
			} catch (Exception e) {
				ConfigExam.bIsPay = true;
			}
		}
		private String  getPayUrl(String md5) {
			// Fills the pay URL template with 10 and the current user ID, then appends the
			// GetUserPay request code.
			String url =  String.format(getString(R.string.url_pay),10,InfoManager.getInstance().getUserID())+md5;
			return url;
		}
	}
}
