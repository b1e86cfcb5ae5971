/*
 * Final step of a password reset: reads the user name and the security answer from the intent
 * extras, checks two new-password fields, and sends the reset from a background task. The task
 * reports through mHandler with SUCCESS or FAILED, the failure carrying a message string. The
 * activity registers with ActivityLogoutUtils in onCreate and removes itself in onDestroy, so a
 * successful reset can close every registered screen through finishAll. Text watchers keep an
 * empty field left-aligned and a filled field centred.
 */
package com.solvito.gaokao.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solvito.gaokao.R;
import com.solvito.gaokao.http.HttpDownload;
import com.solvito.gaokao.json.SubmitAnswerParser;
import com.solvito.gaokao.util.ActivityLogoutUtils;
import com.solvito.gaokao.util.TripleDES;
import com.solvito.gaokao.util.Utils;
import com.solvito.gaokao.view.MyDialog;

import java.net.URLEncoder;

public class ResetPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private CheckedTextView mCheckedLeft;
	private CheckedTextView mTitleBar;
	private Button mBtnConfirm;
	private RelativeLayout mContain_main;
	private EditText mResetPasswordReset;
	private EditText mResetPasswordConfirm;
	private LinearLayout mLinResetPasswordReset;
	private LinearLayout mLinResetPasswordConfirm;
	private MyDialog mMyDialog;
	/**
	 * Message codes that pass results from ResetPasswordRunnable to mHandler.
	 */
	private final int SUCCESS = 0X111;
	private final int FAILED = 0X222;
	private String mUserName;
	private String mAnswer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_modify_password);
		findViewById();
		initView();
		initPopupView();
		initData();
		// Registering lets finishAll close this screen together with the earlier reset steps after
		// a success.
		ActivityLogoutUtils.getInstance().putActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityLogoutUtils.getInstance().remove(this);
	}

	private void initPopupView() {
		mMyDialog = new MyDialog(this, R.style.dialog);
		mMyDialog.setTextTip(getString(R.string.tip_sending));
	}

	private void findViewById() {
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mResetPasswordReset = (EditText) findViewById(R.id.et_reset_password_reset);
		mResetPasswordConfirm = (EditText) findViewById(R.id.et_reset_password_confirm);
		mResetPasswordReset.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty field aligns left and a field with text is centred; the same rule is
				// used for the confirm field below.
				if (s.length() == 0) {
					mResetPasswordReset.setGravity(Gravity.LEFT);
				} else {
					mResetPasswordReset.setGravity(Gravity.CENTER);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mResetPasswordConfirm.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0) {
					mResetPasswordConfirm.setGravity(Gravity.LEFT);
				} else {
					mResetPasswordConfirm.setGravity(Gravity.CENTER);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
		mContain_main = (RelativeLayout) findViewById(R.id.contain_main);
		mLinResetPasswordReset = (LinearLayout) findViewById(R.id.lin_reset_password_reset);
		mLinResetPasswordConfirm = (LinearLayout) findViewById(R.id.lin_reset_password_confirm);
	}

	private void initView() {
		mTitleBar.setText(getString(R.string.register_password_title));
		mCheckedLeft.setOnClickListener(this);
		mBtnConfirm.setOnClickListener(this);
		mLinResetPasswordReset.setOnClickListener(this);
		mLinResetPasswordConfirm.setOnClickListener(this);
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// Precondition: the starting intent carries "userName" and "answer"; without extras
		// getExtras returns null.
		mUserName = bundle.getString("userName");
		mAnswer = bundle.getString("answer");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		case R.id.lin_reset_password_reset:
			Utils.setEditFocuse(mContain_main, mResetPasswordReset);
			break;
		case R.id.lin_reset_password_confirm:
			Utils.setEditFocuse(mContain_main, mResetPasswordConfirm);
			break;
		case R.id.btn_confirm:
			OnClickConfirm();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order and only the first failure is shown. For example, "abc" reports too
	 * short; "abcdef" with confirm "abcdeg" reports a mismatch. Both fields are trimmed, so
	 * surrounding spaces never count toward the six characters.
	 */
	private void OnClickConfirm() {
		String strPasswordReset = mResetPasswordReset.getText().toString()
				.trim();
		String strPasswordConfir = mResetPasswordConfirm.getText().toString()
				.trim();
		if (strPasswordReset.equals("")) {
			Toast.makeText(this, getString(R.string.tip_password_empty), Toast.LENGTH_SHORT)
					.show();
		} else if (strPasswordReset.length() < 6) {
			Toast.makeText(this, getString(R.string.tip_password_too_little), Toast.LENGTH_SHORT)
					.show();
		} else if (strPasswordConfir.equals("")) {
			
			Toast.makeText(this, getString(R.string.tip_reset_password_empty), Toast.LENGTH_SHORT)
					.show();
		} else if (!strPasswordReset.equals(strPasswordConfir)) {
			
			Toast.makeText(this, getString(R.string.tip_password_inconformity), Toast.LENGTH_SHORT)
					.show();
		} else {
			mMyDialog.show();
			// The dialog opens before the task starts and is dismissed in both handler branches.
			Utils.executeTask(new ResetPasswordRunnable(strPasswordReset));
		}
	}

	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				mMyDialog.dismiss();
				// On success the toast shows whatever message SubmitAnswerParser kept from the
				// reply.
				Toast.makeText(ResetPasswordActivity.this, SubmitAnswerParser.getError(), Toast.LENGTH_SHORT)
					.show();
				// Closes all registered activities, this one included.
				ActivityLogoutUtils.getInstance().finishAll();
				break;
			case FAILED:
				mMyDialog.dismiss();
				// FAILED always carries a String in obj: either the parser's message or the
				// no-network text.
				Toast.makeText(ResetPasswordActivity.this, (String) msg.obj, Toast.LENGTH_SHORT)
					.show();
				break;
			}

		};
	};

	class ResetPasswordRunnable implements Runnable {

		String strPassword;

		public ResetPasswordRunnable(String strPassword) {
			this.strPassword = strPassword;
		}

		public void run() {
			try {
				StringBuilder para = new StringBuilder();
				// The signed string is a fixed prefix, then "$ResetPass$", then user name, answer
				// and new password joined by "$", all trimmed. The fields sent below must match
				// these values or the digest will not match.
				para.append("APP_ID_PLACEHOLDER").append("$ResetPass$")
						.append(mUserName.trim()).append("$")
						.append(mAnswer.trim()).append("$")
						.append(strPassword.trim());
				String md5str = Utils.md5EncryptStr(para.toString(), true);
				StringBuilder prefix = new StringBuilder();
				prefix.append("Md5str=").append(md5str)
						.append("&Action=ResetPass").append("&UserName=")
						.append(mUserName.trim()).append("&NewPassword=")
						.append(strPassword.trim()).append("&Answer=")
						.append(mAnswer.trim());
				// The query is URL-encoded, then passed through TripleDES.keyEncrypt, and the
				// result fills the url_regesit format string.
				String url = String.format(getString(R.string.url_regesit),
						TripleDES.keyEncrypt(URLEncoder.encode(prefix
								.toString())));
				HttpDownload down = new HttpDownload(url);
				// A false result means the server refused the reset, and its message goes back as
				// FAILED.
				boolean bSubmitAnswer = SubmitAnswerParser.parse(down
						.getContent());
				if (!bSubmitAnswer) {
					mHandler.sendMessage(mHandler.obtainMessage(FAILED, SubmitAnswerParser.getError()));
				} else {
					mHandler.sendEmptyMessage(SUCCESS);
				}

			} catch (Exception e) {
				// Any exception, from download, parsing or encryption, is reported to the user as
				// a network failure.
				mHandler.sendMessage(mHandler.obtainMessage(FAILED, getString(R.string.no_net_work_message)));
			}
		}
	}
}
