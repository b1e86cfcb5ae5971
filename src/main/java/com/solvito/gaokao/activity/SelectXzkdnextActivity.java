/*
 * Lets the user pick exam sites for the subject id passed in the intent, then submit the
 * selection. execute() wires the listeners, puts an empty list behind ExamAdapter, shows the
 * dialog and hands GetAllExamsRunnable to Utils.executeTask. That runnable downloads and parses
 * the sites and posts them to mHandler, which replaces list and refreshes the adapter. Tapping an
 * item flips that row's IsOrOptional flag between "0" and "1" in place, and the submit button
 * joins the ExamSiteIds of rows marked "1" into a JSON body that UpLoadMyExamsRunnable posts, with
 * the outcome returned through mHandler.
 */
package com.solvito.gaokao.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.gaokao.R;
import com.solvito.gaokao.http.HttpDownload;
import com.solvito.gaokao.util.HttpUtil;
import com.solvito.gaokao.util.InfoManager;
import com.solvito.gaokao.util.IntentUtil;
import com.solvito.gaokao.util.Utils;
import com.solvito.gaokao.view.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的考点
 */
public class SelectXzkdnextActivity extends BaseActivity {

	/**
	 * Shown before the fetch and dismissed at the top of handleMessage for every message code,
	 * upload results included.
	 */
	private MyDialog mMyDialog;
	private Button mBtnSubmit;
	private ListView mLvExams;
	private LayoutInflater inflater;
	private ExamAdapter examAdapter;
	/**
	 * Rows keyed by the names parser() fills. The adapter, item listener and submit button all
	 * read this one field, so reassigning it in the handler is what makes the next refresh show
	 * the downloaded rows.
	 */
	private List<HashMap<String, String>> list = null;
	private String subjectid;
	private TextView mTvTitle;
	/**
	 * Message codes shared by the runnables and mHandler; the handler tells results apart only by
	 * these values, so all four must stay distinct.
	 */
	public int SUCCESS = 17;
	public int FAILED = 34;
	private int UPLOAD_SUCCESS = 51;
	private int UPLOAD_FAILED = 68;
	
