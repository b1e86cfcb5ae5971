/*
 * Confirmation dialog for leaving the note editor. The negative button only closes the dialog,
 * while the positive one closes it and finishes the NoteEditAcitvity it was built with. The
 * constructor lays out the window, then looks up the two buttons, then wires them to onClick.
 */
package com.solvito.gaokao.view;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.solvito.gaokao.R;
import com.solvito.gaokao.activity.NoteEditAcitvity;

/**
 * 笔记取消确认弹框
 * 
 * 
 */
public class NoteCancelDialog extends Dialog implements
		android.view.View.OnClickListener

{
	private TextView mBtnNegative, mBtnPositive;

	private NoteEditAcitvity mNoteEditAcitvity;

	public NoteCancelDialog(NoteEditAcitvity context) {
		super(context, R.style.upgrade_dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_note_cancel_dialog);
		// Called after setContentView so that the dialog window fills the screen.
		getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		setCanceledOnTouchOutside(false);

		mNoteEditAcitvity = context;
		// Must run before initView, which sets listeners on the buttons found here.
		findViewById();
		initView();
	}

	private void findViewById() {
		mBtnNegative = (TextView) findViewById(R.id.btn_negative);
		mBtnPositive = (TextView) findViewById(R.id.btn_positive);
	}

	private void initView() {
		mBtnNegative.setOnClickListener(this);
		mBtnPositive.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_negative:
			dismiss();
			break;
		case R.id.btn_positive:
			// Dismissed first so the dialog window is not still attached when the activity
			// finishes.
			dismiss();
			mNoteEditAcitvity.finish();
			break;
		default:
			break;
		}
	}

}
