package com.solvito.gaokao.json;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交答案解析
 */
public class SubmitAnswerParser {
	
	public static final String TAG = SubmitAnswerParser.class.getSimpleName();
	
	private static String error;

	public static String getError() {
		return error;
	}

	/**
	 * Decodes the body as URL-encoded GBK before parsing. Returns false for empty input, for a
	 * body that does not parse and for status "0" (its "ErrMsg", or "" without one, goes to
	 * getError); any other status, including a missing one, counts as success.
	 */
	public static boolean parse(String returnData){
		boolean result = false;
		if (!TextUtils.isEmpty(returnData)) {
			try {
				String strData = URLDecoder.decode(returnData, "GBK");
				JSONObject jsonObject = new JSONObject(strData);

				if (jsonObject.optString("S").equals("0")) {
					error = jsonObject.optString("ErrMsg");
					result = false;
				}else{
					error = jsonObject.optString("ErrMsg");
					result = true;
				}
			} catch (JSONException e) {
				result = false;
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				result = false;
				e.printStackTrace();
			}
		}
		return result;
	}
}
