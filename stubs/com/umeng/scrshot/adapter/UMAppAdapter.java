// Stand-in for the Umeng screenshot SDK: the activity whose screen a shake captures.
package com.umeng.scrshot.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class UMAppAdapter {
    private final Activity mActivity;

    public UMAppAdapter(Activity activity) {
        mActivity = activity;
    }

    /** The activity's window as it is drawn now. */
    public Bitmap getBitmap() {
        View root = mActivity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }
}
