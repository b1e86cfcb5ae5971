// Stand-in for the Umeng social SDK: shake-to-share. No sensor is used: registering keeps the listener until it is
// unregistered, and shake() stands for a shake of the device: the screen is captured (PLATFORM_SCRSHOT) and shared with
// the text to the first platform, what would be shared is recorded in static fields a test can read, and the listener hears
// of it as from the real SDK.
package com.umeng.socialize.sensor.controller;

import android.app.Activity;
import android.graphics.Bitmap;

import com.umeng.scrshot.adapter.UMAppAdapter;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.sensor.UMSensor;
import com.umeng.socialize.sensor.beans.ShakeMsgType;

import java.util.List;

public class UMShakeService {
    /** The service whose listener is registered last, for a shake; the text, screenshot and platform of the last shake's share. */
    public static UMShakeService sRegistered;
    public static String sLastShareContent;
    public static Bitmap sLastScreenshot;
    public static SHARE_MEDIA sLastPlatform;

    private String mShareContent;
    private ShakeMsgType mShakeMsgType;
    private UMSensor.OnSensorListener mListener;
    private UMAppAdapter mAdapter;
    private List<SHARE_MEDIA> mPlatforms;

    public void setShareContent(String content) {
        mShareContent = content;
    }

    public void setShakeMsgType(ShakeMsgType type) {
        mShakeMsgType = type;
    }

    public void registerShakeListender(Activity activity, UMAppAdapter adapter, int speedShreshold,
            boolean shakeEnabled, List<SHARE_MEDIA> platforms, UMSensor.OnSensorListener listener) {
        mListener = listener;
        mAdapter = adapter;
        mPlatforms = platforms;
        sRegistered = this;
    }

    public void unregisterShakeListener(Activity activity) {
        mListener = null;
        if (sRegistered == this) {
            sRegistered = null;
        }
    }

    /** A shake: nothing happens unless a listener is registered. */
    public void shake() {
        if (mListener == null) {
            return;
        }
        mListener.onStart();
        sLastShareContent = mShareContent;
        sLastScreenshot = mShakeMsgType == ShakeMsgType.PLATFORM_SCRSHOT ? mAdapter.getBitmap() : null;
        sLastPlatform = mPlatforms.get(0);
        mListener.onComplete(sLastPlatform, 200, new SocializeEntity());
    }
}
