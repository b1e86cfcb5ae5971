/*
 * Catches an IllegalArgumentException thrown by the ViewPager superclass while it intercepts or
 * handles a touch, and reports that event as not handled (false).
 */
package com.solvito.gaokao.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class Exam8ViewPager extends ViewPager {

	public Exam8ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public Exam8ViewPager(Context context) {
		super(context);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		try {
			result =  super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Only the intercept path prints the stack trace; onTouchEvent drops the exception
			// quietly.
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		try {
			result =  super.onTouchEvent(ev);
		}catch (IllegalArgumentException ex) {
			// ignored, the event is reported as not handled
		}
		return result;
	}
}