	/**
	 * Built as an activity field, so it is bound to the looper of the thread that creates the
	 * activity, and the list swap and adapter refresh happen on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mMyDialog.dismiss();
			if (msg.what == SUCCESS) {
				list = (List<HashMap<String, String>>) msg.obj;
				examAdapter.notifyDataSetChanged();
			} else if (msg.what == FAILED) {
				Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
			}else if(msg.what==UPLOAD_SUCCESS){
				// A "profile" extra means the caller expects a result: it gets code 100 and a
				// slide-out; without it the main screen is started instead.
				if(getIntent().hasExtra("profile")){
					setResult(100);
					finish();
					overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
				}else{
					IntentUtil.startMainActivity(SelectXzkdnextActivity.this);
					finish();
				}
			}else if(msg.what==UPLOAD_FAILED){
				Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectxzkdnext);
		initView();
		execute();
	}

	/**
	 * initView must already have run, since this uses mTvTitle, mBtnSubmit, mLvExams and
	 * mMyDialog.
	 */
	private void execute() {
		mTvTitle.setText(getIntent().getStringExtra("name"));
		subjectid = getIntent().getStringExtra("id");
		TextView tvBack = (TextView) findViewById(R.id.text_back_top);

		tvBack.setClickable(true);
		tvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SelectXzkdnextActivity.this.onBackTopPressed();
			}
		});
		// 提交按钮
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 遍历list，找出IsOrOptional为1的记录--ExamSiteId

				if (list.size() != 0) {
					String result = "";
					// Guards the trim below: with no match result stays "", and cutting its last
					// character would throw.
					boolean anyChosen = false;
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).get("IsOrOptional").equals("1")) {
							result += list.get(i).get("ExamSiteId") + ",";
							anyChosen = true;
						}
					}
					// 如果没有选择任何考点
					if (!anyChosen) {
						Toast.makeText(getApplicationContext(), "没有选择任何考点", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					// 有选择的考点
					result = result.substring(0, result.length() - 1);
					// The loop left a trailing comma that was just removed. For example, chosen
					// ids 5 and 9 build "5,9,", become "5,9", and are sent as
					// {"userSiteIds":"5,9"}.
					result = "{\"userSiteIds\":\"" + result + "\"}";
					Utils.executeTask(new UpLoadMyExamsRunnable(result));
				} else {
					Toast.makeText(getApplicationContext(), "没有任何考点", Toast.LENGTH_SHORT).show();
				}

			}
		});

		// Set before the adapter is attached so getCount sees an empty list, not null, until the
		// download arrives.
		list = new ArrayList<HashMap<String, String>>();
		inflater = getLayoutInflater();
		examAdapter = new ExamAdapter();
		mLvExams.setAdapter(examAdapter);
		mLvExams.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击之后，切换该考点的选中状态并刷新列表
				HashMap<String, String> hashMap = list.get(position);
				// Any value other than "0" counts as selected and is flipped back to "0".
				if (hashMap.get("IsOrOptional").equals("0")) {
					hashMap.put("IsOrOptional", "1");
				} else {
					hashMap.put("IsOrOptional", "0");
				}
				examAdapter.notifyDataSetChanged();
			}
		});
		mMyDialog.setTextTip("正在获取所有考试");
		mMyDialog.show();
		// Started only after list, adapter and dialog are ready, because the reply touches all
		// three.
		Utils.executeTask(new GetAllExamsRunnable());

	}

	private void initView() {
		mBtnSubmit = (Button) findViewById(R.id.suggest_submit);
		mLvExams = (ListView) findViewById(R.id.lv_selectexam);
		mMyDialog = new MyDialog(this, R.style.dialog);
		mTvTitle = (TextView) findViewById(R.id.title_bar);
	}

	class GetAllExamsRunnable implements Runnable {

		public GetAllExamsRunnable() {
		}

		@Override
		public void run() {
			// The secure code is appended after the URL template has been filled with subject id
			// and user id.
			String Md5 = Utils.buildSecureCode("GetExamSites");
			String url = getExerciseCountURL(Md5);
			try {

				HttpDownload download = new HttpDownload(url);
				// The worker sends the new rows with SUCCESS, and the handler swaps them in on the UI
				// thread before the adapter refresh.
				mHandler.sendMessage(mHandler.obtainMessage(SUCCESS, parser(download.getContent())));
			} catch (Exception e) {
				mHandler.sendEmptyMessage(FAILED);
				e.printStackTrace();
			}

		}

		private String getExerciseCountURL(String md5) {
			return String.format(
					getString(R.string.url_all_examssite), subjectid,
					InfoManager.getInstance().getUserID())
					+ md5;
		}

	}

	/**
	 * Numeric fields are stored as strings, so the "0"/"1" comparisons elsewhere work. A missing
	 * key or wrong type stops the loop, and the rows parsed so far are returned; the result is
	 * never null.
	 */
	public List<HashMap<String, String>> parser(String content) {

		List<HashMap<String, String>> listCache = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject json = new JSONObject(content);
			JSONArray jarr = json.getJSONObject("GK_GetExamSitesResult")
					.getJSONArray("List");
			for (int i = 0; i < jarr.length(); i++) {
				JSONObject jsonObject = jarr.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("ExamSiteName", jsonObject.getString("ExamSiteName"));
				map.put("ExamParentId",
						jsonObject.getInt("ExamParentId") + "");
				map.put("ExamFrequency",
						jsonObject.getInt("ExamFrequency") + "");
				map.put("ExamSiteId", jsonObject.getInt("ExamSiteId") + "");
				map.put("IsOrOptional", jsonObject.getInt("IsOrOptional") + "");
				listCache.add(map);
			}
			return listCache;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listCache;
	}

	/**
	 * Reads the outer list field on each call, so it follows whichever list the handler last
	 * assigned.
	 */
	private final class ExamAdapter extends BaseAdapter {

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
			// Recycled rows are reused, which is why text and icon visibility are both set on
			// every call.
			if (null == convertView)
				convertView = inflater.inflate(
						R.layout.view_select_xzkdnextitem, null);

			HashMap<String, String> hashMap = list.get(position);
			ImageView mIvIcon = (ImageView) convertView
					.findViewById(R.id.iv_select);
			TextView mTvSelect = (TextView) convertView
					.findViewById(R.id.tv_select);
			mTvSelect.setText(hashMap.get("ExamSiteName"));
			if (hashMap.get("IsOrOptional").equals("1")) {
				mIvIcon.setVisibility(View.VISIBLE);
			} else {
				mIvIcon.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

	}

	class UpLoadMyExamsRunnable implements Runnable {
		private String result = "";

		public UpLoadMyExamsRunnable(String result) {
			this.result = result;
		}

		@Override
		public void run() {
			// Only a GK_EditUserSiteOptionalResult.S of "1" counts as success. Any other status, a
			// network error or bad JSON sends UPLOAD_FAILED.
			String Md5 = Utils.buildSecureCode("GK_EditUserSiteOptional");
			String url = getExerciseCountURL(Md5);
			try {

				String postGetString = HttpUtil.postGetString(url, result,
						"UTF-8");
				JSONObject json = new JSONObject(postGetString);
				String status = json.getJSONObject("GK_EditUserSiteOptionalResult").getString("S");
				if(status.equals("1")){
					mHandler.sendEmptyMessage(UPLOAD_SUCCESS);
				}else{
					mHandler.sendEmptyMessage(UPLOAD_FAILED);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(UPLOAD_FAILED);
				e.printStackTrace();
			}
		}

		private String getExerciseCountURL(String md5) {
			return String.format(getString(R.string.url_upload_examkd),
					subjectid, InfoManager.getInstance().getUserID())
					+ md5;
		}

	}
	
	/**
	 * Closes with the same slide animation used when returning to a profile caller.
	 */
	@Override
	public void onBackPressed() {

		finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);

	}

}
