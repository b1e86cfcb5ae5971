// Stand-in for the Umeng social SDK: an image to share.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private final Bitmap mBitmap;
    private String mTitle;

    public UMImage(Context context, Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public String getTitle() {
        return mTitle;
    }
}
