/*
 * Lets the user pick exam ranges per province and save them to the server. onCreate binds the
 * views first. Then execute wires the listeners, attaches an adapter over an empty list and starts
 * GetAllExamsRunnable, whose parsed rows reach the UI through mHandler. Each row is a map holding
 * Imitate, Rel, Province and ProvinceID, and the row checkboxes toggle those map values. The
 * submit button serializes every map into one JSON body, which UpLoadMyExamsRunnable posts. On
 * upload success, mHandler returns result 100 when the "profile" extra is present and otherwise
 * opens the main screen.
 */
package com.solvito.gaokao.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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

public class SelectCtfwActivity extends BaseActivity {
    private LayoutInflater inflater;
    private ListView mLvExams;
    /**
     * Row index chosen by a tap or by matching the "areaId" extra; -1 means no row has been
     * chosen.
     */
    private int currentIndex = -1;
    // 确定
    private Button mBtnSubmit = null;
    /** 对话框 */
    private MyDialog mMyDialog;
    private ExamAdapter examAdapter;
    /**
     * Stays null until execute assigns an empty list, and is replaced whole by the parsed list on
     * SUCCESS. The adapter and the submit button read the maps in it directly.
     */
    private List<HashMap<String, String>> list = null;
    /**
     * Result codes sent by the runnables. handleMessage compares msg.what against these four
     * distinct values.
     */
    public int SUCCESS = 16+1;												// 获取成功
    public int FAILED = 32+2;												// 获取失败
    private int UPLOAD_SUCCESS = 48+3;													// 提交成功
    private int UPLOAD_FAILED = 64+4;													// 提交失败
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed before any branch runs, whatever the code.
            mMyDialog.dismiss();
            if (msg.what == SUCCESS) {
                list = (List<HashMap<String, String>>) msg.obj;
                // A missing areaId extra defaults to 0, which skips the search. Otherwise its
                // decimal text is compared with each row's "areaid" value, so 44 is matched
                // against "44", and the first match wins.
                int areaId = getIntent().getIntExtra("areaId", 0);
                if (areaId != 0) {
                    for (int i = 0; i < list.size(); i++) {
                        String rowAreaId = list.get(i).get("areaid");
                        if ((areaId + "").equals(rowAreaId)) {
                            currentIndex = i;
                            break;
                        }
                    }
                }
                examAdapter.notifyDataSetChanged();

            } else if (msg.what == FAILED) {
                Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
            } else if (msg.what == UPLOAD_SUCCESS) {
                // When opened from the profile screen, it returns result code 100 with the same
                // slide-out animation as Back. Otherwise it goes on to the main screen.
                if (getIntent().hasExtra("profile")) {
                    setResult(100);
                    finish();
                    overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
                } else {
                    IntentUtil.startMainActivity(SelectCtfwActivity.this);
                    finish();

                }
            } else if (msg.what == UPLOAD_FAILED) {
                Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectctfw);
        initView();
        execute();
    }

    /**
     * Must run after initView, because it uses mBtnSubmit, mLvExams and mMyDialog. It sets list
     * before attaching the adapter, so getCount starts at 0 instead of reading null.
     */
    private void execute() {
        TextView tvBack = (TextView) findViewById(R.id.text_back_top);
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

                // At least one row must exist, and anyChosen turns true when any row has Rel "1" or
                // Imitate "2".
                if (list.size() != 0) {
                    boolean anyChosen = false;
                    String result = "";
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).get("Rel").equals("1")||list.get(i).get("Imitate").equals("2")) {
                            anyChosen = true;
                        }
                        // Each row is written as ProvinceID|Rel|Imitate followed by a comma.
                        result = result + list.get(i).get("ProvinceID") + "|" + list.get(i).get("Rel") + "|" + list.get(i).get("Imitate")
                                + ",";
                    }
                    if (anyChosen) {
                        // Drops the last comma and wraps the text. For example, rows (11, Rel 1,
                        // Imitate 0) and (12, Rel 0, Imitate 2) give "11|1|0,12|0|2," and then
                        // {"ExamRanges":"11|1|0,12|0|2"}. Every row is sent, whether chosen or
                        // not.
                        result = result.substring(0, result.length() - 1);
                        result = "{\"ExamRanges\":\"" + result + "\"}";

                        Utils.executeTask(new UpLoadMyExamsRunnable(result));

                    } else {
                        Toast.makeText(getApplicationContext(), "没有选择任何考试范围", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "没有任何考试范围", Toast.LENGTH_SHORT).show();
                }

            }
        });
        list = new ArrayList<HashMap<String, String>>();
        inflater = getLayoutInflater();
        examAdapter = new ExamAdapter();
        mLvExams.setAdapter(examAdapter);
        mLvExams.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentIndex = position;
                examAdapter.notifyDataSetChanged();
            }
        });
        // The dialog is shown before the fetch starts and is dismissed by mHandler on SUCCESS or
        // FAILED.
        mMyDialog.setTextTip("正在获取所有出题范围");
        mMyDialog.show();
        Utils.executeTask(new GetAllExamsRunnable());

    }

    private void initView() {
        mBtnSubmit = (Button) findViewById(R.id.suggest_submit);
        mLvExams = (ListView) findViewById(R.id.lv_selectexam);
        mMyDialog = new MyDialog(SelectCtfwActivity.this, R.style.dialog);
    }

    /**
     * Expects {"GK_GetExamRangResult":{"List":[...]}} with four string fields per item. On a
     * JSONException it returns the rows parsed before the error, which is an empty list if the
     * outer objects are missing. Both exits return listCache, never null.
     */
    public List<HashMap<String, String>> parser(String content) {
        List<HashMap<String, String>> listCache = new ArrayList<HashMap<String, String>>();
        try {
            JSONObject jsonObj = new JSONObject(content);
            JSONObject jsonResult = jsonObj.getJSONObject("GK_GetExamRangResult");
            JSONArray jarr = jsonResult.getJSONArray("List");
            for (int i = 0; i < jarr.length(); i++) {
                JSONObject jsonObject = jarr.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Imitate", jsonObject.getString("Imitate"));
                map.put("Rel", jsonObject.getString("Rel"));
                map.put("Province", jsonObject.getString("Province"));
                map.put("ProvinceID", jsonObject.getString("ProvinceID"));
                listCache.add(map);
            }
            return listCache;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listCache;

    }

    /**
     * Back closes the screen with the same slide-out animation used when returning to the profile
     * screen.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.animation, R.anim.animation_right_out);

    }

    /**
     * Binds each map in list to one row. getItem and getItemId both return the position itself,
     * not the map.
     */
    private final class ExamAdapter extends BaseAdapter {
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
            // A row is inflated only when no recycled view is offered. The holder kept in the
            // view's tag avoids repeated findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.view_select_ctfwitem, null);
                holder.tv_select = (TextView) convertView.findViewById(R.id.tv_select);
                holder.cb_Rel = (CheckBox) convertView.findViewById(R.id.cb_rel);
                holder.cb_imitate = (CheckBox) convertView.findViewById(R.id.cb_imitate);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final HashMap<String, String> hashMap = list.get(position);
            holder.tv_select.setText(hashMap.get("Province"));

            // Checkbox state is rebuilt from the map on every bind. Imitate "2" and Rel "1" mean
            // checked and any other value means unchecked, so a recycled row shows its new row's
            // values.
            if (hashMap.get("Imitate").equals("2"))
                holder.cb_imitate.setChecked(true);
            else
                holder.cb_imitate.setChecked(false);

            if (hashMap.get("Rel").equals("1"))
                holder.cb_Rel.setChecked(true);
            else
                holder.cb_Rel.setChecked(false);

            // The listener closes over this row's map, so a click flips Imitate between "2" and
            // "0" in the data itself. notifyDataSetChanged then redraws the rows from the maps,
            // and the submit button reads those same values.
            holder.cb_imitate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (hashMap.get("Imitate").equals("2")) {
                        hashMap.put("Imitate","0");
                        holder.cb_imitate.setChecked(false);
                    } else {
                        hashMap.put("Imitate","2");
                        holder.cb_imitate.setChecked(true);
                    }
                    notifyDataSetChanged();
                }
            });
            // Rel toggles the same way, between "1" and "0".
            holder.cb_Rel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (hashMap.get("Rel").equals("1")) {
                        hashMap.put("Rel","0");
                        holder.cb_Rel.setChecked(false);
                    } else {
                        hashMap.put("Rel","1");
                        holder.cb_Rel.setChecked(true);
                    }
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }

    class ViewHolder {
        TextView tv_select;
        CheckBox cb_Rel, cb_imitate;
    }

    /**
     * Downloads the full exam-range list for the current user. It sends the parsed rows as
     * SUCCESS, or FAILED if the download throws.
     */
    class GetAllExamsRunnable implements Runnable {
        private String getExerciseCountURL(String md5) {
            // The format string is given the number 10 and the user ID from InfoManager, and the
            // code from Utils.buildSecureCode is appended after it.
            return String.format(getString(R.string.url_all_examsrang), 10, InfoManager.getInstance().getUserID()) + md5;
        }

        @Override
        public void run() {
            String Md5 = Utils.buildSecureCode("GK_GetExamRang");
            String url = getExerciseCountURL(Md5);
            try {
                HttpDownload download = new HttpDownload(url);
                // A parse failure yields an empty list and still sends SUCCESS, so the screen
                // shows no rows. The handler swaps the list in on the UI thread.
                mHandler.sendMessage(mHandler.obtainMessage(SUCCESS, parser(download.getContent())));
            } catch (Exception e) {
                mHandler.sendEmptyMessage(FAILED);
                e.printStackTrace();
            }

        }

    }

    /**
     * Posts the serialized selection as a UTF-8 body. Only an "S" of "1" inside
     * GK_EditExamRangeResult counts as success; any other value, a missing key or an exception
     * sends UPLOAD_FAILED.
     */
    class UpLoadMyExamsRunnable implements Runnable {
        private String result;

        public UpLoadMyExamsRunnable(String result) {
            this.result = result;
        }

        private String getExerciseCountURL(String md5) {
            return String.format(getString(R.string.url_upload_examrange), 10, InfoManager.getInstance().getUserID()) + md5;
        }

        @Override
        public void run() {
            // The code is built from the string GK_EditExamRange, which matches the
            // GK_EditExamRangeResult key read from the reply. The fetch uses GK_GetExamRang in the
            // same way.
            String Md5 = Utils.buildSecureCode("GK_EditExamRange");
            String url = getExerciseCountURL(Md5);
            try {
                String postGetString = HttpUtil.postGetString(url, result, "UTF-8");
                JSONObject jsonObject = new JSONObject(postGetString).getJSONObject("GK_EditExamRangeResult");
                if(jsonObject.getString("S").equals("1")){
                    mHandler.sendEmptyMessage(UPLOAD_SUCCESS);
                }else{
                    mHandler.sendEmptyMessage(UPLOAD_FAILED);
                }
            } catch (Exception e) {
                mHandler.sendEmptyMessage(UPLOAD_FAILED);
                e.printStackTrace();
            }

        }

    }
}
