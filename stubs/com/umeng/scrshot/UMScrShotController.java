// Stand-in for the Umeng screenshot SDK: the listener a finished screenshot is handed to.
package com.umeng.scrshot;

import android.graphics.Bitmap;

public class UMScrShotController {

    public interface OnScreenshotListener {
        void onComplete(Bitmap bmp);
    }
}
