/*
 * Turns the offline-download reply into a list of PaperDownloadIdInfo, each holding a paper id and
 * its subject id. Unlike the parsers here that return null, it always returns a map: empty input,
 * a failure status or a bad entry all give an empty map. Callers must therefore check for the
 * listPaperId key rather than for null.
 */
package com.solvito.gaokao.json;

import android.text.TextUtils;

import com.solvito.gaokao.info.PaperDownloadIdInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the real papers of an area that can be kept offline:
 * {"GetGKRealPapersByAreaIdResult":{"S":"1","EntityList":[{"PaperId":1,"SubjectId":2},..]}}.
 */
public class PaperIdDownloadParser {
    public final String TAG = PaperIdDownloadParser.class.getSimpleName();

    /**
     * Returns a map holding the papers under "listPaperId" only when S is "1" and every entry
     * could be read; otherwise the map is empty.
     */
    public HashMap<String, Object> parser(String returnData) {
        // Created up front so every return path hands back a non-null map.
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        if (TextUtils.isEmpty(returnData)) {
            return hashMap;
        }
        try {
            JSONObject jsonObject = new JSONObject(returnData).getJSONObject("GetGKRealPapersByAreaIdResult");
            if ("1".equals(jsonObject.optString("S"))) {
                JSONArray jsonArray = jsonObject.getJSONArray("EntityList");
                List<PaperDownloadIdInfo> listPaperId = new ArrayList<PaperDownloadIdInfo>();
                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                    JSONObject jsonobj = jsonArray.getJSONObject(i);
                    PaperDownloadIdInfo paperDownloadIdInfo = new PaperDownloadIdInfo();
                    paperDownloadIdInfo.setPaperId(jsonobj.getInt("PaperId"));
                    paperDownloadIdInfo.setSubjectId(jsonobj.getInt("SubjectId"));
                    listPaperId.add(paperDownloadIdInfo);
                }
                // The list is put only after the loop completes, so an exception partway through
                // leaves the map without the key rather than with a partial list. S "1" with an
                // empty EntityList gives the key with an empty list.
                hashMap.put("listPaperId", listPaperId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hashMap;
    }
}
