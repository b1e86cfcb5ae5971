/*
 * Tip dialog with no title bar that shows one text set through setTextTip and stays open when
 * touched outside. One constructor picks a night or day layout.
 */
package com.solvito.gaokao.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.solvito.gaokao.R;
import com.solvito.gaokao.util.ConfigExam;

/**
 * 自定义的对话框
 * 
 */
public class MyDialog extends Dialog {

	private TextView mTextView;

	public MyDialog(Context context, int theme) {
		super(context, theme);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_tip_msg);
		setCanceledOnTouchOutside(false);// 设置点击Dialog不消失
		mTextView = (TextView) findViewById(R.id.tv_tip_msg);
	}

	public MyDialog(Context context, int theme, boolean Owner) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The mode is read only here, so switching it later does not restyle a dialog already
		// built.
		if (ConfigExam.bNightMode) {
			setContentView(R.layout.dialog_tip_msg_night);
		} else {
			setContentView(R.layout.dialog_tip_msg);
		}
		setCanceledOnTouchOutside(false);// 设置点击Dialog不消失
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
