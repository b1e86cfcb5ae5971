/*
 * Signs a user in through one of three routes: an account and password typed into the login form,
 * registration of a new account, or a third-party identity from QQ or from Baidu, Sina or Renren
 * via Frontia. It then downloads the exam list to decide which screen comes next. Each route hands
 * its network request to a Runnable started with Utils.executeTask, and each Runnable reports back
 * only by posting a Message to mHandler, which owns all toasts, dialog dismissal and navigation. A
 * successful login or registration stores the account with ExamORM and InfoManager, sets "isLogin"
 * in MySharedPreferences and chains into GetExamsRunnable. That runnable's result opens either the
 * main activity or SelectExamActivity and finishes this one.
 */
package com.solvito.gaokao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaUser;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaAuthorizationListener;
import com.solvito.gaokao.ExamApplication;
import com.solvito.gaokao.R;
import com.solvito.gaokao.db.ExamORM;
import com.solvito.gaokao.http.HttpDownload;
import com.solvito.gaokao.info.AccountInfo;
import com.solvito.gaokao.json.LoginParser;
import com.solvito.gaokao.json.QQLoginParser;
import com.solvito.gaokao.json.RegisterParser;
import com.solvito.gaokao.util.DialogUtil;
import com.solvito.gaokao.util.InfoManager;
import com.solvito.gaokao.util.IntentUtil;
import com.solvito.gaokao.util.MySharedPreferences;
import com.solvito.gaokao.util.TripleDES;
import com.solvito.gaokao.util.Utils;
import com.solvito.gaokao.view.MyDialog;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single OnClickListener serves every clickable view, and onClick dispatches on the view id. A
 * new clickable view therefore needs both a setOnClickListener call in initView and a case in
 * onClick.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    private Button mBtnLogin, mBtnRegister, mBtnLoginItem, mBtnRegisterItem;
    private EditText mEtUserName;
    private EditText mEtUserPassWord;
    /**
     * 忘记密码
     */
    private TextView mRetrievePassWord, mTextLicence;
    /**
     * 新浪登录
     */
    private ImageView mLoginSina;
    /**
     * QQ登录
     */
    private ImageView mLoginQQ;
    /**
     * 人人网登录
     */
    private ImageView mLoginRenRen;
    /**
     * 百度登录
     */
    private ImageView mLoginBaidu;
    private FrontiaAuthorization     mAuthorization;
    private EditText mEditAccount, mEditPassword, mEditPasswordConfirm;
    private LinearLayout mLinAccount, mLinPassword, mLinRegisterAccount,
            mLinRegisterPassword, mLinRegisterpasswordConfirm;
    /**
     * Holds the warning built by getNetworkDialog; it stays null on WiFi, so initMemeber shows
     * nothing then.
     */
    private Dialog mDialog = null;
    private View mViewLogin;
    private View mViewRegister;
    /** 用来显示登录的提示信息 **/
    private MyDialog mMyDialog;
    private ScrollView mContainerContent;
    /**
     * Message codes for mHandler. SUCESS and FAILED report registration, and FAILED is also sent
     * when the server returns no account for a third-party login. LOGIN_SUCCESS and LOGIN_FAILED
     * report password and third-party logins, EXAM_SUCCESS and EXAM_FAILED report the exam-list
     * download, and QQ_LOGIN_SUCCESS carries the raw QQ user-info JSON. The values only need to
     * differ from each other.
     */
    private final int SUCESS = 0x111;
    private final int FAILED = 0x222;
    private final int LOGIN_SUCCESS = 0x333;
    private final int LOGIN_FAILED = 0x444;
    private final int EXAM_SUCCESS = 0x555;
    private final int EXAM_FAILED = 0x666;
    private final int QQ_LOGIN_SUCCESS = 0x777;
    /**
     * Holds the name of the last user from ExamORM.queryLastUser, or "" when there is none.
     * initView calls equals on it, so it must be set before initView runs.
     */
    private String mUserNameCache;
    /**
     * LoginRunnable persists through this instance; the registration and third-party runnables
     * call ExamORM.getInstance with the application context instead.
     */
    private ExamORM mExamORM;
    private ExamORM mExamORMRegister;
    private Context mContext;
    private Tencent mTencent;
    /**
     * Being static, it is shared across instances; updateUserInfo checks its session and takes its
     * token after a QQ login through mTencent completes.
     */
    public static QQAuth mQQAuth;
    /** 用户信息 **/
    private UserInfo mInfo;
    /**
     * Holds the result of QQLoginParser.parse. Index 0 is passed to ThridLoginRunnable as the user
     * name and index 1 as the user id.
     */
    private String[] qqLoginInfo;

    /**
     * Selects the branch in startLogin: QQ goes through the Tencent SDK and the other three
     * through mAuthorization.
     */
    enum LoginType {
        Baidu, Sina, QQ, Renren, ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = this;
        // 这里的appid需要替换为实际的应用的appid
        mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", mContext);
        // Tencent的重载方法，需要传入Context
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
        // Frontia must be initialised before getAuthorization is read, and mAuthorization must
        // exist before any Baidu, Sina or Renren button can be tapped.
        Frontia.init(getApplicationContext(), "YOUR_FRONTIA_API_KEY");
        mAuthorization = Frontia.getAuthorization();
        // findViewById must run first so the later steps have their views. initMemeber must come
        // before initView, because initView compares mUserNameCache and would throw if it were
        // still null.
        findViewById();
        initMemeber();
        initView();
        initPopupView();
    }

    /**
     * 初始化popup弹出窗口
     */
    private void initPopupView() {
        // Progress dialog shared by password login and registration. Its tip text is replaced
        // before each use, and the handler's success and failure cases dismiss it.
        mMyDialog = new MyDialog(this, R.style.dialog);
        mMyDialog.setTextTip(getString(R.string.tip_logining));
    }

    private void findViewById() {
        mEtUserName = (EditText) findViewById(R.id.edit_account);
        mEtUserPassWord = (EditText) findViewById(R.id.edit_password);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mRetrievePassWord = (TextView) findViewById(R.id.text_retrieve_password);
        mLoginSina = (ImageView) findViewById(R.id.login_sina);
        mLoginQQ = (ImageView) findViewById(R.id.login_qq);
        mLoginRenRen = (ImageView) findViewById(R.id.login_renren);
        mBtnLoginItem = (Button) findViewById(R.id.btn_login_item);
        mBtnRegisterItem = (Button) findViewById(R.id.btn_register_item);
        mLoginBaidu = (ImageView) findViewById(R.id.login_baidu);
        // 登录
        mViewLogin = findViewById(R.id.include_login);
        // 注册
        mViewRegister = findViewById(R.id.include_register);
        mEditAccount = (EditText) findViewById(R.id.edit_register_account);
        mEditPassword = (EditText) findViewById(R.id.edit_register_password);
        mEditPasswordConfirm = (EditText) findViewById(R.id.edit_registerpassword_confirm);
        mBtnRegister = (Button) findViewById(R.id.btn_register);
        mTextLicence = (TextView) findViewById(R.id.text_licence);
        // 登录
        mLinAccount = (LinearLayout) findViewById(R.id.lin_account);
        mLinPassword = (LinearLayout) findViewById(R.id.lin_password);
        // 注册
        mLinRegisterAccount = (LinearLayout) findViewById(R.id.lin_register_account);
        mLinRegisterPassword = (LinearLayout) findViewById(R.id.lin_register_password);
        mLinRegisterpasswordConfirm = (LinearLayout) findViewById(R.id.lin_registerpassword_confirm);
        // 添加滚动事件
        mContainerContent = (ScrollView) findViewById(R.id.container_content);
    }

    private void initMemeber() {
        // 注册
        mExamORMRegister = ExamORM.getInstance(this);
        // 登录
        mExamORM = ExamORM.getInstance(this);
        // queryLastUser can return null when no account has been stored; the fallback to "" keeps
        // initView's check working.
        AccountInfo accout = mExamORM.queryLastUser();
        if (accout != null) {
            mUserNameCache = accout.userName;
        } else {
            mUserNameCache = "";
        }
        // On WiFi no dialog exists, so the null check skips the call to show.
        mDialog = getNetworkDialog();
        if (mDialog != null) {
            mDialog.show();
        }
    }

    private void initView() {
        if (!mUserNameCache.equals("")) {
            mEtUserName.setText(mUserNameCache);
            // Puts the cursor after the pre-filled name; for example, a 10-character name places
            // it at position 10.
            mEtUserName.setSelection(mEtUserName.getText().toString().length());
        }
        mLoginBaidu.setOnClickListener(this);
        mRetrievePassWord.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mLoginSina.setOnClickListener(this);
        mLoginQQ.setOnClickListener(this);
        mLoginRenRen.setOnClickListener(this);
        mBtnLoginItem.setOnClickListener(this);
        mBtnRegisterItem.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
        mTextLicence.setOnClickListener(this);
        mLinAccount.setOnClickListener(this);
        mLinPassword.setOnClickListener(this);
        mLinRegisterAccount.setOnClickListener(this);
        mLinRegisterPassword.setOnClickListener(this);
        mLinRegisterpasswordConfirm.setOnClickListener(this);
    }

    /**
     * Returns the no-network dialog when offline, and the mobile-network dialog when the
     * connection type is anything other than "WIFI" (compared ignoring case). It returns null on
     * WiFi.
     */
    private Dialog getNetworkDialog() {
        Dialog dialog = null;
        if (!Utils.isNetConnected(this)) {
            dialog = DialogUtil.buildNetworkErrorDialog(this);
        } else {
            String netType = Utils.getNetworkType(this);
            if (!"WIFI".equalsIgnoreCase(netType)) {
                dialog = DialogUtil.build3G_2GDialog(this);
            }
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 登录
            case R.id.btn_login_item:
                // Swaps the text and background colours of the two tab buttons so the selected one
                // stands out, then shows only the login form. The register case mirrors this
                // exactly.
                mBtnLoginItem.setTextColor(Color.parseColor("#FFFFFF"));
                mBtnLoginItem.setBackgroundColor(Color.parseColor("#1C85FF"));
                mBtnRegisterItem.setTextColor(Color.parseColor("#1C85FF"));
                mBtnRegisterItem.setBackgroundColor(Color.parseColor("#FFFFFF"));
                mViewLogin.setVisibility(View.VISIBLE);
                mViewRegister.setVisibility(View.GONE);
                break;
            // 注册
            case R.id.btn_register_item:
                mBtnLoginItem.setTextColor(Color.parseColor("#1C85FF"));
                mBtnLoginItem.setBackgroundColor(Color.parseColor("#FFFFFF"));
                mBtnRegisterItem.setTextColor(Color.parseColor("#FFFFFF"));
                mBtnRegisterItem.setBackgroundColor(Color.parseColor("#1C85FF"));
                mViewLogin.setVisibility(View.GONE);
                mViewRegister.setVisibility(View.VISIBLE);
                break;
            // /////////////////登录申明/////////////////////
            // 点击框体获得焦点(账号)
            case R.id.lin_account:
                // Tapping the row around a field moves focus into its EditText through
                // Utils.setEditFocuse, which also receives the ScrollView that holds the form.
                Utils.setEditFocuse(mContainerContent, mEtUserName);
                break;
            // 点击框体获得焦点(密码)
            case R.id.lin_password:
                Utils.setEditFocuse(mContainerContent, mEtUserPassWord);
                break;
            // 登录
            case R.id.btn_login:
                login();
                break;
            // 忘记密码
            case R.id.text_retrieve_password:
                retrievePassword();
                break;
            // 第三方登录
            case R.id.login_qq:
                startLogin(LoginType.QQ);
                break;
            case R.id.login_sina:
                startLogin(LoginType.Sina);
                break;
            case R.id.login_renren:
                startLogin(LoginType.Renren);
                break;
            case R.id.login_baidu:
                startLogin(LoginType.Baidu);
                break;
            // /////////////////注册申明/////////////////////
            // 点击框体获得焦点(账号)
            case R.id.lin_register_account:
                Utils.setEditFocuse(mContainerContent, mEditAccount);
                break;
            // 点击框体获得焦点(密码)
            case R.id.lin_register_password:
                Utils.setEditFocuse(mContainerContent, mEditPassword);
                break;
            // 点击框体获得焦点(密码确认)
            case R.id.lin_registerpassword_confirm:
                Utils.setEditFocuse(mContainerContent, mEditPasswordConfirm);
                break;
            case R.id.btn_register:
                onBtnRegister();
                break;
            case R.id.text_licence:
                // Opens the manual in a web view; IntentUtil.startWebViewActivity receives the
                // "Type" and "Url" keys in this Bundle.
                Bundle bundle = new Bundle();
                bundle.putString("Type", "Manual");
                bundle.putString("Url",
                        getResources().getString(R.string.url_manual));
                IntentUtil.startWebViewActivity(this, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * Records a MobclickAgent event, then authorises. Frontia providers report success through
     * sendSuccessMsg with a lowercase provider tag, which becomes the InfoType of the server
     * request, and failure through sendFailMsg. Cancel posts nothing, so the user simply stays on
     * this screen. QQ finishes in two steps instead: mTencent.login, then updateUserInfo.
     */
    private void startLogin(LoginType type) {
        switch (type) {
            case Baidu:
                MobclickAgent.onEvent(this, "LOGIN_BAIDU");
                mAuthorization.authorize(this,
                        FrontiaAuthorization.MediaType.BAIDU.toString(),
                        new FrontiaAuthorizationListener.AuthorizationListener() {
                            @Override
                            public void onSuccess(FrontiaUser result) {
                                String log = "social id: "
                                        + result.getId()
                                        + "\nexpired: "
                                        + result.getExpiresIn();
                                // The "baidu" tag is placed in both the signed string and the
                                // query built by ThridLoginRunnable; the Sina and Renren branches
                                // pass "sina" and "renren" the same way.
                                sendSuccessMsg(result, "baidu");
                                Log.d("Exam8", "BaiduLoginSuccess:" + log);
                            }

                            @Override
                            public void onFailure(int errCode, String errMsg) {
                                // Leads to LOGIN_FAILED, whose handler picks the toast by
                                // connectivity at that moment.
                                sendFailMsg();
                                Log.d("Exam8", "BaiduLoginError:"
                                        + "errCode:" + errCode + ", errMsg:"
                                        + errMsg);
                            }

                            @Override
                            public void onCancel() {
                                Log.d("Exam8", "BaiduLoginCancel:"
                                        + "cancel");
                            }
                        });
                break;
            case Sina:
                MobclickAgent.onEvent(this, "LOGIN_SINA");
                mAuthorization.authorize(this,
                        FrontiaAuthorization.MediaType.SINAWEIBO.toString(),
                        new FrontiaAuthorizationListener.AuthorizationListener() {
                            @Override
                            public void onSuccess(FrontiaUser result) {
                                String log = "social id: "
                                        + result.getId()
                                        + "\ntoken: "
                                        + result.getAccessToken()
                                        + "\nexpired: "
                                        + result.getExpiresIn();
                                sendSuccessMsg(result, "sina");
                            }

                            @Override
                            public void onFailure(int errCode, String errMsg) {
                                sendFailMsg();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                break;
            case QQ:
                MobclickAgent.onEvent(this, "LOGIN_QQ");
                // doComplete runs only when login completes. Errors and cancel fall through to
                // BaseUiListener's empty methods, so no message reaches the user.
                IUiListener listener = new BaseUiListener() {
                    @Override
                    protected void doComplete(JSONObject values) {
                        updateUserInfo();
                    }
                };
                // The string "all" goes to Tencent.login as its scope argument, and completion
                // arrives in listener.doComplete.
                mTencent.login(this, "all", listener);
                break;
            case Renren:
                MobclickAgent.onEvent(this, "LOGIN_RR");
                mAuthorization.authorize(this,
                        FrontiaAuthorization.MediaType.RENREN.toString(),
                        new FrontiaAuthorizationListener.AuthorizationListener() {
                            @Override
                            public void onSuccess(FrontiaUser result) {
                                String log = "social id: "
                                        + result.getId()
                                        + "\ntoken: "
                                        + result.getAccessToken()
                                        + "\nexpired: "
                                        + result.getExpiresIn();
                                sendSuccessMsg(result, "renren");
                            }

                            @Override
                            public void onFailure(int errCode, String errMsg) {
                                sendFailMsg();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * Casts every completion response to JSONObject and forwards it to doComplete, which
     * subclasses override. A response of any other type would throw ClassCastException in
     * onComplete.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {

            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {

        }

        @Override
        public void onCancel() {

        }

    }

    /**
     * Asks the QQ SDK for the signed-in user's profile. It proceeds only when mQQAuth reports a
     * valid session; otherwise it returns without posting anything. The response is not parsed
     * here but posted as QQ_LOGIN_SUCCESS, so parsing and starting ThridLoginRunnable happen in
     * mHandler.
     */
    private void updateUserInfo() {
        if (mQQAuth != null && mQQAuth.isSessionValid()) {
            IUiListener listener = new IUiListener() {

                @Override
                public void onError(UiError e) {

                }

                @Override
                public void onComplete(final Object response) {
                    Message msg = new Message();
                    msg.obj = response;
                    msg.what = QQ_LOGIN_SUCCESS;
                    mHandler.sendMessage(msg);

                }

                @Override
                public void onCancel() {

                }
            };
            // mInfo is replaced on every call and is built from the token held by mQQAuth.
            mInfo = new UserInfo(this, mQQAuth.getQQToken());
            mInfo.getUserInfo(listener);

        }
    }

    /**
     * Reads the id and name from the Frontia user and queues ThridLoginRunnable, so no network
     * work runs on the calling thread. Only NumberFormatException is caught here. A null name
     * still reaches the runnable, where trim throws and its catch posts LOGIN_FAILED.
     */
    public void sendSuccessMsg(FrontiaUser result, String type) {

        try {
            String userId = result.getId();
            String userName = result.getName();
            Utils.executeTask(new ThridLoginRunnable(userName, userId, type));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts LOGIN_FAILED. Its handler dismisses mMyDialog, which is harmless when the dialog is
     * not showing, as on the third-party routes.
     */
    public void sendFailMsg() {
        Message msg = new Message();
        msg.what = LOGIN_FAILED;
        mHandler.sendMessage(msg);
    }

    // 注册
    private void onBtnRegister() {
        // Checks run in a fixed order (account, password, confirmation), and the first failure
        // shows its toast and returns. Values are trimmed first, so "  abc123  " counts as six
        // characters. Example: account "abcdef" with password "12345" stops at the password-length
        // check.
        String strAcount = mEditAccount.getText().toString().trim();
        String strPassword = mEditPassword.getText().toString().trim();
        String strPasswordConfirm = mEditPasswordConfirm.getText().toString()
                .trim();
        if (strAcount.equals("")) {
            Toast.makeText(this, getString(R.string.tip_account_regist_empty),
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (strAcount.length() < 6) {
            Toast.makeText(this, getString(R.string.tip_account),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (strPassword.equals("")) {
            Toast.makeText(this, getString(R.string.tip_password_empty),
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (strPassword.length() < 6) {
            Toast.makeText(this, getString(R.string.tip_password),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (strPasswordConfirm.equals("")) {
            Toast.makeText(this, getString(R.string.tip_password_confirm_empty),
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (!strPassword.equals(strPasswordConfirm)) {
            Toast.makeText(this,
                    getString(R.string.tip_password_inconformity),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the trimmed account and password reach RegistEmailRunnable; the dialog stays up
        // until SUCESS or FAILED arrives.
        mMyDialog.setTextTip("正在注册");
        mMyDialog.show();
        Utils.executeTask(new RegistEmailRunnable(strAcount, strPassword));

    }

    /**
     * Created by a field initialiser while the activity is constructed on the main thread, so it
     * is bound to the main looper and every runnable's Message is handled there. LOGIN_SUCCESS and
     * SUCESS take the same steps: set "isLogin", publish the account to InfoManager, then start
     * GetExamsRunnable.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case LOGIN_SUCCESS:
                    // mMyDialog is left showing so it covers the exam download; EXAM_SUCCESS or
                    // EXAM_FAILED dismisses it.
                    MySharedPreferences.getMySharedPreferences(LoginActivity.this)
                            .setValue("isLogin", "true");
                    InfoManager.getInstance().setAccountInfo((AccountInfo) msg.obj);
                    Utils.executeTask(new GetExamsRunnable());
                    break;
                case LOGIN_FAILED:
                    mMyDialog.dismiss();
                    // Connectivity is checked again at failure time to choose between the
                    // no-network text and the generic login-failed text.
                    if (!Utils.isNetConnected(LoginActivity.this)) {
                        Toast.makeText(LoginActivity.this,
                                R.string.no_net_work_message, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(
                                LoginActivity.this,
                                LoginActivity.this
                                        .getString(R.string.login_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                /** 保存用户信息 **/
                case SUCESS:
                    mMyDialog.dismiss();
                    MySharedPreferences.getMySharedPreferences(LoginActivity.this)
                            .setValue("isLogin", "true");
                    InfoManager.getInstance().setAccountInfo((AccountInfo) msg.obj);
                    Utils.executeTask(new GetExamsRunnable());
                    break;
                case FAILED:
                    mMyDialog.dismiss();
                    if (!Utils.isNetConnected(LoginActivity.this)) {
                        Toast.makeText(LoginActivity.this,
                                R.string.no_net_work_message, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // When online, the toast shows whatever RegisterParser.getError() returns;
                        // the FAILED case never uses the login-failed string.
                        Toast.makeText(LoginActivity.this,
                                RegisterParser.getError(), Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case EXAM_SUCCESS:
                    mMyDialog.dismiss();
                    // msg.obj is the Boolean from parserData. True opens the main activity. False
                    // is returned for a "-1" status, an exam id of "0" or malformed JSON, and it
                    // leads to SelectExamActivity. Both branches call finish, so Back does not
                    // return to this screen.
                    if ((Boolean) msg.obj) {
                        IntentUtil.startMainActivity(LoginActivity.this);
                        finish();
                    } else {
                        Intent intent = new Intent(LoginActivity.this,
                                SelectExamActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.animation_right_in,
                                R.anim.animation);
                        finish();
                    }
                    break;
                case EXAM_FAILED:
                    // A failed download or parse only dismisses the dialog; the user stays here
                    // with no message.
                    mMyDialog.dismiss();
                    break;
                    // QQ登陆成功
                case QQ_LOGIN_SUCCESS:
                    // When parse returns null, no request is started and nothing is shown. The
                    // catch covers exceptions thrown while reading the array or queuing the
                    // runnable.
                    qqLoginInfo = QQLoginParser.parse((JSONObject) msg.obj);
                    try {
                        if (qqLoginInfo != null) {
                            Utils.executeTask(new ThridLoginRunnable(qqLoginInfo[0],
                                    qqLoginInfo[1], "qq"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the executor. It builds the exam-list URL from InfoManager's user id, downloads it
     * and passes the body to parserData. Any exception becomes EXAM_FAILED, including a
     * NumberFormatException from parserData's Integer.parseInt.
     */
    class GetExamsRunnable implements Runnable {
        public GetExamsRunnable() {

        }

        @Override
        public void run() {
            // The secure code built for "GetAllExams" is appended after the formatted URL by
            // getExerciseCountURL.
            String Md5 = Utils.buildSecureCode("GetAllExams");
            String url = getExerciseCountURL(Md5);
            try {
                HttpDownload download = new HttpDownload(url);
                boolean examChosen = parserData(download.getContent());
                Message msg = new Message();
                msg.what = EXAM_SUCCESS;
                msg.obj = examChosen;
                mHandler.sendMessage(msg);
            } catch (Exception e) {
                mHandler.sendEmptyMessage(EXAM_FAILED);
                e.printStackTrace();
            }
        }

        private String getExerciseCountURL(String md5) {
            StringBuilder sb = new StringBuilder();
            // Formats url_all_exams with 10 and the user id. This relies on InfoManager already
            // holding the account, which both success cases set before starting this runnable.
            sb.append(String.format(getString(R.string.url_all_exams),
                    10,
                    InfoManager.getInstance().getUserID()));
            sb.append(md5);
            return sb.toString();
        }
    }

    // 忘记密码
    private void retrievePassword() {
        IntentUtil.startRetrievePasswordActivity(this);
    }

    /**
     * Reads "GetAllExamsResult" from the body and returns whether a current exam location was
     * recorded. When it was, the matching entry's ids and name are saved to MySharedPreferences
     * and to the static fields of ExamApplication. "AreaS" records the same yes or no as a boolean
     * preference.
     */
    public boolean parserData(String content) {
        boolean flag = true;
        List<HashMap<String, String>> listCache = new ArrayList<HashMap<String, String>>();
        try {
            JSONObject examsResult = new JSONObject(content).getJSONObject("GetAllExamsResult");
            JSONArray jarr = examsResult.getJSONArray("List");
            String examid = examsResult.getString("ExamId");
            String status = examsResult.getString("S");
            // Either condition stores AreaS false and returns false before the list is read.
            // Example: S "1" with ExamId "0" returns false; S "1" with ExamId "12" goes on to scan
            // the list.
            if (status.equals("-1") || examid.equals("0")) {
                flag = false;
                MySharedPreferences.getMySharedPreferences(LoginActivity.this)
                        .setbooleanValue("AreaS", false);
                return flag;
            } else {
                MySharedPreferences.getMySharedPreferences(LoginActivity.this)
                        .setbooleanValue("AreaS", true);
            }
            for (int i = 0; i < jarr.length(); i++) {
                JSONObject jsonObject = jarr.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("locationname", jsonObject.getString("LocationName"));
                map.put("id", jsonObject.getString("ID"));
                map.put("areaid", jsonObject.getString("AreaID"));
                // Only the entry whose ID string equals ExamId is saved. Example: ExamId "12" and
                // an entry with ID "12" and AreaID "3" store LocationId 12 and AreaId 3. If no
                // entry matches, nothing is saved but the result stays true; if several match, the
                // last one wins.
                if (jsonObject.getString("ID").equals(examid)) {
                    MySharedPreferences.getMySharedPreferences(LoginActivity.this)
                            .setIntValue("LocationId",
                                    Integer.parseInt(jsonObject.getString("ID")));
                    MySharedPreferences.getMySharedPreferences(LoginActivity.this)
                            .setIntValue("AreaId",
                                    Integer.parseInt(jsonObject.getString("AreaID")));
                    MySharedPreferences
                            .getMySharedPreferences(LoginActivity.this).setValue(
                            "LocationName",
                            jsonObject.getString("LocationName"));
                    ExamApplication.mLocationId = Integer
                            .parseInt(jsonObject.getString("ID"));
                    ExamApplication.mAreaId = Integer.parseInt(jsonObject
                            .getString("AreaID"));
                    ExamApplication.mLocationName = jsonObject
                            .getString("LocationName");
                }
                listCache.add(map);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A missing key or malformed body yields false. AreaS may already have been set to
            // true by then.
            flag = false;
        }
        return flag;
    }

    /**
     * Trims both fields. When verifyLogin accepts them, it shows the dialog and queues
     * LoginRunnable; otherwise verifyLogin has already shown a toast.
     */
    private void login() {
        String userName = mEtUserName.getText().toString().trim();
        String userPassWord = mEtUserPassWord.getText().toString().trim();
        if (verifyLogin(userName, userPassWord)) {
            mMyDialog.setTextTip("正在登录");
            mMyDialog.show();
            Utils.executeTask(new LoginRunnable(userName, userPassWord));
        }
    }

    /**
     * Checks only for empty values, account first. Unlike registration, login has no six-character
     * minimum.
     */
    private boolean verifyLogin(String userName, String userPassWord) {
        boolean flag = false;
        if (userName.equals("")) {
            Toast.makeText(this, getString(R.string.tip_account_empty),
                    Toast.LENGTH_SHORT).show();
        } else if (userPassWord.equals("")) {
            Toast.makeText(this, getString(R.string.tip_password_empty),
                    Toast.LENGTH_SHORT).show();
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Exchanges a third-party name, id and provider tag for an account from the server. On success
     * it stores the account and posts LOGIN_SUCCESS.
     */
    class ThridLoginRunnable implements Runnable {
        private String userName, userId, type;
        private AccountInfo account;

        public ThridLoginRunnable(String userName, String userId, String type) {
            this.userName = userName;
            this.userId = userId;
            this.type = type;
        }

        @Override
        public void run() {
            Message msg = new Message();
            try {
                StringBuilder para = new StringBuilder();
                // The signed string has the form "<prefix>$InfoLogin$<name>$<id>$<type>$" and is
                // hashed by Utils.md5EncryptStr with true as its flag.
                para.append("YOUR_MD5_SECRET_KEY").append("$InfoLogin$")
                        .append(userName.trim()).append("$").append(userId.trim())
                        .append("$").append(type.trim()).append("$");
                String md5str = Utils.md5EncryptStr(para.toString(), true);
                StringBuilder prefix = new StringBuilder();
                // The whole query is URL-encoded, encrypted with TripleDES.keyEncrypt and
                // substituted into url_regesit. That is the same template registration uses; the
                // Action field is what differs.
                prefix.append("Md5str=").append(md5str).append("&Action=InfoLogin")
                        .append("&UserName=").append(userName.trim())
                        .append("&InfoID=").append(userId).append("&InfoType=")
                        .append(type.trim());
                String url = String.format(getString(R.string.url_regesit),
                        TripleDES.keyEncrypt(URLEncoder.encode(prefix.toString())));
                HttpDownload downloader = new HttpDownload(url);
                // Parsed with an empty password because this route has none. A null result posts
                // FAILED, so the toast shows RegisterParser.getError().
                account = RegisterParser.parse(downloader.getContent(), "");
                if (account == null) {
                    msg.what = FAILED;
                    mHandler.sendMessage(msg);
                } else {
                    // The stored name is replaced by the provider's name before the account is
                    // saved with the current time and 1.
                    account.userName = userName;
                    ExamORM.getInstance(getApplicationContext())
                            .insertOrUpdateAccount(account,
                                    System.currentTimeMillis(), 1);
                    msg.what = LOGIN_SUCCESS;
                    msg.obj = account;
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                // Network errors and a trim on a null name or id both end here as LOGIN_FAILED.
                msg.what = LOGIN_FAILED;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Logs in with a typed account and password. The AccountInfo built in the constructor is not
     * what gets stored; the account returned by LoginParser is.
     */
    class LoginRunnable implements Runnable {
        private String userName;
        private String userPassword;
        private AccountInfo account;

        public LoginRunnable(String userName, String userPassword) {
            this.userName = userName;
            this.userPassword = userPassword;
            account = new AccountInfo();
            account.userName = userName;
            account.password = userPassword;
        }

        @Override
        public void run() {
            Message msg = new Message();
            try {
                String Md5 = Utils.buildSecureCode("Login");
                String url = getLoginInfoURL(Md5);
                HttpDownload downloader = new HttpDownload(url);
                // LoginParser receives the plaintext password along with the body. A null result
                // posts LOGIN_FAILED.
                AccountInfo accountCace = LoginParser.parse(
                        downloader.getContent(), userPassword);
                if (accountCace == null) {
                    msg.what = LOGIN_FAILED;
                    mHandler.sendMessage(msg);
                } else {
                    mExamORM.insertOrUpdateAccount(accountCace,
                            System.currentTimeMillis(), 1);
                    msg.what = LOGIN_SUCCESS;
                    msg.obj = accountCace;
                    // InfoManager is set here on the worker thread and again by the handler with
                    // the same object, so the account is available before GetExamsRunnable starts.
                    InfoManager.getInstance().setAccountInfo(accountCace);
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                msg.what = LOGIN_FAILED;
                mHandler.sendMessage(msg);
            }
        }

        /**
         * Formats url_login with the user name URL-encoded as UTF-8 and with
         * Utils.md5EncryptStr(password, false), then appends the secure code.
         * UnsupportedEncodingException reaches run's catch as LOGIN_FAILED.
         */
        private String getLoginInfoURL(String md5)
                throws UnsupportedEncodingException {
            StringBuilder sb = new StringBuilder();
            sb.append(String.format(getString(R.string.url_login),
                    URLEncoder.encode(userName, "UTF-8"),
                    Utils.md5EncryptStr(userPassword, false)));
            sb.append(md5);
            return sb.toString();
        }
    }

    /**
     * Registers a new account with the trimmed name and password. On success it stores the account
     * and posts SUCESS.
     */
    class RegistEmailRunnable implements Runnable {
        private String userName;
        private String userPassword;
        private AccountInfo account;

        public RegistEmailRunnable(String userName, String userPassword) {
            this.userName = userName;
            this.userPassword = userPassword;
            account = new AccountInfo();
            account.userName = userName;
            account.password = userPassword;
        }

        @Override
        public void run() {
            Message msg = new Message();
            try {
                StringBuilder para = new StringBuilder();
                // The password appears twice, matching the PassWord and PwdConfirm fields of the
                // query built next.
                para.append("YOUR_MD5_SECRET_KEY").append("$Reg$")
                        .append(userName.trim()).append("$")
                        .append(userPassword.trim()).append("$")
                        .append(userPassword.trim()).append("$");
                String md5str = Utils.md5EncryptStr(para.toString(), true);
                StringBuilder prefix = new StringBuilder();
                prefix.append("Md5str=").append(md5str).append("&Action=Reg")
                        .append("&UserName=").append(userName.trim())
                        .append("&PassWord=").append(userPassword.trim())
                        .append("&PwdConfirm=").append(userPassword.trim());
                String url = String.format(getString(R.string.url_regesit),
                        TripleDES.keyEncrypt(URLEncoder.encode(prefix.toString())));
                HttpDownload downloader = new HttpDownload(url);
                account = RegisterParser.parse(downloader.getContent(),
                        userPassword);
                if (account == null) {
                    msg.what = FAILED;
                    mHandler.sendMessage(msg);
                } else {
                    // Before saving, the account's password is set to TripleDES.keyEncrypt of the
                    // trimmed password, replacing whatever the parse left there.
                    account.password = TripleDES.keyEncrypt(userPassword.trim());
                    ExamORM.getInstance(getApplicationContext())
                            .insertOrUpdateAccount(account,
                                    System.currentTimeMillis(), 1);
                    msg.what = SUCESS;
                    msg.obj = account;
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                // Exceptions post FAILED as well, so the toast shows RegisterParser.getError()
                // text rather than a network-specific message unless the device is offline.
                msg.what = FAILED;
                mHandler.sendMessage(msg);
            }
        }
    }
}
