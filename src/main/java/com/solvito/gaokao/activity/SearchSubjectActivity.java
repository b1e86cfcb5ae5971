/*
 * Searches the questions of the current subject by keyword and opens a chosen one in the analysis
 * screen. A search runs SearchRunnable on the pool. It builds the query address, parses the reply
 * into row data and a parallel list of question ids, and posts both to mHandler. The handler
 * replaces the adapter's rows and mQuestionIdList together on the main thread, so a row's position
 * always indexes its own id. The paper cache is cleared on every resume, before a result can be
 * opened again.
 */
package com.solvito.gaokao.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.gaokao.R;
import com.solvito.gaokao.adapter.SearchAdapter;
import com.solvito.gaokao.http.HttpDownload;
import com.solvito.gaokao.info.SearchSubjectInfo;
import com.solvito.gaokao.util.InfoManager;
import com.solvito.gaokao.util.IntentUtil;
import com.solvito.gaokao.util.Utils;
import com.solvito.gaokao.view.MyDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 题目搜索: questions of the current subject found by a keyword. A found question opens in the
 * analysis screen as ExamType 13.
 */
public class SearchSubjectActivity extends BaseActivity implements View.OnClickListener {

    private CheckedTextView mCheckedLeft;
    private CheckedTextView mTitleBar;
    private EditText mEditSearch;
    private Button mBtnSearch;
    private TextView mTextEmptyTip;
    private ListView mListView;
    private MyDialog mMyDialog;

    private SearchAdapter mSearchAdapter;
    /** QuestionId of each row, in the order of the adapter's list. */
    private List<Integer> mQuestionIdList = new ArrayList<Integer>();

    private final int Sucess = 0x111;
    private final int Failed = 0x112;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_subject);
        mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
        mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
        mEditSearch = (EditText) findViewById(R.id.et_search);
        mBtnSearch = (Button) findViewById(R.id.btn_search);
        mTextEmptyTip = (TextView) findViewById(R.id.text_empty_tip);
        mListView = (ListView) findViewById(R.id.lv_list);

        mCheckedLeft.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        mTitleBar.setText(getString(R.string.search_subject_title));
        mMyDialog = new MyDialog(this, R.style.dialog);
        mMyDialog.setTextTip(getString(R.string.tip_searching));

        // The adapter starts with an empty list; setSearchInfoList fills it after each successful
        // search.
        mSearchAdapter = new SearchAdapter(new ArrayList<SearchSubjectInfo>(), this);
        mListView.setAdapter(mSearchAdapter);
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The bundle pairs the tapped row's id with ExamType 13 and ParseMark
                // "SearchQuestionResult"; the subject id is passed as a string.
                bundle.putString("SubjectID", InfoManager.getInstance().getSubjectID() + "");
                bundle.putInt("QuestionID", mQuestionIdList.get(position));
                bundle.putInt("ExamType", 13);
                bundle.putString("ParseMark", "SearchQuestionResult");
                bundle.putString("DisplayTitle", getString(R.string.search_subject_title));
                IntentUtil.startDisplayAnalysisActivity(SearchSubjectActivity.this, bundle);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analysis screen reuses any paper map left behind, so it is cleared before a result
        // is opened again.
        Utils.ClearPapersCache();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.checked_left:
            onBackTopPressed();
            break;
        case R.id.btn_search:
            String strKey = mEditSearch.getText().toString().trim();
            // A blank keyword is refused with a toast, and no request is made.
            if (strKey.equals("")) {
                Toast.makeText(this, R.string.search_subject_empty, Toast.LENGTH_SHORT).show();
                break;
            }
            // The searching dialog stays up until mHandler dismisses it, whatever the result.
            mMyDialog.show();
            Utils.executeTask(new SearchRunnable(strKey));
            break;
        default:
            break;
        }
    }

    /**
     * The reply is {"SearchSubjectResult":{"S":"1","QuestionEntityList":[{"QuestionId",
     * "QuestionTypeId","QuestionTitle","QuestionContent","PaperName","OrderNumber"}]}}.
     */
    class SearchRunnable implements Runnable {
        String Key;

        public SearchRunnable(String key) {
            Key = key;
        }

        @Override
        public void run() {
            try {
                // URLEncoder uses form encoding, where a space becomes "+", so "+" is replaced
                // with "%20": "log x" is sent as "log%20x". A "+" typed by the user is already
                // "%2B" and is left alone.
                String url = String.format(getString(R.string.url_search_subject),
                        InfoManager.getInstance().getSubjectID(),
                        InfoManager.getInstance().getUserID(),
                        URLEncoder.encode(Key, "UTF-8").replace("+", "%20"))
                        + Utils.buildSecureCode("SearchSubject");
                HttpDownload httpdoc = new HttpDownload(url);
                JSONObject jsonObject = new JSONObject(httpdoc.getContent())
                        .getJSONObject("SearchSubjectResult");
                // Any S other than "1" falls through to Failed; a reply without
                // SearchSubjectResult throws and ends there too.
                if ("1".equals(jsonObject.optString("S"))) {
                    JSONArray jsonArray = jsonObject.getJSONArray("QuestionEntityList");
                    List<SearchSubjectInfo> infoList = new ArrayList<SearchSubjectInfo>();
                    List<Integer> idList = new ArrayList<Integer>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        SearchSubjectInfo info = new SearchSubjectInfo();
                        // optInt and optString give 0 and "" for missing fields, so a row is still
                        // built.
                        info.setQuestionTypeId(item.optInt("QuestionTypeId"));
                        info.setQuestionTitle(item.optString("QuestionTitle"));
                        info.setQuestionContent(item.optString("QuestionContent"));
                        info.setPaperName(item.optString("PaperName"));
                        info.setOrderNumber(item.optInt("OrderNumber"));
                        infoList.add(info);
                        // QuestionId is read with getInt, so a single row without it throws and
                        // the whole search ends as Failed.
                        idList.add(item.getInt("QuestionId"));
                    }
                    Message msg = new Message();
                    msg.what = Sucess;
                    // Rows and ids travel in one message so they are swapped at the same moment.
                    msg.obj = new Object[] { infoList, idList };
                    mHandler.sendMessage(msg);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached on any exception or on an S other than "1"; the list on screen is left
            // unchanged.
            mHandler.sendEmptyMessage(Failed);
        }
    }

    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mMyDialog.dismiss();
            switch (msg.what) {
            case Sucess:
                Object[] result = (Object[]) msg.obj;
                List<SearchSubjectInfo> infoList = (List<SearchSubjectInfo>) result[0];
                mQuestionIdList = (List<Integer>) result[1];
                mSearchAdapter.setSearchInfoList(infoList);
                // The empty tip shows only when a search succeeded with zero rows; a failure only
                // shows a toast.
                mTextEmptyTip.setVisibility(infoList.size() == 0 ? View.VISIBLE : View.GONE);
                break;
            case Failed:
                Toast.makeText(SearchSubjectActivity.this, R.string.search_subject_failed,
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    };
}
