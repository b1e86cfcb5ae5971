// Stand-in for the Baidu Frontia SDK: social sign-in that asks no server. authorize succeeds at once,
// on the calling thread, with a user derived from the media type m (lower-cased, e.g. "baidu"):
// id "<m>_id", name "<m>_user", access token "<m>_token", expires in 2592000.
package com.baidu.frontia.api;

import android.app.Activity;

import com.baidu.frontia.FrontiaUser;

import java.util.Locale;

public class FrontiaAuthorization {

    public enum MediaType {
        BAIDU, SINAWEIBO, RENREN
    }

    public void authorize(Activity activity, String mediaType,
            FrontiaAuthorizationListener.AuthorizationListener listener) {
        String media = mediaType.toLowerCase(Locale.US);
        listener.onSuccess(new FrontiaUser(media + "_id", media + "_user", media + "_token", 2592000));
    }
}
