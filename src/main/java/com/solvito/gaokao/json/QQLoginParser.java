/*
 * Turns the QQ user-info JSON into a two-element array, name first and id second, or null when
 * there is no usable id.
 */
package com.solvito.gaokao.json;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Takes the name and id out of the QQ user-info reply, {"nickname":..,"openid":..}, in the order
 * the login screen passes them on: {name, id}.
 */
public class QQLoginParser {

    /**
     * Returns null when there is no reply or it carries no id.
     */
    public static String[] parse(JSONObject response) {
        if (response == null) {
            return null;
        }
        String id = response.optString("openid");
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        // A missing nickname gives an empty name; only the id is required.
        return new String[] { response.optString("nickname"), id };
    }
}
