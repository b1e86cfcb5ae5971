/*
 * Lets a user start password recovery by entering an account name. The entry is checked locally
 * first. A background task then sends a signed, encrypted request, and a Handler brings the parsed
 * reply back to the UI. onCreate must bind the views before initView adds listeners and before the
 * sending dialog is built, because OnclickConfirm shows that dialog. On success, the question and
 * user name go to the answer screen and this screen closes. On failure, the dialog is dismissed
 * and a toast gives the cause.
 */
package com.solvito.gaokao.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.gaokao.R;
import com.solvito.gaokao.http.HttpDownload;
import com.solvito.gaokao.info.RetrievePasswordInfo;
import com.solvito.gaokao.json.RetrievePasswordInfoParse;
import com.solvito.gaokao.util.ActivityLogoutUtils;
import com.solvito.gaokao.util.IntentUtil;
import com.solvito.gaokao.util.TripleDES;
import com.solvito.gaokao.util.Utils;
import com.solvito.gaokao.view.MyDialog;

import java.net.URLEncoder;

/**
 * 找回密码页面
 */
public class RetrievePasswordActivity extends BaseActivity implements View.OnClickListener {
    @SuppressWarnings("unused")
    private String TAG = RetrievePasswordActivity.class.getSimpleName();
    private TextView mTitleBar = null;
    private CheckedTextView mCheckedLeft = null;
    /** 手机号 */
    private EditText mCellAccount = null;
    /** 下一步 */
    private Button mBtnConfirm = null;
    /** 手机账户父容器 */
    private LinearLayout mLinCellAccount = null;
    /** 整体父容器 */
    private LinearLayout mContainMain = null;

    /**
     * Message codes passed from SendingRunnable to mHandler. Only their being distinct matters,
     * because handleMessage switches on them.
     */
    private final int SUCCESS = 0x111;
    private final int FAILED = 0x222;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password);
        findViewById();
        initView();
        initPopupView();
        // The activity registers itself with ActivityLogoutUtils here and removes itself in
        // onDestroy, so each registration is paired with a removal.
        ActivityLogoutUtils.getInstance().putActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityLogoutUtils.getInstance().remove(this);
    }

    /** 查找Id值 */
    private void findViewById() {
        mTitleBar = (TextView) findViewById(R.id.title_bar);
        mCheckedLeft = (CheckedTextView)findViewById(R.id.checked_left);
        
        mCellAccount = (EditText)findViewById(R.id.cell_account);
        mBtnConfirm = (Button)findViewById(R.id.btn_confirm);
        mLinCellAccount = (LinearLayout)findViewById(R.id.lin_cell_account);
        mContainMain = (LinearLayout)findViewById(R.id.contain_main);
    }

    /** 事件监听，标题赋值 */
    private void initView() {
        mBtnConfirm.setOnClickListener(this);
        mCheckedLeft.setOnClickListener(this);
        mLinCellAccount.setOnClickListener(this);
        // 标题赋值
        mTitleBar.setText(getString(R.string.reset_password_title));
    }

    /** 对话框 */
    private MyDialog mMyDialog;

    private void initPopupView() {
        mMyDialog = new MyDialog(this, R.style.dialog);
        mMyDialog.setTextTip(getString(R.string.tip_sending));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checked_left:
                onBackTopPressed();
                break;
            case R.id.btn_confirm:
                OnclickConfirm();
                break;
            case R.id.lin_cell_account:
                // Tapping anywhere on the account row hands focus to the input field through
                // Utils.setEditFocuse, with mContainMain passed along.
                Utils.setEditFocuse(mContainMain, mCellAccount);
                break;
            default:
                break;
        }
    }

    /** 下一步点击事件 */
    private void OnclickConfirm() {
        // The same trimmed text is both checked and sent, so leading or trailing spaces never
        // reach the server. For example, "  abc12 " becomes "abc12", whose length of 5 is under 6,
        // so only the too-short toast appears.
        String strConfirm = mCellAccount.getText().toString().trim();
        if (strConfirm.equals("")) {
            Toast.makeText(this, getString(R.string.tip_account_empty), Toast.LENGTH_SHORT).show();

        } else if (strConfirm.length() < 6) {
            Toast.makeText(this, getString(R.string.tip_account_too_small), Toast.LENGTH_SHORT).show();
        } else {
            // 显示发送中对话框
            mMyDialog.show();
            // The dialog stays up until mHandler receives SUCCESS or FAILED. Each path through
            // SendingRunnable.run ends by sending one of them.
            Utils.executeTask(new SendingRunnable(strConfirm));
        }
    }

    /** 发送到网络的线程 */
    class SendingRunnable implements Runnable {
        String strConfirm = "";

        public SendingRunnable(String strConfirm) {
            this.strConfirm = strConfirm;
        }

        @Override
        public void run() {
            // This one Message is filled with FAILED or SUCCESS by whichever branch ends the run.
            // An exception from hashing, encryption, download or parsing lands in the catch and is
            // reported as FAILED.
            Message msg = new Message();
            try {

                StringBuilder para = new StringBuilder();
                // The check string joins a fixed client prefix, the action name and the user name.
                // Its MD5 from Utils.md5EncryptStr is sent as Md5str next to that same user name.
                para.append("exam8(566)_android").append("$FindPassword$").append(strConfirm.trim());

                // 校验串
                String md5str = Utils.md5EncryptStr(para.toString(), true);

                StringBuilder prefix = new StringBuilder();
                prefix.append("Md5str=").append(md5str).append("&Action=FindPassword").append("&UserName=")
                        .append(strConfirm.trim());

                // 加密
                String url = String.format(getString(R.string.url_regesit), TripleDES.keyEncrypt(URLEncoder.encode(prefix.toString())));
                HttpDownload downloader = new HttpDownload(url);
                RetrievePasswordInfo retrievePasswordInfo = RetrievePasswordInfoParse.parse(downloader.getContent());
                // A null parse result is reported as FAILED, just like an exception. Only a
                // non-null RetrievePasswordInfo travels as msg.obj.
                if(retrievePasswordInfo == null){
                    msg.what = FAILED;
                    mHandler.sendMessage(msg);
                }else{
                    msg.what = SUCCESS;
                    msg.obj = retrievePasswordInfo;
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.what = FAILED;
                mHandler.sendMessage(msg);
            }
        }
    }

    /** 更新界面 */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS:
                    // 对话框消失，加载数据
                    mMyDialog.dismiss();
                    RetrievePasswordInfo retrievePasswordInfo = (RetrievePasswordInfo)msg.obj;
                    Bundle bundle = new Bundle();
                    bundle.putString("Question", retrievePasswordInfo.getQuestion());
                    bundle.putString("UserName", retrievePasswordInfo.getUserName());
                    // Question and UserName are passed as extras for the next screen. finish()
                    // then removes this screen, so Back from the answer screen does not return
                    // here.
                    IntentUtil.startSubmitAnserActivity(RetrievePasswordActivity.this,bundle);
                    finish();
                    break;
                case FAILED:
                    // 对话框消失,网络异常等提示
                    mMyDialog.dismiss();
                    // With no connection, the generic no-network text is shown. Otherwise the text
                    // from RetrievePasswordInfoParse.getError() is shown.
                    if(!Utils.isNetConnected(RetrievePasswordActivity.this)){
                        Toast.makeText(RetrievePasswordActivity.this, R.string.no_net_work_message, Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(RetrievePasswordActivity.this, RetrievePasswordInfoParse.getError(), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        };

    };
}
