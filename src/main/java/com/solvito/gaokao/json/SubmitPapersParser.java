/*
 * Reads SaveUserPaperResult from a paper-submission response and returns true only when its S is
 * "1". Any other status stores Msg for getError; empty input, unparsable JSON or a missing
 * SaveUserPaperResult returns false.
 */
package com.solvito.gaokao.json;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交试卷数据解析
 * */
public class SubmitPapersParser {
	public static final String TAG = SubmitPapersParser.class.getSimpleName();

	/**
	 * Static, so getError returns the last failure message recorded by any call.
	 */
	private static String error;

	public static String getError() {
		return error;
	}

	public static boolean parse(String returnData) {
		boolean result = false;
		if (!TextUtils.isEmpty(returnData)) {
			try {
				JSONObject jsonObject = new JSONObject(returnData);
				jsonObject = jsonObject.getJSONObject("SaveUserPaperResult");
				String strS = jsonObject.optString("S");
				if (!strS.equals("") && strS.equals("1")) {// 提交试卷成功
					result = true;
				} else {//错误
					error = jsonObject.optString("Msg");
					result = false;
				}
			} catch (JSONException e) {
				result = false;
				e.printStackTrace();
			}
		}
		return result;
	}

}
