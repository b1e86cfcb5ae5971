/*
 * Tells whether the server accepted a collect or un-collect request for one question, reading only
 * the status inside the UserFavorResult object.
 */
package com.solvito.gaokao.json;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the reply to collecting or un-collecting one question:
 * {"UserFavorResult":{"S":"1","Msg":".."}}.
 */
public class SingleQuestionCollectParser {
    public final String TAG = SingleQuestionCollectParser.class.getSimpleName();

    /**
     * Returns true only when S is "1".
     */
    public boolean parser(String returnData) {
        boolean result = false;
        if (TextUtils.isEmpty(returnData)) {
            return result;
        }
        try {
            // A missing UserFavorResult or unreadable text throws into the catch and leaves the
            // result false. Msg is never read.
            JSONObject jsonObject = new JSONObject(returnData).getJSONObject("UserFavorResult");
            if ("1".equals(jsonObject.optString("S"))) {
                result = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
