// Stand-in for the Tencent QQ open SDK: the signed-in user's profile. getUserInfo hands the listener, on
// the calling thread, {"ret":0,"msg":"","nickname":NICKNAME,"openid":<the token's openid>}.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    public static final String NICKNAME = "qq_user_10001";

    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(IUiListener listener) {
        JSONObject info = new JSONObject();
        try {
            info.put("ret", 0);
            info.put("msg", "");
            info.put("nickname", NICKNAME);
            info.put("openid", mToken.getOpenId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.onComplete(info);
    }
}
