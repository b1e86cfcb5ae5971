// Stand-in for the Tencent QQ open SDK: the session of one app id. One instance per app id, so the
// session a Tencent sign-in opens is the one QQAuth.createInstance for that id reports.
package com.tencent.connect.auth;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class QQAuth {
    private static final Map<String, QQAuth> sInstances = new HashMap<String, QQAuth>();

    private final QQToken mToken;

    private QQAuth(String appId) {
        mToken = new QQToken(appId);
    }

    public static synchronized QQAuth createInstance(String appId, Context context) {
        QQAuth auth = sInstances.get(appId);
        if (auth == null) {
            auth = new QQAuth(appId);
            sInstances.put(appId, auth);
        }
        return auth;
    }

    /**
     * Valid as soon as an access token is set, since no expiry is kept here; the SDK also checks
     * expiry.
     */
    public boolean isSessionValid() {
        return mToken.getAccessToken() != null;
    }

    public QQToken getQQToken() {
        return mToken;
    }
}
