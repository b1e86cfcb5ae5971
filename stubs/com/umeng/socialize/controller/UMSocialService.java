// Stand-in for the Umeng social SDK: a share service. openShare does not open a panel or reach any
// platform; it records what would be shared in static fields that a test can read.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {
    /** The text, the media (one of each kind) and the image of the last openShare. */
    public static String sLastShareContent;
    public static List<Object> sLastShareMedia;
    public static UMImage sLastShareImage;

    private final SocializeConfig mConfig = new SocializeConfig();
    private String mShareContent;
    private final Map<Class<?>, Object> mShareMedia = new LinkedHashMap<Class<?>, Object>();

    public SocializeConfig getConfig() {
        return mConfig;
    }

    public void setShareContent(String content) {
        mShareContent = content;
    }

    /** A medium replaces the one of its own kind set before. */
    public void setShareMedia(Object media) {
        mShareMedia.remove(media.getClass());
        mShareMedia.put(media.getClass(), media);
    }

    public void openShare(Activity activity, boolean forceLogin) {
        sLastShareContent = mShareContent;
        sLastShareMedia = new ArrayList<Object>(mShareMedia.values());
        sLastShareImage = (UMImage) mShareMedia.get(UMImage.class);
        mConfig.selectFirstPlatform();
    }
}
