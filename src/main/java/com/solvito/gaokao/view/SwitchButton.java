/*
 * Draws everything in onDraw from isChecked(): a rounded track in one of two colours and a white
 * knob at the left or right end. A tap goes through CompoundButton.performClick, which toggles the
 * state and calls the listener. The setChecked override repaints after each change. The default
 * size is 50 by 28 dp unless the parent's spec overrides it.
 */
package com.solvito.gaokao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.solvito.gaokao.R;

/**
 * The on/off switch of the settings screen. A tap toggles it and reports the new state to the
 * OnCheckedChangeListener; it draws a rounded track with the knob on the right when checked.
 */
public class SwitchButton extends CompoundButton {

	private Paint mPaint;
	private RectF mRect;
	private float mDensity;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mRect = new RectF();
		mDensity = getResources().getDisplayMetrics().density;
		// CompoundButton without a button style is not clickable; performClick does the toggle.
		setClickable(true);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// The state is drawn in onDraw, so a change needs a repaint.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize takes the default under UNSPECIFIED and the smaller of the two under
		// AT_MOST, but the parent's size under EXACTLY. At density 2 the default is 100 by 56 px.
		int width = resolveSize((int) (50 * mDensity), widthMeasureSpec);
		int height = resolveSize((int) (28 * mDensity), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		// Half the height makes the track's ends full semicircles. At 100 by 56 px the radius is
		// 28, so the knob is centred at x 28 or 72 with radius 24, 2dp inside the track.
		float radius = height / 2;
		mPaint.setColor(getResources().getColor(
				isChecked() ? R.color.yj_titlebg_light : R.color.yj_gray_one));
		mRect.set(0, 0, width, height);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);

		float margin = 2 * mDensity;
		float centerX = isChecked() ? width - radius : radius;
		mPaint.setColor(getResources().getColor(R.color.yj_white_one));
		canvas.drawCircle(centerX, radius, radius - margin, mPaint);
	}
}
