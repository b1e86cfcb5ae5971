/*
 * A title-less dialog whose layout is picked once, at construction, from ConfigExam.bNightMode.
 * setTextTip then changes the message in tv_tip_msg. A touch outside does not close it.
 */
package com.solvito.gaokao.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.solvito.gaokao.R;
import com.solvito.gaokao.util.ConfigExam;

/**
 * The waiting dialog shown while the settings screen checks for a new version.
 */
public class UpgradeDialog extends Dialog {

	private TextView mTextView;

	public UpgradeDialog(Context context, int theme, boolean Owner) {
		super(context, theme);
		// Must come before setContentView; requesting a window feature after content is added
		// throws AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Night mode is read here, at construction; the settings screen builds a new dialog after
		// each theme change.
		if (ConfigExam.bNightMode) {
			setContentView(R.layout.dialog_tip_msg_night);
		} else {
			setContentView(R.layout.dialog_tip_msg);
		}
		setCanceledOnTouchOutside(false);
		mTextView = (TextView) findViewById(R.id.tv_tip_msg);
	}

	/**
	 * 设置提示的内容
	 * 
	 * @param tip
	 */
	public void setTextTip(String tip) {
		mTextView.setText(tip);
	}
}
