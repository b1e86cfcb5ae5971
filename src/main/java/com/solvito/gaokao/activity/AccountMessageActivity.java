/*
 * Shows the signed-in user's name from InfoManager on an account screen, in a night or day layout.
 * The change button toggles between the read-only name text and an edit field, relabelling itself
 * "finish" or "change" to match. The title-bar back button leaves through
 * BaseActivity.onBackTopPressed.
 */
package com.solvito.gaokao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.solvito.gaokao.R;
import com.solvito.gaokao.util.ConfigExam;
import com.solvito.gaokao.util.InfoManager;

/**
 * 文件名：AccountMessageActivity 功能:账户信息设置
 */
public class AccountMessageActivity extends BaseActivity implements
		View.OnClickListener {

	private CheckedTextView mCheckedLeft;
	private CheckedTextView mTitleBar;

	private EditText mEtAccountName;
	private Button mBtnChange;
	private TextView mTvAcountName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ConfigExam.bNightMode) {
			setContentView(R.layout.activity_account_msg_night);
		} else {
			setContentView(R.layout.activity_account_msg);
		}
		findViewById();
		initView();
	}

	private void findViewById() {
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);

		mEtAccountName = (EditText) findViewById(R.id.et_acount_name);
		mBtnChange = (Button) findViewById(R.id.btn_account_change);

		mTvAcountName = (TextView) findViewById(R.id.tv_acount_name);
	}

	private void initView() {
		mCheckedLeft.setOnClickListener(this);
		mTitleBar.setText(getString(R.string.user_center_account_info));

		mTvAcountName.setText(InfoManager.getInstance().getUserName());

		mBtnChange.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		case R.id.btn_account_change:
			// The visibility of the name text decides the mode: the first press hides the text and
			// shows the edit field, and the second press swaps them back.
			if (mTvAcountName.getVisibility() == View.VISIBLE) {
				mTvAcountName.setVisibility(View.GONE);
				mEtAccountName.setVisibility(View.VISIBLE);
				mBtnChange.setText(getResources().getString(R.string.finish));
			} else {
				mTvAcountName.setVisibility(View.VISIBLE);
				mEtAccountName.setVisibility(View.GONE);
				mBtnChange.setText(getResources().getString(R.string.change));
			}
			break;
		}
	}
}
