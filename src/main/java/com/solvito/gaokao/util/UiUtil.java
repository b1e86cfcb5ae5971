/*
 * Reads the width in pixels from the resources' DisplayMetrics, which follow the current
 * orientation.
 */
package com.solvito.gaokao.util;

import android.content.Context;

/**
 * Screen measures.
 */
public class UiUtil {

    /** The screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
