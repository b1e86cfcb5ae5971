/*
 * Turns the account endpoint's reply into an AccountInfo for a newly registered or
 * third-party-logged-in user. The body is URL-decoded as GBK and then parsed as JSON. On a failure
 * status the server's message goes into a static field that getError returns, so a caller reads it
 * after parse returns null.
 */
package com.solvito.gaokao.json;

import android.text.TextUtils;

import com.solvito.gaokao.info.AccountInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the reply of the account endpoint to a registration or a third-party login. Like the
 * other replies of that endpoint (see SubmitAnswerParser) the body is URL-encoded GBK text of a
 * flat object: {"S":"1","UserID":..,"UserName":..,"GroupID":..} or {"S":"0","ErrMsg":..}.
 */
public class RegisterParser {

    public static final String TAG = RegisterParser.class.getSimpleName();
    /**
     * Static, so it holds the ErrMsg of the last failure status that any call read.
     */
    private static String error;

    public static String getError() {
        return error;
    }

    /**
     * Returns null on empty input, on unreadable text, or when S is not "1"; a failure status
     * leaves its ErrMsg for getError. The stored password is the argument.
     */
    public static AccountInfo parse(String returnData, String password) {
        AccountInfo user = null;
        if (TextUtils.isEmpty(returnData)) {
            return user;
        }
        try {
            // Decoding comes first because the JSON sits inside URL-encoded text.
            JSONObject jsonObject = new JSONObject(URLDecoder.decode(returnData, "GBK"));
            if ("1".equals(jsonObject.optString("S"))) {
                user = new AccountInfo();
                // UserID is the only required field. If it is missing, getInt throws and the catch
                // sets user back to null, even though the object was already created.
                user.userId = jsonObject.getInt("UserID");
                user.userName = jsonObject.optString("UserName");
                // The password comes from the caller, because the reply carries none.
                user.password = password;
                user.groupID = jsonObject.optInt("GroupID");
            } else {
                error = jsonObject.optString("ErrMsg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            user = null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return user;
    }
}
