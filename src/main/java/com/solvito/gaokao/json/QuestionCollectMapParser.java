/*
 * Builds a lookup from question id to favourite flag out of the dynamic-data reply, so the paper
 * screen can mark each question as collected. The map is created first and filled in place, so
 * every path returns it.
 */
package com.solvito.gaokao.json;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads which questions of a paper the user has collected:
 * {"DynamicNoteDataResult":{"S":"1","List":[{"RealQuestionId":1,"IsFavor":1},..]}}, the same
 * reply the analysis screen reads for its dynamic data.
 */
public class QuestionCollectMapParser {
    public final String TAG = QuestionCollectMapParser.class.getSimpleName();

    /**
     * Returns RealQuestionId -> IsFavor (1 collected, 0 not). The map is never null, since the
     * paper screen reads it for every page; it stays empty on a failure.
     */
    public HashMap<Integer, Integer> parser(String returnData) {
        HashMap<Integer, Integer> hashMap = new HashMap<Integer, Integer>();
        if (TextUtils.isEmpty(returnData)) {
            return hashMap;
        }
        try {
            JSONObject jsonObject = new JSONObject(returnData).getJSONObject("DynamicNoteDataResult");
            // Any status other than "1" returns the map empty.
            if ("1".equals(jsonObject.optString("S"))) {
                JSONArray jsonArray = jsonObject.getJSONArray("List");
                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                    JSONObject jsonobj = jsonArray.getJSONObject(i);
                    // A repeated RealQuestionId keeps the value of its last entry. If an entry
                    // lacks either field, the loop stops there, and the entries put before it stay
                    // in the map.
                    hashMap.put(jsonobj.getInt("RealQuestionId"), jsonobj.getInt("IsFavor"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hashMap;
    }
}
