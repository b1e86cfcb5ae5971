/*
 * Checks the user's answer to a password security question as one step of the forgot-password
 * flow. OnClickNext rejects a blank answer, shows the sending dialog and hands QuestionRunnable to
 * Utils.executeTask. The runnable signs, encrypts and sends the request, parses the reply and
 * posts SUCESS or FAILED to mHandler. On success mHandler passes the user name and answer to the
 * reset-password screen and closes this one; on failure it shows the parser's error text.
 */
package com.solvito.gaokao.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.gaokao.R;
import com.solvito.gaokao.http.HttpDownload;
import com.solvito.gaokao.json.SubmitAnswerParser;
import com.solvito.gaokao.util.IntentUtil;
import com.solvito.gaokao.util.TripleDES;
import com.solvito.gaokao.util.Utils;
import com.solvito.gaokao.view.MyDialog;

import java.net.URLEncoder;

/**
 * 提交答案页面
 */
public class SubmitAnswerActivity extends BaseActivity implements View.OnClickListener {
	private CheckedTextView mCheckedLeft;
	private Button mBtnNext;
	private TextView mTvQuestion;
	private EditText mAccountAnswer;
	private LinearLayout mLinAccountAnswer;
	private RelativeLayout mContainMain;
	private String mUserName;
	private MyDialog mMyDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_answer);

		findViewById();
		initView();
		initData();
		// initPopupView runs after initData; mMyDialog is first needed only when the user taps
		// next.
		initPopupView();
	}

	private void initPopupView() {
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip(getString(R.string.tip_sending));
	}

	private void findViewById() {
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mBtnNext = (Button) findViewById(R.id.btn_next);
		mTvQuestion = (TextView) findViewById(R.id.Tv_Question);
		mAccountAnswer = (EditText) findViewById(R.id.account_answer);
		((CheckedTextView) findViewById(R.id.title_bar)).setText("忘记密码");

		// Left-aligns the empty field and centres typed text.
		mAccountAnswer.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0) {
					mAccountAnswer.setGravity(Gravity.LEFT);
				} else {
					mAccountAnswer.setGravity(Gravity.CENTER);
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
		mContainMain = (RelativeLayout) findViewById(R.id.contain_main);
		mLinAccountAnswer = (LinearLayout) findViewById(R.id.lin_account_answer);
	}

	private void initView() {
		mCheckedLeft.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		// A tap on the wrapper around the answer box moves focus into it through
		// Utils.setEditFocuse.
		mLinAccountAnswer.setOnClickListener(this);
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// The question and the user name come from the extras of the intent that opened this
		// screen.
		mTvQuestion.setText(bundle.getString("Question"));
		mUserName = bundle.getString("UserName");
	}

	/**
	 * 按钮点击事件实现
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:// 返回
			onBackTopPressed();
			break;
		case R.id.lin_account_answer:// 答案编辑框
			Utils.setEditFocuse(mContainMain, mAccountAnswer);
			break;
		case R.id.btn_next:// 下一步按钮
			OnClickNext();
			break;
		default:
			break;
		}
	}

	private void OnClickNext() {
		// Input made only of whitespace trims to empty and is rejected with a toast, so no request
		// is sent.
		String strAnswer = mAccountAnswer.getText().toString().trim();
		if (strAnswer.equals("")) {
			Toast.makeText(this, getString(R.string.tip_answer_empty),
					Toast.LENGTH_SHORT).show();
		} else {
			mMyDialog.show();
			Utils.executeTask(new QuestionRunnable(strAnswer, mUserName));
		}
	}

	class QuestionRunnable implements Runnable {
		String answer;
		String userName;

		public QuestionRunnable(String answer, String userName) {
			this.answer = answer;
			this.userName = userName;

		}

		@Override
		public void run() {
			String url;
			Message msg = new Message();
			String md5str;
			try {
				StringBuilder para = new StringBuilder();
				// The signed string joins the client tag, the action, and the trimmed user name
				// and answer with $. Its md5 goes into Md5str, and the whole query is URL-encoded,
				// then TripleDES-encrypted and formatted into url_regesit.
				para.append("exam8(566)_android").append("$CheckAnswer$")
						.append(userName.trim()).append("$")
						.append(answer.trim());
				md5str = Utils.md5EncryptStr(para.toString(), true);
				StringBuilder prefix = new StringBuilder();
				prefix.append("Md5str=").append(md5str)
						.append("&Action=CheckAnswer").append("&UserName=")
						.append(userName.trim()).append("&Answer=")
						.append(answer.trim());
				url = String.format(getString(R.string.url_regesit),
						TripleDES.keyEncrypt(URLEncoder.encode(prefix
								.toString())));
				// parse the returned content,deal with the result
				HttpDownload downloader = new HttpDownload(url);
				// A false parse result and any exception both post FAILED; the toast then shows
				// SubmitAnswerParser.getError.
				boolean bSubmitAnswer = SubmitAnswerParser.parse(downloader
						.getContent());
				if (!bSubmitAnswer) {
					msg.what = FAILED;
					mHandler.sendMessage(msg);
				} else {
					msg.what = SUCESS;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				msg.what = FAILED;
				mHandler.sendMessage(msg);
			}
		}

	}

	/**
	 * Message codes for mHandler; only the fact that they differ matters.
	 */
	private final int SUCESS = 273;
	private final int FAILED = 0x222;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCESS:
				mMyDialog.dismiss();			
				Bundle bundle = new Bundle();
				bundle.putString("userName", mUserName);
				// The answer is reread from the field, so it matches the text sent unless the user
				// edited it while the request ran.
				bundle.putString("answer", mAccountAnswer.getText().toString().trim()); // 答案
				IntentUtil.startResetPasswordActivity(SubmitAnswerActivity.this, bundle);
				// finish removes this screen, so going back from the reset screen skips it.
				finish();
				break;
			case FAILED:
				mMyDialog.dismiss();
				Toast.makeText(SubmitAnswerActivity.this, SubmitAnswerParser.getError(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
