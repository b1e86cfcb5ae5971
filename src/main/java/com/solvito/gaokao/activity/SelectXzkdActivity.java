/*
 * Lists the subjects for the location in ExamApplication.mLocationId and opens
 * SelectXzkdnextActivity for the tapped subject. GetAllExamsRunnable fetches and parses the list
 * on a worker and posts it to mHandler, which swaps it into the adapter on the UI thread. When the
 * opened screen returns result 100 for request 101, onActivityResult posts UPLOAD_SUCCESS. The
 * handler then either returns 100 to its own caller or starts the main activity.
 */
package com.solvito.gaokao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.gaokao.ExamApplication;
import com.solvito.gaokao.R;
import com.solvito.gaokao.http.HttpDownload;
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

public class SelectXzkdActivity extends BaseActivity {

	private ListView mLvExams;
	private int currentIndex = -1;
	private LayoutInflater inflater;
	private ExamAdapter examAdapter;
	/**
	 * Each row is keyed by subjectname, subjectid and num. The handler replaces the whole list and
	 * never edits it in place.
	 */
	private List<HashMap<String, String>> list = null;
	public int SUCCESS = 0x11;
	public int FAILED = 0x22;
	private int UPLOAD_SUCCESS = 0x33;
	private int UPLOAD_FAILED = 0x44;
	private MyDialog mMyDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectxzkd);
		// initView must run first, because execute uses mLvExams and mMyDialog.
		initView();
		execute();
	}

	private void execute() {
		
		TextView tvBack=(TextView) findViewById(R.id.text_back_top);
		tvBack.setClickable(true);
		tvBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackTopPressed();
			}
		});
		
		list = new ArrayList<HashMap<String, String>>();
		inflater = getLayoutInflater();
		examAdapter = new ExamAdapter();
		mLvExams.setAdapter(examAdapter);
		mLvExams.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				Intent intent = new Intent(SelectXzkdActivity.this,SelectXzkdnextActivity.class);
				// Reads the tapped row on the UI thread. parser stored subjectid as a string, so
				// it is passed on as a String extra.
				String name = list.get(position).get("subjectname");
				String id = list.get(position).get("subjectid");
				intent.putExtra("name", name);
				intent.putExtra("id", id);
				// The profile extra is forwarded only when this screen received one, so the flag
				// travels along the chain of screens.
				if (getIntent().hasExtra("profile"))
					intent.putExtra("profile", true);
				// Request code 101 is the code that onActivityResult checks.
				startActivityForResult(intent, 101);
				
				overridePendingTransition(R.anim.animation_right_in,
						R.anim.animation);
				
				
				currentIndex = position;// 按到那个
				examAdapter.notifyDataSetChanged();

			}
		});
		// When mLocationId is 0, no request is made, the dialog is never shown and the list stays
		// empty.
		if(ExamApplication.mLocationId==0){
			Toast.makeText(getApplicationContext(), "请先选择考试",
					Toast.LENGTH_SHORT).show();
		}else{
			mMyDialog.setTextTip("正在获取所有科目");
			mMyDialog.show();
			Utils.executeTask(new GetAllExamsRunnable());
		}
	}

	private void initView() {
		mLvExams = (ListView) findViewById(R.id.lv_selectexam);
		mMyDialog = new MyDialog(this, R.style.dialog);
	}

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
			// Both texts are set on every call, because a recycled row still shows the previous
			// row's values.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.view_select_xzkditem,
						null);
			}
			HashMap<String, String> hashMap = list.get(position);
			TextView tvName = (TextView) convertView
					.findViewById(R.id.xzkd_name);
			tvName.setText(hashMap.get("subjectname"));
			TextView tvNumber = (TextView) convertView
					.findViewById(R.id.xzkd_number);
			// num is the string form of the server's integer. For example, Num 3 puts "3" between
			// the two literal parts.
			tvNumber.setText("已选择"+hashMap.get("num")+"个选作考点");
			return convertView;
		}

	}

	/**
	 * Builds rows from GetExamSubjectsResult.List. SubjectId and Num are read with getInt and
	 * turned into strings, so a non-numeric value throws a JSONException. That ends the loop and
	 * returns only the rows before it.
	 */
	public List<HashMap<String, String>> parser(String content) {

		List<HashMap<String, String>> listCache = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject json = new JSONObject(content);
			JSONObject subjectsResult = json
					.getJSONObject("GetExamSubjectsResult");
			JSONArray jarr = subjectsResult.getJSONArray("List");
			for (int i = 0; i < jarr.length(); i++) {
				JSONObject jsonObject = jarr.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("subjectname", jsonObject.getString("SubjectName"));
				map.put("subjectid", jsonObject.getInt("SubjectId")+"");
				map.put("num", jsonObject.getInt("Num")+"");
				
				listCache.add(map);		
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return listCache;
	}

	class GetAllExamsRunnable implements Runnable {
		public GetAllExamsRunnable() {

		}

		/**
		 * Formats the resource with 10, the user ID and mLocationId, read when the URL is built,
		 * then appends the secure code.
		 */
		private String getExerciseCountURL(String md5) {
			return String.format(
					getString(R.string.url_all_examssubject),
					10, InfoManager.getInstance()
							.getUserID(),ExamApplication.mLocationId)
					+ md5;
		}

		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("GetExamSubjects");
			String url = getExerciseCountURL(Md5);
			try {
				HttpDownload download = new HttpDownload(url);
				// A parse failure still sends SUCCESS, with an empty or partial list, which the
				// handler swaps in on the UI thread. Only download or other uncaught errors send FAILED.
				mHandler.sendMessage(mHandler.obtainMessage(SUCCESS, parser(download.getContent())));
			} catch (Exception e) {
				mHandler.sendEmptyMessage(FAILED);
				e.printStackTrace();
			}
		}
	}


	/**
	 * Dismisses the dialog on every message before branching. UPLOAD_SUCCESS comes from
	 * onActivityResult here, not from a network call.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mMyDialog.dismiss();
			if (msg.what == SUCCESS) {
				list = (List<HashMap<String, String>>) msg.obj;
				examAdapter.notifyDataSetChanged();
			} else if (msg.what == FAILED) {
				Toast.makeText(getApplicationContext(), "获取失败",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == UPLOAD_SUCCESS) {
				
				// With the profile extra, result 100 goes back to the caller. Otherwise the main
				// activity starts and this screen finishes.
				if(getIntent().hasExtra("profile")){
					setResult(100);
					finish();
					overridePendingTransition(R.anim.animation,
							R.anim.animation_right_out);
				}else{
					IntentUtil.startMainActivity(SelectXzkdActivity.this);
					finish();
				}
					
			} else if (msg.what == UPLOAD_FAILED) {
				Toast.makeText(getApplicationContext(), "提交失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	// A saved choice of optional points closes this screen too, as an upload here would.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101 && resultCode == 100)
			mHandler.sendEmptyMessage(UPLOAD_SUCCESS);
	}

	@Override
	public void onBackPressed() {
		// Finishing and then overriding the transition gives the back key the same slide-out exit
		// as the other screens.
		finish();
		overridePendingTransition(R.anim.animation,
				R.anim.animation_right_out);
	}
}
