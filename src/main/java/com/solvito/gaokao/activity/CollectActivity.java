/*
 * Shows the signed-in user's favorited questions for the current subject as a list. A cached
 * server response gives an immediate first display, and the list is then refreshed from the
 * server. onCreate binds the views, themes them for day or night, builds the loading dialog and
 * starts loading. FavorRunnable downloads and parses the favorites, stores the raw text under a
 * per-user, per-subject key and reports to mHandler. mHandler then either rebuilds the list
 * adapter or just hides the loading indicators. The field value keeps the cached text so the
 * worker can tell whether the download brought anything new.
 */
package com.solvito.gaokao.activity;

import android.graphics.Color;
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
import com.solvito.gaokao.adapter.NoteTreeViewAdapter;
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
 * @Desc:收藏
 */
public class CollectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Rows handed to the adapter; replaced by a fresh list each time a parsed result is shown,
     * never edited in place.
     */
    private List<NoteTreeElementInfo> mList;
    private NoteTreeViewAdapter mTreeViewAdapter;

    private LinearLayout mRootLL;
    private TextView mViewDivider;
    private RelativeLayout mTitleLL;

    private ListView mMyListView;
    private CheckedTextView mTitleBar;
    private CheckedTextView checkLeft;
    /**
     * Raw cached response read in initData; it stays "" when nothing was cached, so any non-empty
     * download then counts as new.
     */
    private String value = "";

    private MySharedPreferences mMySharedPreferences;
    private MyDialog mMyDialog;
    /**
     * Message codes for mHandler; FAILED also stands for "nothing new", since its branch only
     * hides the loading indicators and leaves the list untouched.
     */
    private final int SUECESS = 0x111;
    private final int FAILED = 0x222;

    private ImageView mIvLoading;
    /**
     * Frame animation taken from mIvLoading's background; it marks a refresh while a cached list
     * is already on screen.
     */
    private AnimationDrawable background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: findViewById must run first because setMode, initView and initData use
        // the views and preferences it assigns, and initPopupView must come before initData, which
        // may show the dialog.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_topic);
        findViewById();
        initView();
        setMode();
        initPopupView();
        initData();
    }

    /**
     * Recolors the root, title bar, divider, title text and back icon from the global night-mode
     * flag; onResume calls it again so a change made on another screen is applied on return.
     */
    private void setMode() {
        if (!ConfigExam.bNightMode) {
            mRootLL.setBackgroundColor(getResources().getColor(R.color.yj_mainbg_light));
            mTitleLL.setBackgroundColor(getResources().getColor(R.color.yj_white_one));

            mViewDivider.setBackgroundColor(getResources().getColor(R.color.yj_linebg_light));
            mTitleBar.setTextColor(Color.BLACK);
            Drawable drawable = getResources().getDrawable(R.drawable.back);
            checkLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            mRootLL.setBackgroundColor(getResources().getColor(R.color.yj_color_report_night3));
            mTitleLL.setBackgroundColor(getResources().getColor(R.color.yj_night_one));
            mViewDivider.setBackgroundColor(getResources().getColor(R.color.yj_linebg_night));
            mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_papers_night));
            Drawable drawable = getResources().getDrawable(R.drawable.back_night);
            checkLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

    }

    private void initPopupView() {
        mMyDialog = new MyDialog(this, R.style.dialog, true);
        mMyDialog.setTextTip(getString(R.string.tip_areaexam_loading));
    }

    /**
     * @Desc:初始化控件
     */
    private void findViewById() {
        mRootLL = (LinearLayout) findViewById(R.id.container_root);
        mViewDivider = (TextView) findViewById(R.id.view_divider);
        mTitleLL = (RelativeLayout) findViewById(R.id.title_layout);
        mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
        checkLeft = (CheckedTextView) findViewById(R.id.checked_left);//标题栏左侧返回键
        checkLeft.setOnClickListener(this);

        mMyListView = (ListView) findViewById(R.id.detail_list);
        mIvLoading = (ImageView) findViewById(R.id.iv_loading);
        // Night or day loading frames are picked once here; the cast below needs the chosen
        // background to be an AnimationDrawable.
        if (ConfigExam.bNightMode) {
            mIvLoading.setBackgroundResource(R.drawable.loading_night);
        } else {
            mIvLoading.setBackgroundResource(R.drawable.loading);
        }
        background = (AnimationDrawable) mIvLoading.getBackground();
        mMySharedPreferences = MySharedPreferences.getMySharedPreferences(CollectActivity.this);
    }

    /**
     * @Desc:初始化界面
     */
    private void initView() {
        mTitleBar.setText(getString(R.string.collect));

    }

    /**
     * @Desc:初始化数据
     */
    private void initData() {
        // Cache key joins user ID, subject ID and the screen name with "#$$#", e.g. user 12 and
        // subject 3 give "12#$$#3#$$#CollectActivity"; FavorRunnable writes the same key, so each
        // user and subject keep a separate cache.
        value = mMySharedPreferences.getValue(InfoManager.getInstance().getUserID() + "#$$#" + InfoManager.getInstance().getSubjectID()
                + "#$$#" + "CollectActivity", "");
        // With no cache the blocking dialog stays up until mHandler answers; with a cache the list
        // appears at once and only the small indicator marks the refresh, stopped first so start
        // replays it from the first frame.
        if ("".equals(value)) {
            mMyDialog.show();
            Utils.executeTask(new FavorRunnable(InfoManager.getInstance().getSubjectID(), InfoManager.getInstance().getUserID()));
        } else {
            showCache(value);
            mIvLoading.setVisibility(View.VISIBLE);
            background.stop();
            background.start();
            Utils.executeTask(new FavorRunnable(InfoManager.getInstance().getSubjectID(), InfoManager.getInstance().getUserID()));
        }
    }

    /**
     * Parses the cached text with the same parser and result keys the download uses; a null result
     * is reported as FAILED instead of building a list.
     */
    private void showCache(String value) {
        NoteTopicParser noteTopicParser = new NoteTopicParser("GetUserFavorQuestionGkResult", "FavorEntityList");
        HashMap<String, Object> hashMap = noteTopicParser.parser(value);
        if (hashMap == null) {
            mHandler.sendEmptyMessage(FAILED);
        } else {
            List<NoteTreeElementInfo> firstLevelList = (List<NoteTreeElementInfo>) hashMap.get("SpecialFirstList");
            mList = new ArrayList<>();
            mList.addAll(firstLevelList);
            mTreeViewAdapter = new NoteTreeViewAdapter(CollectActivity.this, R.layout.adapter_notetopic_item, mList, true, "collect");
            mMyListView.setAdapter(mTreeViewAdapter);
        }
    }

    @Override
    /**
     * @Desc:响应点击事件
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checked_left://左侧返回键
                CollectActivity.this.onBackTopPressed();
                break;
        }
    }

    /**
     * Clears the papers cache and reapplies the theme; an existing adapter is told to reset its
     * mode and redraw, so rows follow a night-mode change without reloading data.
     */
    @Override
    public void onResume() {
        super.onResume();
        Utils.ClearPapersCache();
        setMode();
        if (mTreeViewAdapter != null) {
            mTreeViewAdapter.resetMode();
            mTreeViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * @Desc:开启获取收藏的线程
     */
    class FavorRunnable implements Runnable {
        int SubjectID;
        int UserID;

        public FavorRunnable(int SubjectID, int UserID) {
            this.SubjectID = SubjectID;
            this.UserID = UserID;
        }

        @Override
        public void run() {
            //生成地址
            String Md5 = Utils.buildSecureCode("GetUserFavorQuestionGk");
            // URL is the url_favor format filled with the user ID and the subject type, followed
            // by the signature Utils.buildSecureCode produces for the method name.
            String url = getFavorURL(Md5);
            // Every path through this block sends exactly one message, so the dialog and indicator
            // are always dismissed, even when the download or parse throws.
            try {
                //获取服务器数据
                HttpDownload downloader = new HttpDownload(url);
                NoteTopicParser noteTopicParser = new NoteTopicParser("GetUserFavorQuestionGkResult", "FavorEntityList");
                HashMap<String, Object> hashMap = noteTopicParser.parser(downloader.getContent());
                if (hashMap == null) {
                    mHandler.sendEmptyMessage(FAILED);
                } else {
                    //获得数据结果集
                    List<NoteTreeElementInfo> firstLevelList = (List<NoteTreeElementInfo>) hashMap.get("SpecialFirstList");
                    Message msg = new Message();
                    // The cache is overwritten with the raw response before the comparison, so the
                    // next launch shows this data.
                    mMySharedPreferences.setValue(InfoManager.getInstance().getUserID() + "#$$#" + InfoManager.getInstance().getSubjectID()
                            + "#$$#" + "CollectActivity", downloader.getContent());
                    msg.what = SUECESS;
                    msg.obj = firstLevelList;
                    // The list is rebuilt only when the response differs from the text the screen
                    // started with; an identical response sends FAILED, which keeps the cached
                    // list and just hides the indicators.
                    if (!downloader.getContent().equals(value)) {
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(FAILED);
                    }
                }
            } catch (Exception e) {
                mHandler.sendEmptyMessage(FAILED);
                e.printStackTrace();
            }
        }

        private String getFavorURL(String autograph) {
            return String.format(getString(R.string.url_favor), UserID, InfoManager.getInstance().getSubjectType()) + autograph;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views that the worker must not.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Dismisses the dialog, stops and hides the indicator, then replaces the list with
                // the parsed rows under a new adapter.
                case SUECESS:
                    mMyDialog.dismiss();
                    background.stop();
                    mIvLoading.setVisibility(View.GONE);
                    List<NoteTreeElementInfo> firstLevelList = (List<NoteTreeElementInfo>) msg.obj;
                    mList = new ArrayList<NoteTreeElementInfo>();
                    mList.addAll(firstLevelList);
                    mTreeViewAdapter = new NoteTreeViewAdapter(CollectActivity.this, R.layout.adapter_notetopic_item, mList, true, "collect");
                    mMyListView.setAdapter(mTreeViewAdapter);
                    break;

                case FAILED:
                    mMyDialog.dismiss();
                    background.stop();
                    mIvLoading.setVisibility(View.GONE);
                    break;

            }
        }
    };


}
