/*
 * Lets the user pick one exam from a server list and saves that choice on the server and on the
 * device. onCreate binds the views, then wires listeners, shows a progress dialog and starts
 * GetAllExamsRunnable. The runnables never touch views. They post SUCCESS, FAILED, UPLOAD_SUCCESS
 * or UPLOAD_FAILED to mHandler, which dismisses the dialog and then refreshes the list or leaves
 * the screen. The list and currentIndex are shared by the runnables and the UI thread, and a
 * currentIndex of -1 means no row is selected.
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

import com.solvito.gaokao.ExamApplication;
import com.solvito.gaokao.R;
import com.solvito.gaokao.http.HttpDownload;
import com.solvito.gaokao.util.HttpUtil;
import com.solvito.gaokao.util.InfoManager;
import com.solvito.gaokao.util.IntentUtil;
import com.solvito.gaokao.util.MySharedPreferences;
import com.solvito.gaokao.util.Utils;
import com.solvito.gaokao.view.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectExamActivity extends BaseActivity {

	private ListView mLvExams;
	/**
	 * A value of -1 means no row is chosen, and the submit button refuses to upload while it
	 * holds. parser may overwrite it with the row of the server's current exam.
	 */
	private int currentIndex = -1;
	private LayoutInflater inflater;
	private ExamAdapter examAdapter;
	/**
	 * Each row is keyed by locationname, id and areaid. It must be assigned before the adapter is
	 * attached, because getCount calls list.size(). The handler replaces the whole list rather
	 * than editing it.
	 */
	private List<HashMap<String, String>> list = null;
	/**
	 * These are the message codes for mHandler. All four must stay distinct, because handleMessage
	 * picks its branch by comparing msg.what with each of them.
	 */
	public int SUCCESS = 0x11;
	public int FAILED = 0x22;
	private int UPLOAD_SUCCESS = 0x33;
	private int UPLOAD_FAILED = 0x44;
	private MyDialog mMyDialog;

	private Button mBtnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectexam);
		// initView must run first, because execute dereferences mBtnSubmit and mMyDialog, which
		// only initView assigns.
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
		
		
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This guards list.get(currentIndex) in UpLoadMyExamsRunnable, which would throw
				// on -1.
				if (currentIndex == -1) {
					Toast.makeText(getApplicationContext(), "请先选择一个考试",
							Toast.LENGTH_SHORT).show();
				} else {
					Utils.executeTask(new UpLoadMyExamsRunnable());
				}
			}
		});

		// An empty list makes the adapter report zero rows until the download result arrives.
		list = new ArrayList<HashMap<String, String>>();
		inflater = getLayoutInflater();
		examAdapter = new ExamAdapter();
		mLvExams.setAdapter(examAdapter);
		mLvExams.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the index is stored. The redraw moves the check icon, because getView
				// compares each position with currentIndex.
				currentIndex = position;// 按到那个
				examAdapter.notifyDataSetChanged();

			}
		});

		mMyDialog.setTextTip("正在获取所有考试");
		mMyDialog.show();
		// The dialog stays up until mHandler gets a result, since handleMessage dismisses it on
		// every message.
		Utils.executeTask(new GetAllExamsRunnable());
	}

	private void initView() {
		mBtnSubmit = (Button) findViewById(R.id.suggest_submit);
		mLvExams = (ListView) findViewById(R.id.lv_selectexam);
		mMyDialog = new MyDialog(this, R.style.dialog);
	}

	/**
	 * Rows are recycled through convertView, so getView sets both the text and the icon visibility
	 * on every call. If either were left unset, a row would show state left over from another row.
	 */
	private final class ExamAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row map, since this class reads list
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.view_select_examitem,
						null);
			}
			HashMap<String, String> hashMap = list.get(position);
			ImageView mIvIcon = (ImageView) convertView
					.findViewById(R.id.iv_select);
			TextView mTvSelect = (TextView) convertView
					.findViewById(R.id.tv_select);
			mTvSelect.setText(hashMap.get("locationname"));
			if (position == currentIndex) {
				mIvIcon.setVisibility(View.VISIBLE);
			} else {
				mIvIcon.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}

	/**
	 * Builds rows from GetAllExamsResult.List and, as a side effect, sets currentIndex to the row
	 * whose ID equals ExamId. For example, ExamId "7" with IDs "3", "7", "9" gives currentIndex 1.
	 * If no row matches, currentIndex keeps its earlier value. A JSONException stops the loop and
	 * returns the rows built so far. This runs on the worker thread.
	 */
	public List<HashMap<String, String>> parser(String content) {

		List<HashMap<String, String>> listCache = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject json = new JSONObject(content);
			JSONObject examsResult = json
					.getJSONObject("GetAllExamsResult");
			JSONArray jarr = examsResult.getJSONArray("List");
			String examid = examsResult.getString("ExamId");
			for (int i = 0; i < jarr.length(); i++) {
				JSONObject jsonObject = jarr.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("locationname", jsonObject.getString("LocationName"));
				map.put("id", jsonObject.getString("ID"));
				map.put("areaid", jsonObject.getString("AreaID"));
				// preselect the exam the server reports as the user's current one
				if (jsonObject.getString("ID").equals(examid)) {
					currentIndex = i;
				}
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
		 * The resource format receives 10 and the user ID, and the secure code is appended after
		 * formatting rather than passed as a format argument.
		 */
		private String getExerciseCountURL(String md5) {
			return String.format(
					getString(R.string.url_all_exams),
					10, InfoManager.getInstance()
							.getUserID())
					+ md5;
		}

		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("GetAllExams");
			String url = getExerciseCountURL(Md5);
			try {
				HttpDownload download = new HttpDownload(url);
				// Parse errors do not reach the catch below. They still send SUCCESS, with an
				// empty or partial list, which the handler swaps in on the UI thread.
				mHandler.sendMessage(mHandler.obtainMessage(SUCCESS, parser(download.getContent())));
			} catch (Exception e) {
				mHandler.sendEmptyMessage(FAILED);
				e.printStackTrace();
			}
		}
	}

	class UpLoadMyExamsRunnable implements Runnable {
		public UpLoadMyExamsRunnable() {

		}

		/**
		 * Reads list and currentIndex when the URL is built, so the upload uses the row selected
		 * at that moment. The format receives 10, the user ID and that row's id.
		 */
		private String getExerciseCountURL(String md5) {
			return String.format(getString(R.string.url_upload_exam),
					10, InfoManager.getInstance()
							.getUserID(), list.get(currentIndex).get("id"))
					+ md5;
		}

		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("EditUserExam");
			String url = getExerciseCountURL(Md5);
			String result = "";
			try {
				// The body is empty, because the query string carries every parameter.
				result = HttpUtil.postGetString(url, "", "UTF-8");
				JSONObject json = new JSONObject(result);
				JSONObject editResult = json
						.getJSONObject("EditUserExamResult");
				// Only an S of "1" counts as success. Any other value sends UPLOAD_FAILED, and so
				// does a missing S, because getString then throws.
				if(editResult.getString("S").equals("1")){
					
					// The preferences and the ExamApplication statics are written from the same
					// row, and SelectXzkdActivity reads ExamApplication.mLocationId. parseInt
					// throws on a non-numeric id or areaid, and the catch then sends UPLOAD_FAILED
					// after any earlier writes have already taken place.
					MySharedPreferences.getMySharedPreferences(SelectExamActivity.this).setbooleanValue("AreaS", true);
					MySharedPreferences.getMySharedPreferences(SelectExamActivity.this).setIntValue("LocationId", Integer.parseInt(list.get(currentIndex).get("id")));
					MySharedPreferences.getMySharedPreferences(SelectExamActivity.this).setIntValue("AreaId", Integer.parseInt(list.get(currentIndex).get("areaid")) );
					MySharedPreferences.getMySharedPreferences(SelectExamActivity.this).setValue("LocationName", list.get(currentIndex).get("locationname"));
					
					ExamApplication.mLocationId =  Integer.parseInt(list.get(currentIndex).get("id"));
					ExamApplication.mAreaId =  Integer.parseInt(list.get(currentIndex).get("areaid"));
					ExamApplication.mLocationName = list.get(currentIndex).get("locationname");
					
					
					mHandler.sendEmptyMessage(UPLOAD_SUCCESS);
				}else{
					MySharedPreferences.getMySharedPreferences(SelectExamActivity.this).getbooleanValue("AreaS",false);
					mHandler.sendEmptyMessage(UPLOAD_FAILED);
				}
			} catch (Exception e) {

				mHandler.sendEmptyMessage(UPLOAD_FAILED);
				e.printStackTrace();
			}
		}
	}

	/**
	 * The handler is created on the UI thread, so handleMessage runs there and may touch views. It
	 * dismisses the dialog before branching, even for upload results, where the submit path never
	 * showed it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mMyDialog.dismiss();
			if (msg.what == SUCCESS) {
				// Swapping the reference on the UI thread keeps getCount and getView in step with
				// the list the adapter was notified about.
				list = (List<HashMap<String, String>>) msg.obj;
				examAdapter.notifyDataSetChanged();
			} else if (msg.what == FAILED) {
				Toast.makeText(getApplicationContext(), "获取失败",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == UPLOAD_SUCCESS) {
				
				// A caller that passed a profile extra gets result code 100 back. Otherwise the
				// main activity starts and this one finishes.
				if(getIntent().hasExtra("profile")){
					setResult(100);
					finish();
					overridePendingTransition(R.anim.animation,
							R.anim.animation_right_out);
				}else{
					IntentUtil.startMainActivity(SelectExamActivity.this);
					finish();
				}
					
			} else if (msg.what == UPLOAD_FAILED) {
				Toast.makeText(getApplicationContext(), "提交失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Finishes first and then overrides the transition, so the exit uses the slide-out
		// animation.
		finish();
		overridePendingTransition(R.anim.animation,
				R.anim.animation_right_out);
	}
}
