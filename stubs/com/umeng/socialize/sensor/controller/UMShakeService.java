// Stand-in for the Umeng social SDK: shake-to-share. No sensor is used: registering only keeps the
// listener until it is unregistered, and no shake ever fires.
package com.umeng.socialize.sensor.controller;

import android.app.Activity;

import com.umeng.scrshot.adapter.UMAppAdapter;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sensor.UMSensor;
import com.umeng.socialize.sensor.beans.ShakeMsgType;

import java.util.List;

public class UMShakeService {
    private String mShareContent;
    private ShakeMsgType mShakeMsgType;
    private UMSensor.OnSensorListener mListener;

    public void setShareContent(String content) {
        mShareContent = content;
    }

    public void setShakeMsgType(ShakeMsgType type) {
        mShakeMsgType = type;
    }

    public void registerShakeListender(Activity activity, UMAppAdapter adapter, int speedShreshold,
            boolean shakeEnabled, List<SHARE_MEDIA> platforms, UMSensor.OnSensorListener listener) {
        mListener = listener;
    }

    public void unregisterShakeListener(Activity activity) {
        mListener = null;
    }
}
