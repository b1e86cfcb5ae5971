/*
 * Shows one app notice in detail and lets the user delete it. The AppNotice passed in the
 * launching intent under "msg" supplies the ID. On create, a TotalNotifyMesssge task fetches the
 * full notice, fills the appNotice field and renders the title, time and HTML body on the UI
 * thread. Delete runs TotalNotify behind a modal dialog and on success finishes with RESULT_OK,
 * while back navigation finishes with result code 111; failures dismiss the dialog and show a
 * toast through showFailure.
 */
package com.solvito.gaokao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.gaokao.R;
import com.solvito.gaokao.db.ExamORM;
import com.solvito.gaokao.http.HttpDownload;
import com.solvito.gaokao.info.AppNotice;
import com.solvito.gaokao.util.ActivityLogoutUtils;
import com.solvito.gaokao.util.Utils;
import com.solvito.gaokao.view.MyDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 
 * @ClassName: NotificationInfoActivity
 * @Description 通知页面
 *
 */
public class NotificationInfoActivity extends Activity implements View.OnClickListener {
	private int RESULT_DELETE = 34;

	private AppNotice notice;
	private CheckedTextView mCheckedLeft, mCheckedTitleBar;
	private TextView mTvDelete;
	private WebView webView;
	/**
	 * Filled from the server response by the fetch task and read afterwards on the UI thread; it
	 * is separate from notice, which only provides the ID for requests.
	 */
	final AppNotice appNotice = new AppNotice();
	private MyDialog mMyDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifyinfo);
		findViewById();
		initView();
		// The dialog must exist before any task starts, since both the delete path and showFailure
		// dismiss it.
		mMyDialog = new MyDialog(this, R.style.dialog);
		mMyDialog.setTextTip(getString(R.string.delete_data));

		Intent intent = getIntent();
		// Precondition: the launching intent must carry an AppNotice under "msg", and every
		// request URL below reads notice.ID, so this has to be set before the fetch task starts.
		notice = (AppNotice) intent.getExtras().get("msg");
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(0xFFFFFFFF);
		webView.setVerticalScrollBarEnabled(false);
		webView.setVerticalFadingEdgeEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// Fetching starts without showing the dialog; the notice body simply appears once it has
		// loaded.
		Utils.executeTask(new TotalNotifyMesssge());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityLogoutUtils.getInstance().remove(this);
	}


	private void findViewById() {
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mCheckedTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mTvDelete = (TextView) findViewById(R.id.notify_delete);
		mCheckedTitleBar.setText("通知");
	}

	/**
	 * 初始化View
	 * 
	 * @Title: initView
	 */
	public void initView() {
		mCheckedLeft.setOnClickListener(this);
		mTvDelete.setVisibility(View.VISIBLE);
		mTvDelete.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		case R.id.notify_delete:
			mMyDialog.show();
			Utils.executeTask(new TotalNotify());
			break;

		default:
			break;
		}
	}

	public void onBackTopPressed() {
		MobclickAgent.onEvent(this, "BackTop");
		// Result code 111 marks a plain back navigation, distinct from the RESULT_OK returned
		// after a successful delete or read update.
		setResult(111);
		finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}

	@Override
	public void onBackPressed() {
		MobclickAgent.onEvent(this, "BackEvent");
		setResult(111);
		finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}

	/**
	 * Hides the loading dialog, if it shows, and tells the user what failed, on the UI thread.
	 */
	private void showFailure(final String tip) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mMyDialog.dismiss();
				Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
			}
		});
	}

	class TotalNotify implements Runnable {
		public TotalNotify() {
		}

		public void run() {
			String Md5 = Utils.buildSecureCode("DelAppNoticeById");
			String URL = getDeleteUrl(Md5);
			try {
				HttpDownload downloader = new HttpDownload(URL);
				// The response must hold an object under "DelAppNoticeByIdResult" whose "S" field
				// is "1" on success; any other value, a missing key or a network error all end in
				// showFailure.
				JSONObject object = new JSONObject(downloader.getContent());
				object = object.getJSONObject("DelAppNoticeByIdResult");
				String result = object.getString("S");
				if ("1".equals(result)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mMyDialog.dismiss();
							// Passing back getIntent() gives the caller its own extras, including
							// the deleted notice, together with RESULT_OK.
							setResult(RESULT_OK, getIntent());
							finish();
							overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
						}
					});
				} else {
					showFailure("删除失败");
				}

			} catch (Exception e) {
				e.printStackTrace();
				showFailure("删除失败");
			}
		}

		private String getDeleteUrl(String Md5) {
			// The user ID comes from the last user stored in ExamORM and is read when the request
			// is built; the notice ID comes from the launching intent.
			int UserID = ExamORM.getInstance(NotificationInfoActivity.this).queryLastUser().userId;
			String URL = String.format(getString(R.string.url_delsingle_download), UserID, 10, notice.ID);
			URL += Md5;
			return URL;
		}

	}

	/**
	 * 获取详细通知信息
	 * 
	 * @ClassName: TotalNotifyMesssge
	 * @Description 获取详细通知信息
	 *
	 */
	class TotalNotifyMesssge implements Runnable {
		public TotalNotifyMesssge() {
		}

		public void run() {
			String Md5 = Utils.buildSecureCode("GetAppNotice");
			String URL = getNoticeUrl(Md5);
			try {

				HttpDownload downloader = new HttpDownload(URL);
				JSONObject object = new JSONObject(downloader.getContent());
				// Same response shape as the delete call: a wrapper under "GetAppNoticeResult"
				// with "S" as the status and the notice itself under "Entity".
				object = object.getJSONObject("GetAppNoticeResult");
				String result = object.getString("S");
				
				if ("1".equals(result)) {
					JSONObject message = object.getJSONObject("Entity");
					// Every field is read with a strict getter, so one missing key throws
					// JSONException, the whole fetch is reported as failed, and appNotice is left
					// partly filled.
					appNotice.CreateTime = message.getString("CreateTimeFormat");
					appNotice.ID = message.getInt("ID");
					appNotice.SubjectId = message.getInt("SubjectId");
					appNotice.SubjectParentId = message.getInt("SubjectParentId");
					appNotice.WapUrl = message.getString("WapUrl");
					appNotice.Message = message.getString("Message");
					appNotice.MsgName = message.getString("MsgName");
							
							// Views are updated only through runOnUiThread, since this task is
							// handed to Utils.executeTask and may run off the UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									((TextView) findViewById(R.id.msgname)).setText(appNotice.MsgName);
									((TextView) findViewById(R.id.createtime)).setText(appNotice.CreateTime);
									// The HTML body is loaded as data with empty base and history
									// URLs, in the UTF-8 encoding also set as the WebView default.
									webView.loadDataWithBaseURL("", appNotice.Message, "text/html", "UTF-8", "");
								}
							});
						
				} else {
					showFailure("获取失败");
				}

			} catch (Exception e) {
				e.printStackTrace();
				showFailure("获取失败");
			}
		}

		private String getNoticeUrl(String Md5) {
			// Only the notice ID is formatted into url_notice_download; the secure code is
			// appended afterwards.
			String URL = String.format(getString(R.string.url_notice_download), notice.ID);
			URL += Md5;
			return URL;
		}
	}

	// 更新已读
	class TotalNotifyRead implements Runnable {
		public TotalNotifyRead() {
		}

		/**
		 * On status "1" it finishes with RESULT_OK like a delete; errors are only printed, with no
		 * dialog or toast, so the screen stays open.
		 */
		public void run() {
			String Md5 = Utils.buildSecureCode("UpdateAppNoticeById");
			String URL = getReadUrl(Md5);
			try {
				HttpDownload downloader = new HttpDownload(URL);
				JSONObject object = new JSONObject(downloader.getContent());
				object = object.getJSONObject("UpdateAppNoticeById");
				String result = object.getString("S");
				if ("1".equals(result)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setResult(RESULT_OK, getIntent());
							finish();
							overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private String getReadUrl(String Md5) {
			int UserID = ExamORM.getInstance(NotificationInfoActivity.this).queryLastUser().userId;
			String URL = String.format(getString(R.string.url_updateread_download), UserID, 10, notice.ID);
			URL += Md5;
			return URL;
		}

	}
	
}
