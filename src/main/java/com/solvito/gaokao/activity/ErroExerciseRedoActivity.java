/*
 * Lists the user's wrongly answered questions for the current subject so they can be redone, using
 * the same cache-then-refresh scheme. A cached server response, keyed by user and subject, is
 * shown first; ErrorRunnable then downloads the list, caches it and posts the fresh result to
 * mHandler. Loading starts in onResume rather than onCreate, so the list is fetched again each
 * time the screen returns to the foreground. bOnCreate limits the cached display to the first
 * resume. A "tag" extra in the launching intent swaps the back icon for a home icon.
 */
package com.solvito.gaokao.activity;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvito.gaokao.R;
import com.solvito.gaokao.adapter.ErrorRedoTreeViewAdapter;
import com.solvito.gaokao.http.HttpDownload;
import com.solvito.gaokao.info.NoteTreeElementInfo;
import com.solvito.gaokao.json.NoteTopicParser;
import com.solvito.gaokao.util.ConfigExam;
import com.solvito.gaokao.util.InfoManager;
import com.solvito.gaokao.util.MySharedPreferences;
import com.solvito.gaokao.util.Utils;
import com.solvito.gaokao.view.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Desc:错题重做界面
 */
public class ErroExerciseRedoActivity extends BaseActivity implements View.OnClickListener {
    private List<NoteTreeElementInfo> mList;
    private ErrorRedoTreeViewAdapter mTreeViewAdapter;

    private LinearLayout mRootLL;
    private TextView mViewDivider;
    private RelativeLayout mTitleLL;


    private CheckedTextView mTitleBar;
    private CheckedTextView mCheckLeft;
    private ListView mListView;
    private String value = "";
    /**
     * True from initView until the first cached display; it keeps later resumes from replacing the
     * current list with older cached text.
     */
    private boolean bOnCreate;

    private MySharedPreferences mMySharedPreferences;
    private MyDialog mMyDialog;
    private final int SUECESS = 0x111;
    private final int FAILED = 0x222;

