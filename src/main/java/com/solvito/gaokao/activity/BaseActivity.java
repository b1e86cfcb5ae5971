/*
 * Base for the app's activities: it warns with a toast when there is no network at creation and
 * reports page resume and pause to Umeng analytics. Two exit paths, the title-bar back button and
 * the system back key, log different events but finish with the same slide-out animation.
 */
package com.solvito.gaokao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.solvito.gaokao.R;
import com.solvito.gaokao.util.Utils;
import com.umeng.analytics.MobclickAgent;

/** 
 * 文件名：BaseActivity.java
 * 功能:Activity 基类，提示无网络、返回动画及友盟统计的页面统计
 */
public class BaseActivity extends Activity{	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Utils.isNetConnected(this)) {
			Toast.makeText(this, R.string.no_net_work_message, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Subclasses wire their title-bar back buttons here; it differs from onBackPressed only in the
	 * event name it logs.
	 */
	public void onBackTopPressed() {
		//友盟统计-计算返回按钮点击次数
		MobclickAgent.onEvent(this, "BackTop");
		
		finish();
		// Called right after finish so that the custom exit animation replaces the default
		// transition.
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}
	
	@Override
	public void onBackPressed() {
		//友盟统计-计算返回按钮点击次数
		MobclickAgent.onEvent(this, "BackEvent");
		
		finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume so that the time spent on each page can be measured.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
