/*
 * Turns a JSON response body into SlidingMenuContentInfo entries, one per element of
 * GetTikuFuncsResult.EntityList, each stamped with the caller's subject id, and returns them in a
 * map under "slidingMenuEaxmList"; a status other than "1" keeps the server's Msg for getError.
 */
package com.solvito.gaokao.json;

import android.text.TextUtils;

import com.solvito.gaokao.info.SlidingMenuContentInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 菜单内容解析
 */
public class SlidingMenuContentInfoPare {
	public final String TAG = SlidingMenuContentInfoPare.class.getSimpleName();
	private String error;
	
	public String getError() {
		return error;
	}

	/**
	 * Returns null for null or empty input, and an empty map for a status other than "1" or a
	 * JSONException. Missing entry fields fall back to "" and 0 through optString and optInt
	 * instead of aborting the list.
	 */
	public HashMap<String, Object> parser(String returnData,int SubjectID){
		HashMap<String, Object> hashMap = null;
		if (TextUtils.isEmpty(returnData)) {
			return hashMap;
		}else{
			hashMap = new HashMap<String, Object>();
			try {
				JSONObject jsonObject = new JSONObject(returnData).optJSONObject("GetTikuFuncsResult");
				
				if("1".equals(jsonObject.optString("S"))){
					JSONArray jsonArray = jsonObject.getJSONArray("EntityList");
					SlidingMenuContentInfo slidingMenuContentInfo = null;
					List<SlidingMenuContentInfo> slidingMenuContentInfoList = new ArrayList<SlidingMenuContentInfo>();
					for(int i=0,len=jsonArray.length(); i<len; i++){
						slidingMenuContentInfo = new SlidingMenuContentInfo();
						JSONObject jsonobj = jsonArray.getJSONObject(i);
						slidingMenuContentInfo.setName(jsonobj.optString("ExamTypeName"));
						slidingMenuContentInfo.setType(jsonobj.optInt("ExamType"));
						// SubjectID comes from the argument, not the JSON, so every entry in one
						// call carries the same value.
						slidingMenuContentInfo.setSubjectID(SubjectID);
						slidingMenuContentInfoList.add(slidingMenuContentInfo);
					}
					hashMap.put("slidingMenuEaxmList", slidingMenuContentInfoList);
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
