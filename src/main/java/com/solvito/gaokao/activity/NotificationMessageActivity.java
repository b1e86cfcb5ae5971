/*
 * Shows the last stored user's app notices in a list, loaded from a web service, and lets the user
 * open one or clear them all. onCreate either sends a user with no "Flag" extra and no stored
 * login to the login screen, or builds the views and, when online, starts a TotalNotify task that
 * parses the notice JSON and appends it to the shared list on the UI thread. That list backs the
 * adapter, the detail screen's results and the unread count on back, and every change to it is
 * followed by notifyDataSetChanged. Clearing goes through the CancelDialog confirmation and then a
 * TotalNotifyDelAll task.
 */
package com.solvito.gaokao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.gaokao.R;
import com.solvito.gaokao.db.ExamORM;
import com.solvito.gaokao.http.HttpDownload;
import com.solvito.gaokao.info.AppNotice;
import com.solvito.gaokao.util.ActivityLogoutUtils;
import com.solvito.gaokao.util.MySharedPreferences;
import com.solvito.gaokao.util.Utils;
import com.solvito.gaokao.view.MyDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationMessageActivity extends Activity implements
		View.OnClickListener {

	private ListView listView;
	private LayoutInflater inflater = null;
	private AppAdapter adapter = null;
	private List<AppNotice> list = null;
	/**
	 * Request code for the detail screen; onActivityResult acts only on results that carry it.
	 */
	protected int TO_INFO = 17;
	/**
	 * Position of the last opened notice, -1 until a row is clicked; a result code of 111 marks
	 * the notice at this position as read.
	 */
	private int startId = -1;
	/**
	 * Non-null when the caller passed a "Flag" extra, which skips the login check in onCreate and
	 * makes onBackPressed return the unread count.
	 */
	private Object mFlag;
	/**
	 * Loading dialog shared by the activity and both tasks; its tip text is reset before each task
	 * starts.
	 */
	private MyDialog mMyDialog;

	private CheckedTextView mCheckedLeft, mCheckedTitleBar;
	private CancelDialog mCancelDialog;
	private TextView mTvDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(this, "Notification");
		// A non-null value here also means the caller expects a result from onBackPressed.
		mFlag = getIntent().getExtras().get("Flag");
		// An empty "isLogin" value means no user is signed in, so only a caller without "Flag" is
		// sent to login and this screen finishes before any view is built.
		if (mFlag == null
				&& "".equals(MySharedPreferences.getMySharedPreferences(this)
						.getValue("isLogin", ""))) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.activity_notify);
			// Must run before initView, which attaches listeners to the fields assigned here.
			findViewById();
			initView();
			mMyDialog = new MyDialog(this, R.style.dialog);
			mMyDialog.setTextTip(getString(R.string.delete_data));
			mCancelDialog = new CancelDialog(NotificationMessageActivity.this);
			mCancelDialog.setCancelable(false);
			// The list and adapter are created before setAdapter so that getCount never sees a
			// null list.
			list = new ArrayList<AppNotice>();
			inflater = getLayoutInflater();
			adapter = new AppAdapter();

			this.listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(NotificationMessageActivity.this,
							NotificationInfoActivity.class);
					Bundle bundle = new Bundle();
					// The detail screen gets the clicked notice itself, serialized, under "msg".
					bundle.putSerializable("msg", list.get(position));
					intent.putExtras(bundle);
					// Remembered so that a 111 result can find this row again.
					startId = position;
					startActivityForResult(intent,TO_INFO);
					overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
				}
			});

			// Offline, no request is made and the empty view shows a no-network message instead.
			if (!Utils.isNetConnected(this)) {
				Toast.makeText(this, R.string.no_net_work_message,
						Toast.LENGTH_SHORT).show();
				findViewById(R.id.ll_emptynotify).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.tv_notify)).setText("无网络连接");

			} else {
				// The tip is set after show, replacing the delete text given at construction.
				mMyDialog.show();
				mMyDialog.setTextTip(getResources().getString(
						R.string.tip_areaexam_loading));
				Utils.executeTask(new TotalNotify());
			}
		}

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
		listView = (ListView) this.findViewById(R.id.lv_list);
		mTvDelete = (TextView) findViewById(R.id.notify_delete);
		mCheckedTitleBar.setText("通知");
	}

	public void initView() {
		mCheckedLeft.setOnClickListener(this);
		mTvDelete.setVisibility(View.VISIBLE);
		mTvDelete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackPressed();
			break;
		case R.id.notify_delete:
			// An empty list needs no server call, so only a toast is shown.
			if (list.size() == 0) {
				Toast.makeText(getApplicationContext(), "没有任何通知",
						Toast.LENGTH_SHORT).show();
			} else {
				mCancelDialog.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// A caller that passed "Flag" gets RESULT_OK with the unread count. Otherwise the login
		// screen or, when "isMainLive" is empty, the main screen is started, and if neither
		// applies nothing is started.
		if (mFlag != null) {
			MobclickAgent.onEvent(this, "BackEvent");
			Intent intent = getIntent();
			// Counts unread notices (IsRead == 0) and returns the count as "number".
			int count = 0;
			for(int i=0;i<list.size();i++){
				if(list.get(i).IsRead==0){
					count++;
				}
			}
			intent.putExtra("number", count);
			setResult(RESULT_OK, intent);
		} else if ("".equals(MySharedPreferences.getMySharedPreferences(this)
				.getValue("isLogin", ""))) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
		} else if ("".equals(MySharedPreferences.getMySharedPreferences(this)
				.getValue("isMainLive", ""))) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), MainActivity.class);
			startActivity(intent);
		}
		// Runs on every branch, so this screen always closes on back.
		finish();
		overridePendingTransition(R.anim.animation,
				R.anim.animation_right_out);
	}

	/**
	 * Builds one row per notice from the shared list, showing its name and an unread marker.
	 */
	private class AppAdapter extends BaseAdapter {

		/**
		 * One holder field is reused and is reassigned on every getView call.
		 */
		ViewHolder holder = null;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppNotice app = list.get(position);
			// Only new rows are inflated and tagged with their holder; recycled rows reuse the
			// tagged views.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.view_notify, null);
				holder = new ViewHolder();
				holder.iv_Icon = ((ImageView) convertView
						.findViewById(R.id.iv_icon));
				holder.tv_Title = ((TextView) convertView
						.findViewById(R.id.tv_app));
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			holder.tv_Title.setText(app.MsgName);
			// IsRead 0 means unread, so the marker is shown; INVISIBLE keeps the row layout the
			// same for read notices.
			if (app.IsRead == 0) {
				holder.iv_Icon.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.tv_notify)).setText("无任何通知");
			} else {
				holder.iv_Icon.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}

	class ViewHolder {

		public TextView tv_Title;
		public ImageView iv_Icon;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TO_INFO && resultCode == Activity.RESULT_OK) {
			// get returns Object, so remove(Object) is the overload called here, not removal by
			// index.
			list.remove(data.getExtras().get("msg"));
			// The empty view is toggled after the removal so that it reflects the new size.
			if(list.size()==0){
				findViewById(R.id.ll_emptynotify).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.tv_notify)).setText("无任何通知");
			}else{
				findViewById(R.id.ll_emptynotify).setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}else if(requestCode == TO_INFO && resultCode==111){
			// A 111 result only marks the notice as read and leaves it in the list.
			list.get(startId).IsRead = 1;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Confirmation for clearing all notices; the positive button starts the server delete and the
	 * negative button only closes the dialog.
	 */
	class CancelDialog extends Dialog implements View.OnClickListener {
		Activity content;
		TextView tvNegative;
		TextView tvPositive;

		public CancelDialog(Activity context) {
			super(context, R.style.upgrade_dialog);
			// The Android window feature must be requested before setContentView, so this order is
			// required.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.view_cancel_dialog);
			TextView tvTitle = (TextView) findViewById(R.id.text_title);
			tvTitle.setText("确定要清空消息？");
			getWindow().setLayout(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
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
			switch (v.getId()) {
			case R.id.btn_negative:
				mCancelDialog.dismiss();
				break;
			case R.id.btn_positive:
				// The loading dialog is shown and the confirmation closed before the task starts;
				// the task dismisses the loading dialog on every outcome.
				mMyDialog.show();
				mMyDialog.setTextTip(NotificationMessageActivity.this.getResources().getString(
						R.string.delete_data));
				mCancelDialog.dismiss();
				Utils.executeTask(new TotalNotifyDelAll());
				break;
			}
		}
	}

	/**
	 * Fetches the notice list over HTTP and posts the parsed notices and the empty-view state back
	 * to the UI thread.
	 */
	class TotalNotify implements Runnable {
		public TotalNotify() {
		}

		@Override
		public void run() {
			// Builds the secure code for this call's name; it is appended to the request URL.
			String Md5 = Utils.buildSecureCode("GetAppNoticeListGK");
			String URL = getNoticeListUrl(Md5);

			try {
				HttpDownload downloader = new HttpDownload(URL);
				JSONArray jarr = new JSONObject(downloader.getContent())
										.getJSONObject("GetAppNoticeListGKResult")
										.getJSONArray("EntityList");
				// A missing or mistyped field throws. The catch below then only dismisses the
				// loading dialog. The notices are gathered here and handed to the list on the UI
				// thread, where the adapter reads it.
				final List<AppNotice> loaded = new ArrayList<AppNotice>();
				for(int i=0;i<jarr.length();i++){
					JSONObject jobj = jarr.getJSONObject(i);
					AppNotice app = new AppNotice();
					app.ID = jobj.getInt("ID");
					app.IsRead = jobj.getInt("IsRead");
					app.MsgName = jobj.getString("MsgName");
					loaded.add(app);
				}
				
				NotificationMessageActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mMyDialog.dismiss();
						list.addAll(loaded);
						// The empty view is toggled only after the new notices have been added.
						if(list.size()==0){
							findViewById(R.id.ll_emptynotify).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.tv_notify)).setText("无任何通知");
						}else{
							findViewById(R.id.ll_emptynotify).setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				// On any failure only the loading dialog is closed, and the list stays as it was.
				NotificationMessageActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mMyDialog.dismiss();
					}
				});
			}
		}

		/**
		 * Formats the notice-list URL resource with the last stored user's id and the number 10,
		 * then appends the secure code.
		 */
		private String getNoticeListUrl(String md5) {
			int UserID = ExamORM.getInstance(NotificationMessageActivity.this)
					.queryLastUser().userId;
			return String.format(
					getString(R.string.url_noticelist_download), UserID,
					10) + md5;
		}
	}

	/**
	 * Asks the server to delete all of the user's notices and clears the local list only when the
	 * server confirms.
	 */
	class TotalNotifyDelAll implements Runnable {
		public TotalNotifyDelAll() {
		}

		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("DelAllAppNoticeGK");
			String URL = getDeleteAllUrl(Md5);

			try {
				HttpDownload downloader = new HttpDownload(URL);
				String result = new JSONObject(downloader.getContent())
										.getJSONObject("DelAllAppNoticeGKResult")
										.getString("S");
				// Only an "S" value of "1" counts as success; any other value, or an exception,
				// leaves the list unchanged and shows a failure toast.
				if ("1".equals(result)) {
					NotificationMessageActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mMyDialog.dismiss();
							// Cleared only after the server confirms, so the screen matches the
							// server state.
							list.clear();
							adapter.notifyDataSetChanged();
							if(list.size()==0){
								findViewById(R.id.ll_emptynotify).setVisibility(View.VISIBLE);
								((TextView) findViewById(R.id.tv_notify)).setText("无任何通知");
							}else{
								findViewById(R.id.ll_emptynotify).setVisibility(View.GONE);
							}
							overridePendingTransition(R.anim.animation,
									R.anim.animation_right_out);
						}
					});
				} else {
					NotificationMessageActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mMyDialog.dismiss();
							Toast.makeText(getApplicationContext(), "删除失败",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (Exception e) {
				NotificationMessageActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mMyDialog.dismiss();
						Toast.makeText(getApplicationContext(), "删除失败",
								Toast.LENGTH_SHORT).show();
					}
				});
				e.printStackTrace();
			}
		}

		/**
		 * Same URL pattern as the list request, with the delete-all URL resource, the user id, 10
		 * and the appended secure code.
		 */
		private String getDeleteAllUrl(String md5) {
			int UserID = ExamORM.getInstance(NotificationMessageActivity.this)
					.queryLastUser().userId;
			return String.format(
					getString(R.string.url_delall_download), UserID,
					10) + md5;
		}
	}

}
