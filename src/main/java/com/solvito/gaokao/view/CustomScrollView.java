package com.solvito.gaokao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
	private GestureDetector mGestureDetector;
	View.OnTouchListener mGestureListener;
	private boolean canScroll;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The detector reports whether the current drag is mainly vertical.
		mGestureDetector = new GestureDetector(new YScrollDetector());
		canScroll = true;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		// DOWN starts a gesture and UP or CANCEL ends one, so each gesture is judged afresh.
		if(ev.getAction()==MotionEvent.ACTION_DOWN||ev.getAction()==MotionEvent.ACTION_UP||ev.getAction()==MotionEvent.ACTION_CANCEL){
			canScroll = true;
		}
		// Intercepts only when ScrollView would and the drag is vertical, leaving horizontal drags
		// to children. The detector is fed only when super returns true.
		return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
	}

	// Return false if we're scrolling in the x direction
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// Once a drag turns horizontal, canScroll stays false until the gesture ends.
			if (canScroll) {
				if (Math.abs(distanceY) >= Math.abs(distanceX))
					canScroll = true;
				else
					canScroll = false;
				
			}
			return canScroll;
		}
	}
}
