/*
 * Shows a tip image in a dialog that closes when its display_papers_lin container is tapped, while
 * taps outside the window are ignored.
 */
package com.solvito.gaokao.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvito.gaokao.R;

public class HintDialog extends Dialog implements android.view.View.OnClickListener{

	private LinearLayout mLin;
	private ImageView mImageView;
	public HintDialog(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_display_papers_tip);
		setCanceledOnTouchOutside(false);
		findViewById();

	}

	private void findViewById() {
		mLin = (LinearLayout) findViewById(R.id.display_papers_lin);
		mImageView = (ImageView) findViewById(R.id.imageView_chapter_tip);
		mLin.setOnClickListener(this); 
	}

	/**
	 * Swaps in the tip image from the given drawable resource id.
	 */
	public void setImageView(int resourceID){
		mImageView.setImageResource(resourceID);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.display_papers_lin:
			dismiss();
			break;

		default:
			break;
		}
	}
}
