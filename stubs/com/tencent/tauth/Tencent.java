// Stand-in for the Tencent QQ open SDK: a sign-in that asks no server. login signs in a fixed test user
// at once and hands the listener, on the calling thread, the token reply
// {"ret":0,"openid":OPEN_ID,"access_token":ACCESS_TOKEN,"expires_in":EXPIRES_IN}.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQAuth;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String OPEN_ID = "qq_openid_10001";
    public static final String ACCESS_TOKEN = "qq_token_10001";
    public static final long EXPIRES_IN = 7776000;

    private final QQAuth mQQAuth;

    private Tencent(QQAuth auth) {
        mQQAuth = auth;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(QQAuth.createInstance(appId, context));
    }

    /**
     * The scope is ignored here, while the SDK asks the user to grant it.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        mQQAuth.getQQToken().setOpenId(OPEN_ID);
        mQQAuth.getQQToken().setAccessToken(ACCESS_TOKEN);
        JSONObject values = new JSONObject();
        try {
            values.put("ret", 0);
            values.put("openid", OPEN_ID);
            values.put("access_token", ACCESS_TOKEN);
            values.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.onComplete(values);
    }
}
