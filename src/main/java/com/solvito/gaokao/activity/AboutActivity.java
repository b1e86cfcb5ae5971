/*
 * Shows the about page's contact texts and a QQ group number that is first read from shared
 * preferences and then refreshed from the server. QQGroupRunnable fetches the feedback-contact
 * JSON and, when its response code is "1", sends the QQ value to mHandler. mHandler runs on the
 * main thread, saves the value under "QQ_Group" and writes it into mTextQQ. The saved value is
 * therefore what the next visit shows before its own request finishes.
 */
package com.solvito.gaokao.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.solvito.gaokao.R;
import com.solvito.gaokao.http.HttpDownload;
import com.solvito.gaokao.util.ConfigExam;
import com.solvito.gaokao.util.MySharedPreferences;
import com.solvito.gaokao.util.Utils;

import org.json.JSONObject;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private CheckedTextView mCheckedLeft;
	private CheckedTextView mTitleBar;
	private TextView mTextQQ;
	/**
	 * Message code that QQGroupRunnable sends and mHandler matches on.
	 */
	private final int Sucess = 0x111;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ConfigExam.bNightMode) {
			setContentView(R.layout.activity_about_night);
		} else {
			setContentView(R.layout.activity_about);
		}

		// Views must be looked up before initView uses them, and the background request starts
		// last, after mTextQQ exists for the handler to update.
		findViewById();
		initView();
		initData();
	}

    private void findViewById() {
        mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
        mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
        mTextQQ = (TextView) findViewById(R.id.text_QQ);
    }

    private void initView() {
    	mCheckedLeft.setOnClickListener(this);
    	mTitleBar.setText(getText(R.string.user_about));
    	TextView tvPhone = (TextView) findViewById(R.id.text_phone_number);
		tvPhone.setText(Html.fromHtml(getResources().getString(R.string.about_tel)));
		TextView tvNetPage = (TextView) findViewById(R.id.text_netpage);
		tvNetPage.setText(Html.fromHtml(getResources().getString(R.string.about_netpage)));
		TextView tvWeibo = (TextView) findViewById(R.id.text_weibo);
		tvWeibo.setText(Html.fromHtml(getResources().getString(R.string.about_weibo)));
		// An empty default means nothing has been cached yet, so the label keeps its layout text
		// until the server answers.
		String strQQGroup = MySharedPreferences.getMySharedPreferences(this).getValue("QQ_Group", "");
		if (!strQQGroup.equals("")) {
			mTextQQ.setText("QQ交流群：" + strQQGroup);
		}
    }

	private void initData() {
		Utils.executeTask(new QQGroupRunnable());
	}

    /**
     * Starts whichever app handles ACTION_VIEW for the fixed address; startActivity throws
     * ActivityNotFoundException if no app can handle it.
     */
    public void openNetPage(View view) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse("http://www.exam-site.example");
		intent.setData(content_url);
		startActivity(intent);
	}

	public void openWeibo(View view) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse("http://weibo.com/exampleaccount");
		intent.setData(content_url);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;

		default:
			break;
		}
	}

	class QQGroupRunnable implements Runnable {


		public QQGroupRunnable() {
		}

		@Override
		public void run() {
			// The secure code is built from the same "GetArticleList" string used by the other
			// requests and is appended to the end of the URL.
			String Md5 = Utils.buildSecureCode("GetArticleList");
			String Url = getQQURL(Md5);
			HttpDownload httpdoc;
			// Any failure, whether network, unreadable JSON or a missing
			// "GetFeedBackContactResult", is only printed, so the cached number stays on screen.
			try {
				httpdoc = new HttpDownload(Url);
				JSONObject jsonObj = new JSONObject(httpdoc.getContent());
				JSONObject jsonObject = jsonObj.getJSONObject("GetFeedBackContactResult");
				String strRespCode = jsonObject.optString("S");
				// Only an "S" of exactly "1" counts as success; optString returns "" for a missing
				// "QQ", so an empty number would then be saved and shown.
				if (strRespCode.equals("1")) {
					Message msg = new Message();
					msg.what = Sucess;
					msg.obj = jsonObject.optString("QQ");
					mHandler.sendMessage(msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private String getQQURL(String md5) {

			// The template's placeholder receives 10, and the secure code is concatenated directly
			// after the formatted URL.
			String Url = String.format(getString(R.string.url_feed_backcontact), 10);
			return Url + md5;
		}

	}

	/**
	 * Created on the main thread with the activity, so handleMessage runs where views may be
	 * touched; the value is persisted before display so initView can show it next time.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Sucess:
				String strQQ = msg.obj.toString();
				MySharedPreferences.getMySharedPreferences(AboutActivity.this).setValue("QQ_Group", strQQ);
				mTextQQ.setText("QQ交流群：" + strQQ);
				break;
			default:
				break;
			}
		}
	};

}
