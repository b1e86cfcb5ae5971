// Stand-in for the Umeng social SDK: the platforms a share service offers and their order. The
// platform "chosen" by the last openShare is the first of that order.
package com.umeng.socialize.bean;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;

public class SocializeConfig {
    private static SHARE_MEDIA sSelectedPlatform = SHARE_MEDIA.GENERIC;

    private SHARE_MEDIA[] mPlatformOrder = new SHARE_MEDIA[0];

    public UMWXHandler supportWXPlatform(Context context, String appId, String contentUrl) {
        return new UMWXHandler();
    }

    public UMWXHandler supportWXCirclePlatform(Context context, String appId, String contentUrl) {
        return new UMWXHandler();
    }

    public void supportQQPlatform(Activity activity, String appId, String targetUrl) {
    }

    public void setPlatformOrder(SHARE_MEDIA... platforms) {
        mPlatformOrder = platforms;
    }

    /** No sign-in is ever started here, so no handler waits for a result. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }

    public void selectFirstPlatform() {
        if (mPlatformOrder.length > 0) {
            sSelectedPlatform = mPlatformOrder[0];
        }
    }

    public static SHARE_MEDIA getSelectedPlatfrom() {
        return sSelectedPlatform;
    }
}
