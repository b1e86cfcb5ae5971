// Stand-in for the SlidingMenu library: a FrameLayout holding the activity's content ("above") and
// a behind view (the menu) laid over it. Showing the menu makes the behind view visible, showing
// the content hides it; a horizontal swipe does the same while sliding is enabled.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private View mContent;
    private View mMenu;
    private int mMode = LEFT;
    private int mBehindOffset;
    private int mShadowWidth;
    private int mShadowDrawable;
    private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
    private boolean mSlidingEnabled = true;
    private final int mTouchSlop;
    private float mDownX, mDownY;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContent(View content) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = content;
        addView(content, 0);
    }

    public void setMenu(int res) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = LayoutInflater.from(getContext()).inflate(res, this, false);
        mMenu.setVisibility(View.GONE);
        addView(mMenu);
        layoutMenu();
    }

    /** The menu sits on its side and leaves the behind offset of the content uncovered. */
    private void layoutMenu() {
        if (mMenu == null) {
            return;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (mMode == LEFT) {
            lp.gravity = Gravity.LEFT;
            lp.rightMargin = mBehindOffset;
        } else {
            lp.gravity = Gravity.RIGHT;
            lp.leftMargin = mBehindOffset;
        }
        mMenu.setLayoutParams(lp);
    }

    public void setMode(int mode) {
        mMode = mode;
        layoutMenu();
    }

    public void setBehindOffsetRes(int resID) {
        mBehindOffset = getContext().getResources().getDimensionPixelSize(resID);
        layoutMenu();
    }

    /**
     * The shadow width and drawable are only stored and never drawn here, while the library draws
     * that shadow along the edge of the content.
     */
    public void setShadowWidthRes(int resID) {
        mShadowWidth = getContext().getResources().getDimensionPixelSize(resID);
    }

    public void setShadowDrawable(int resID) {
        mShadowDrawable = resID;
    }

    /**
     * The touch mode is stored, but slide never reads it, so a swipe is taken from anywhere. The
     * library limits where a swipe may start by this mode.
     */
    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    public boolean isMenuShowing() {
        return mMenu != null && mMenu.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the menu at once, with no animation, unlike the library, which slides it open.
     */
    public void showMenu() {
        if (mMenu != null) {
            mMenu.setVisibility(View.VISIBLE);
        }
    }

    public void showContent() {
        if (mMenu != null) {
            mMenu.setVisibility(View.GONE);
        }
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    /**
     * A horizontal swipe towards the menu's side closes it, away from it opens it. Returns true
     * once the swipe has been taken.
     */
    private boolean slide(MotionEvent ev) {
        if (!mSlidingEnabled || mMenu == null) {
            return false;
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = ev.getX() - mDownX;
            if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                if ((mMode == LEFT) == (dx > 0)) {
                    showMenu();
                } else {
                    showContent();
                }
                return true;
            }
            break;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return slide(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        slide(ev);
        return mSlidingEnabled && mMenu != null;
    }
}