    private ImageView mIvLoading;
    private AnimationDrawable background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only binds views and builds the dialog here; theming and loading are left to onResume,
        // which always follows onCreate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_topic);
        findViewById();
        initView();
        initPopupView();
    }

    private void initPopupView() {
        mMyDialog = new MyDialog(this, R.style.dialog, true);
        mMyDialog.setTextTip(getString(R.string.tip_areaexam_loading));
    }

    /**
     * @Desc:初始化控件
     */
    private void findViewById() {
        mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
        mListView = (ListView) findViewById(R.id.detail_list);
        mCheckLeft = (CheckedTextView) findViewById(R.id.checked_left);
        // Only the presence of the "tag" key matters, not its value; setMode repeats this choice
        // with the day or night variant of each icon.
        if (getIntent().getExtras().containsKey("tag")) {
            Drawable drawable = getResources().getDrawable(R.drawable.selector_bar_home);
            mCheckLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        mRootLL = (LinearLayout) findViewById(R.id.container_root);
        mViewDivider = (TextView) findViewById(R.id.view_divider);
        mTitleLL = (RelativeLayout) findViewById(R.id.title_layout);
        mIvLoading = (ImageView) findViewById(R.id.iv_loading);
        if (ConfigExam.bNightMode) {
            mIvLoading.setBackgroundResource(R.drawable.loading_night);
        } else {
            mIvLoading.setBackgroundResource(R.drawable.loading);
        }
        // The cast needs the loading drawable chosen above to be an AnimationDrawable; the same
        // animation is reused on every resume.
        background = (AnimationDrawable) mIvLoading.getBackground();
        mMySharedPreferences = MySharedPreferences.getMySharedPreferences(ErroExerciseRedoActivity.this);
    }

    /**
     * @Desc:初始化视图
     */
    private void initView() {
        mTitleBar.setText("错题练习");
        mCheckLeft.setOnClickListener(this);
        // 首次显示标记
        bOnCreate = true;
    }

    /**
     * @Desc:初始化数据
     */
    private void initData() {
        // Reread on every resume, e.g. "12#$$#3#$$#ErroExerciseRedoActivity" for user 12 and
        // subject 3, so value holds whatever the last download cached and ErrorRunnable can spot
        // an unchanged result.
        value = mMySharedPreferences.getValue(InfoManager.getInstance().getUserID() + "#$$#" + InfoManager.getInstance().getSubjectID()
                + "#$$#" + "ErroExerciseRedoActivity", "");
        if ("".equals(value)) {
            // If handing the task to Utils.executeTask throws, the dialog is dismissed here,
            // because no handler message would arrive to close it.
            try {
                mMyDialog.show();
                Utils.executeTask(new ErrorRunnable(InfoManager.getInstance().getSubjectID(), InfoManager.getInstance().getUserID()));
            } catch (Exception e) {
                mMyDialog.dismiss();
            }
        } else {
            // 初次进入才显示缓存
            if (bOnCreate) {
                // Only the first resume fills the list from cache; later resumes keep the list
                // already shown and wait for the download.
                showCache(value);
                bOnCreate = false;
            }

            // The indicator is shown on every resume that has a cache, including those that
            // skipped the cached display.
            mIvLoading.setVisibility(View.VISIBLE);
            background.stop();
            background.start();
            Utils.executeTask(new ErrorRunnable(InfoManager.getInstance().getSubjectID(), InfoManager.getInstance().getUserID()));
        }
    }

    /**
     * Parses with the error-list result keys; a null parse is reported as FAILED and leaves the
     * list as it was.
     */
    private void showCache(String value) {
        NoteTopicParser noteTopicParser = new NoteTopicParser("GetUserErrorQuestionGkResult", "IncorrectEntityList");
        HashMap<String, Object> hashMap = noteTopicParser.parser(value);
        if (hashMap == null) {
            mHandler.sendEmptyMessage(FAILED);
        } else {
            List<NoteTreeElementInfo> firstLevelList = (List<NoteTreeElementInfo>) hashMap.get("SpecialFirstList");
            mList = new ArrayList<NoteTreeElementInfo>();
            mList.addAll(firstLevelList);
            mTreeViewAdapter = new ErrorRedoTreeViewAdapter(ErroExerciseRedoActivity.this, R.layout.adapter_erro_redo_item, mList, true);
            mListView.setAdapter(mTreeViewAdapter);
        }
    }

    @Override
    /**
     * @Desc:点击事件响应
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checked_left:
                ErroExerciseRedoActivity.this.onBackTopPressed();
                break;
        }
    }

    /**
     * Picks day or night colors and, from the "tag" extra, a home or back icon in the matching
     * variant; it runs on each resume, so a theme change made elsewhere is picked up.
     */
    private void setMode() {
        if (!ConfigExam.bNightMode) {
            mRootLL.setBackgroundColor(getResources().getColor(R.color.yj_mainbg_light));
            mTitleLL.setBackgroundColor(getResources().getColor(R.color.yj_white_one));

            mViewDivider.setBackgroundColor(getResources().getColor(R.color.yj_linebg_light));
            if (getIntent().getExtras().containsKey("tag")) {
                Drawable drawable = getResources().getDrawable(R.drawable.selector_bar_home);
                mCheckLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.back);
                mCheckLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
            mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_one));
        } else {
            mRootLL.setBackgroundColor(getResources().getColor(R.color.yj_color_report_night3));
            mTitleLL.setBackgroundColor(getResources().getColor(R.color.yj_night_one));

            mViewDivider.setBackgroundColor(getResources().getColor(R.color.yj_linebg_night));
            if (this.getIntent().getExtras().containsKey("tag")) {
                Drawable drawable = getResources().getDrawable(R.drawable.selector_bar_home_night);
                mCheckLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.back_night);
                mCheckLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
            mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_papers_night));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // setMode runs before initData, so the theme is applied before any cached or downloaded
        // rows are shown.
        setMode();
        Utils.ClearPapersCache();
        initData();
    }

    /**
     * @Desc:开启获取错题的线程
     */
    class ErrorRunnable implements Runnable {
        int SubjectID;
        int UserID;

        public ErrorRunnable(int SubjectID, int UserID) {
            this.SubjectID = SubjectID;
            this.UserID = UserID;
        }

        //获取错题数据
        @Override
        public void run() {
            // The signature is built from the method name and appended to the url_error format,
            // which is filled with the subject and user IDs captured when this runnable was made,
            // plus the current subject type.
            String Md5 = Utils.buildSecureCode("GetUserErrorQuestionGk");
            String url = getErrorURL(Md5);
            try {
                HttpDownload downloader = new HttpDownload(url);
                NoteTopicParser noteTopicParser = new NoteTopicParser("GetUserErrorQuestionGkResult", "IncorrectEntityList");
                HashMap<String, Object> hashMap = noteTopicParser.parser(downloader.getContent());
                if (hashMap == null) {
                    mHandler.sendEmptyMessage(FAILED);
                } else {
                    List<NoteTreeElementInfo> firstLevelList = (List<NoteTreeElementInfo>) hashMap.get("SpecialFirstList");
                    // The raw response is cached before the comparison, so the next resume reads
                    // it into value.
                    Message msg = new Message();
                    //存储错题
                    mMySharedPreferences.setValue(InfoManager.getInstance().getUserID() + "#$$#" + InfoManager.getInstance().getSubjectID()
                            + "#$$#" + "ErroExerciseRedoActivity", downloader.getContent());
                    msg.what = SUECESS;
                    msg.obj = firstLevelList;
                    // An identical response sends FAILED, which only hides the loading UI and
                    // keeps the current list; a different one rebuilds it.
                    if (!downloader.getContent().equals(value)) {
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(FAILED);
                    }
                }
            } catch (Exception e) {
                // Download or parse errors also end as FAILED, so a dialog shown by initData is
                // always dismissed.
                mHandler.sendEmptyMessage(FAILED);
                e.printStackTrace();
            }
        }

        private String getErrorURL(String autograph) {
            return String.format(getString(R.string.url_error), SubjectID, UserID, InfoManager.getInstance().getSubjectType()) + autograph;
        }
    }


    /**
     * Bound to the main thread's looper when the activity is constructed; the worker only posts
     * messages and never touches views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Replaces the list with the fresh rows under a new adapter instead of updating
                // the old one.
                case SUECESS:
                    mMyDialog.dismiss();
                    background.stop();
                    mIvLoading.setVisibility(View.GONE);
                    List<NoteTreeElementInfo> firstLevelList = (List<NoteTreeElementInfo>) msg.obj;
                    mList = new ArrayList<NoteTreeElementInfo>();
                    mList.addAll(firstLevelList);
                    mTreeViewAdapter = new ErrorRedoTreeViewAdapter(ErroExerciseRedoActivity.this, R.layout.adapter_erro_redo_item, mList, true);
                    mListView.setAdapter(mTreeViewAdapter);
                    break;

                // Hides the indicator and dialog only; the list stays as it was.
                case FAILED:
                    background.stop();
                    mIvLoading.setVisibility(View.GONE);
                    mMyDialog.dismiss();
                    break;
            }
        }
    };
}
