/*
 * Reports whether the EditNoteResult reply has status "1". Empty input, a malformed reply or a
 * missing EditNoteResult all give false; only a non-"1" status stores Msg in the static error,
 * which is shared and kept from earlier calls.
 */
package com.solvito.gaokao.json;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteEditParser {

	public static final String TAG = NoteEditParser.class.getSimpleName();
	private static String error;

	public static String getError() {
		return error;
	}

	public static boolean parse(String returnData) {
		boolean mIsEditSuccess = false; //默认编辑失败
		if (TextUtils.isEmpty(returnData)) {
			return mIsEditSuccess;
		}
		try {
			JSONObject jsonObject = new JSONObject(returnData);
			jsonObject = jsonObject.getJSONObject("EditNoteResult");
			if ("1".equals(jsonObject.optString("S"))) {
				mIsEditSuccess = true;
			} else {
				error = jsonObject.optString("Msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mIsEditSuccess;
	}
}
