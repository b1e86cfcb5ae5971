package com.solvito.gaokao.json;

import android.text.TextUtils;

import com.solvito.gaokao.info.AccountInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginParser {

	public static final String TAG = LoginParser.class.getSimpleName();
	private static String error;

	public static String getError() {
		return error;
	}

	/**
	 * Returns null on empty input, when S is not "1", or on a JSONException (a malformed response or
	 * one without UserLoginResult). The stored password is the argument, not a value from the response.
	 */
	public static AccountInfo parse(String returnData, String password) {
		AccountInfo user = null;
		if (TextUtils.isEmpty(returnData)) {
			return user;
		}
		try {
			user = new AccountInfo();
			JSONObject jsonObject = new JSONObject(returnData);
			jsonObject = jsonObject.getJSONObject("UserLoginResult");
			if ("1".equals(jsonObject.optString("S"))) {
				user.userId = jsonObject.optInt("UserID");
				user.userName = jsonObject.optString("UserName");
				user.password = password;
				user.groupID = jsonObject.optInt("GroupID");
			} else {
				user = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			user = null;
		}
		return user;
	}
}
