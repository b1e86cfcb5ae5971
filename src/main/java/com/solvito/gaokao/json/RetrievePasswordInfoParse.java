/*
 * Turns the find-password reply into a RetrievePasswordInfo holding the account name and its
 * security question. The reply is URL-decoded as GBK and then parsed. A failure status stores
 * ErrMsg in a static field for getError, to be read once parse has returned null.
 */
package com.solvito.gaokao.json;

import android.text.TextUtils;

import com.solvito.gaokao.info.RetrievePasswordInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the account endpoint's reply to a find-password request: URL-encoded GBK text of
 * {"S":"1","UserName":..,"Question":..} or {"S":"0","ErrMsg":..}.
 */
public class RetrievePasswordInfoParse {

    public static final String TAG = RetrievePasswordInfoParse.class.getSimpleName();
    private static String error;

    public static String getError() {
        return error;
    }

    /**
     * Returns null on empty input, on unreadable text, or when S is not "1"; a failure status
     * leaves its ErrMsg for getError.
     */
    public static RetrievePasswordInfo parse(String returnData) {
        RetrievePasswordInfo info = null;
        if (TextUtils.isEmpty(returnData)) {
            return info;
        }
        try {
            JSONObject jsonObject = new JSONObject(URLDecoder.decode(returnData, "GBK"));
            if ("1".equals(jsonObject.optString("S"))) {
                info = new RetrievePasswordInfo();
                // Both fields are required, and if either is missing the catch sets info back to
                // null.
                info.setUserName(jsonObject.getString("UserName"));
                info.setQuestion(jsonObject.getString("Question"));
            } else {
                // error is written only in this branch, by a reply whose S is not "1".
                error = jsonObject.optString("ErrMsg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            info = null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return info;
    }
}
