/*
 * Parses GetUserExamSubjectGkResult.SubjectList from a JSON response into SlidingMenuEaxmListInfo
 * entries holding name, subject id and subject type, returned in a map under
 * "slidingMenuEaxmList"; on a status other than "1" the server's Msg is kept for getError.
 */
package com.solvito.gaokao.json;

import android.text.TextUtils;

import com.solvito.gaokao.info.SlidingMenuEaxmListInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 菜单项解析
 */
public class SlidingMenuExamListInfoPare {
	public final String TAG = SlidingMenuExamListInfoPare.class.getSimpleName();
	private String error;

	public String getError() {
		return error;
	}

	/**
	 * Returns null for null or empty input, otherwise a map that stays empty unless the whole list
	 * parses.
	 */
	public HashMap<String, Object> parser(String returnData){
		HashMap<String, Object> hashMap = null;
		if (TextUtils.isEmpty(returnData)) {
			return hashMap;
		}else{
			hashMap = new HashMap<String, Object>();
			try {
				JSONObject jsonObject = new JSONObject(returnData).optJSONObject("GetUserExamSubjectGkResult");
				if("1".equals(jsonObject.optString("S"))){
					JSONArray jsonArray = jsonObject.getJSONArray("SubjectList");
					SlidingMenuEaxmListInfo slidingmenuEaxmListInfo = null;
					List<SlidingMenuEaxmListInfo> slidingMenuEaxmList = new ArrayList<SlidingMenuEaxmListInfo>();
					for(int i=0,len=jsonArray.length(); i<len; i++){
						slidingmenuEaxmListInfo = new SlidingMenuEaxmListInfo();
						JSONObject jsonobj = jsonArray.getJSONObject(i);
						// Strict getters: one entry missing SubjectName, SubjectId or SubjectType
						// throws, the list is never stored, and the caller gets an empty map.
						slidingmenuEaxmListInfo.setExamName(jsonobj.getString("SubjectName"));
						slidingmenuEaxmListInfo.setSubjectID(jsonobj.getInt("SubjectId"));
						slidingmenuEaxmListInfo.setSubjectType(jsonobj.getInt("SubjectType"));
						slidingMenuEaxmList.add(slidingmenuEaxmListInfo);
					}
					hashMap.put("slidingMenuEaxmList", slidingMenuEaxmList);
				}else{
					error = jsonObject.optString("Msg");
					return hashMap;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return hashMap;
	}
}
