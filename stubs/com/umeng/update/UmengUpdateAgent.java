// Stand-in for the Umeng update SDK: an update check that asks no server and always answers
// "no update" (status 1) to the listener, posted to the main thread like a finished check.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;

public class UmengUpdateAgent {
    public static final int STATUS_NO_UPDATE = 1;

    private static boolean sUpdateOnlyWifi = true;
    private static boolean sUpdateAutoPopup = true;
    private static UmengUpdateListener sListener;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        sUpdateOnlyWifi = onlyWifi;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        sUpdateAutoPopup = autoPopup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    public static void update(Context context) {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sListener != null) {
                    sListener.onUpdateReturned(STATUS_NO_UPDATE, null);
                }
            }
        });
    }

    /** Never reached: no update is ever found. */
    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
    }
}
