/*
 * Shows a full-screen dialog with a text and a star rating. It is built from the day or night
 * layout that matches ConfigExam.bNightMode when it is created, and a tap on its root container
 * dismisses it.
 */
package com.solvito.gaokao.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvito.gaokao.R;
import com.solvito.gaokao.util.ConfigExam;

public class ExamSitesDialog extends Dialog implements android.view.View.OnClickListener{

	private TextView mTvKaodian;
	private RatingBar mRatingBar;
	private RelativeLayout mRel;

	private LinearLayout mExamSitesLin;
	private Context mContext;
	public ExamSitesDialog(Context context) {

		super(context, R.style.upgrade_dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (ConfigExam.bNightMode) {
			setContentView(R.layout.view_examsites_dialog_night);
		} else {
			setContentView(R.layout.view_examsites_dialog);
		}
		// MATCH_PARENT for both sizes, so container_root covers the screen and any tap outside
		// inner views dismisses.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setCanceledOnTouchOutside(true);
		mContext = context;
		// Must come after setContentView, because these ids are looked up in the layout chosen
		// above.
		findViewById();
		initView();
	}
	private void findViewById() {
		mRel = (RelativeLayout) findViewById(R.id.container_root);
		mTvKaodian = (TextView) findViewById(R.id.tv_kaodian);
		mRatingBar = (RatingBar) findViewById(R.id.rating);
		mExamSitesLin = (LinearLayout) findViewById(R.id.exam_sites_lin);
	}
	private void initView() {
		mRel.setOnClickListener(this);
	}

	public void setKaoDianText(String strKaoDian)
	{
		mTvKaodian.setText(strKaoDian); 
	}
	
	public void setRating(int rating)
	{
		// The int is passed on as a float rating.
		mRatingBar.setRating(rating);
	}
	
	/**
	 * Only recolours exam_sites_lin to the current night mode; the layout picked in the
	 * constructor is not swapped, so this is what follows a later change of mode.
	 */
	public void resetMode() {
		if (ConfigExam.bNightMode) {
			mExamSitesLin.setBackgroundColor(mContext.getResources().getColor(R.color.yj_mainbg_night));
		}
		else {
			mExamSitesLin.setBackgroundColor(mContext.getResources().getColor(R.color.yj_mainbg_light));
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only container_root gets this listener, so taps inside the content that reach no
		// listener leave the dialog open.
		switch (v.getId()) {
		case R.id.container_root:
			dismiss();
			break;

		default:
			break;
		}
	}
}
