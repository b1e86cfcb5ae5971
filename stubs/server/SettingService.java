// Part of the server stand-in (see ExamServer): settings: exam ranges and optional points, setting counts, offline paper lists, the QQ group, feedback.
// Provinces, optional points per subject, real-paper ids per subject and the QQ group come from settings.json beside it;
// each user's choices and the feedback sent are kept in memory.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class SettingService implements ExamServer.Service {

	private final ExamServer mServer;
	private final JSONObject mSettings;
	/** user id -> province id -> {Rel, Imitate} ("1"/"0", "2"/"0"). */
	private final Map<Integer, Map<String, String[]>> mRanges = new HashMap<Integer, Map<String, String[]>>();
	/** user id -> subject id -> chosen optional points. */
	private final Map<Integer, Map<String, TreeSet<Integer>>> mSites = new HashMap<Integer, Map<String, TreeSet<Integer>>>();
	/** Feedback sent, as "userId: text". */
	private final List<String> mFeedback = new ArrayList<String>();

	public SettingService(ExamServer server, File dir) throws IOException, JSONException {
		mServer = server;
		mSettings = new JSONObject(new String(Files.readAllBytes(new File(dir, "settings.json").toPath()), "UTF-8"));
	}

	@Override
	public String answer(String route, List<String> args, String body) throws Exception {
		switch (route) {
		case "setting_count": {
			int user = Integer.parseInt(args.get(0));
			int sites = 0;
			for (TreeSet<Integer> chosen : sites(user).values()) {
				sites += chosen.size();
			}
			int ranges = 0;
			for (String[] range : ranges(user).values()) {
				ranges += range[0].equals("1") || range[1].equals("2") ? 1 : 0;
			}
			return ExamServer.result("GetExamSiteAndRangTotalGkResult",
					new JSONObject().put("S", "1").put("ExamSitesTotal", sites).put("RangTotal", ranges));
		}
		case "all_examsrang": {
			Map<String, String[]> ranges = ranges(Integer.parseInt(args.get(1)));
			JSONArray provinces = mSettings.getJSONArray("provinces"), list = new JSONArray();
			for (int i = 0; i < provinces.length(); i++) {
				JSONObject p = provinces.getJSONObject(i);
				String[] range = ranges.containsKey(p.getString("ProvinceID")) ? ranges.get(p.getString("ProvinceID"))
						: new String[] { "0", "0" };
				list.put(new JSONObject(p.toString()).put("Rel", range[0]).put("Imitate", range[1]));
			}
			return ExamServer.result("GK_GetExamRangResult", new JSONObject().put("List", list));
		}
		case "upload_examrange": {
			Map<String, String[]> ranges = ranges(Integer.parseInt(args.get(1)));
			for (String row : new JSONObject(body).getString("ExamRanges").split(",")) {
				String[] f = row.split("\\|");
				ranges.put(f[0], new String[] { f[1], f[2] });
			}
			return ExamServer.result("GK_EditExamRangeResult", new JSONObject().put("S", "1"));
		}
		case "all_examssubject": {
			JSONArray subjects = mServer.data().getJSONObject("subjects").optJSONArray(args.get(2));
			Map<String, TreeSet<Integer>> sites = sites(Integer.parseInt(args.get(1)));
			JSONArray list = new JSONArray();
			for (int i = 0; subjects != null && i < subjects.length(); i++) {
				JSONObject s = subjects.getJSONObject(i);
				TreeSet<Integer> chosen = sites.get(s.getString("SubjectId"));
				list.put(new JSONObject().put("SubjectName", s.getString("SubjectName")).put("SubjectId", s.getInt("SubjectId"))
						.put("Num", chosen == null ? 0 : chosen.size()));
			}
			return ExamServer.result("GetExamSubjectsResult", new JSONObject().put("List", list));
		}
		case "all_examssite": {
			JSONArray all = mSettings.getJSONObject("sites").optJSONArray(args.get(0)), list = new JSONArray();
			TreeSet<Integer> chosen = sites(Integer.parseInt(args.get(1))).get(args.get(0));
			for (int i = 0; all != null && i < all.length(); i++) {
				JSONObject site = new JSONObject(all.getJSONObject(i).toString());
				list.put(site.put("IsOrOptional", chosen != null && chosen.contains(site.getInt("ExamSiteId")) ? 1 : 0));
			}
			return ExamServer.result("GK_GetExamSitesResult", new JSONObject().put("List", list));
		}
		case "upload_examkd": {
			TreeSet<Integer> chosen = new TreeSet<Integer>();
			for (String id : new JSONObject(body).getString("userSiteIds").split(",")) {
				chosen.add(Integer.parseInt(id.trim()));
			}
			sites(Integer.parseInt(args.get(1))).put(args.get(0), chosen);
			return ExamServer.result("GK_EditUserSiteOptionalResult", new JSONObject().put("S", "1"));
		}
		case "feed_backcontact":
			return ExamServer.result("GetFeedBackContactResult", new JSONObject().put("S", "1").put("QQ", mSettings.getString("QQ")));
		case "suggestion": {
			String text = URLDecoder.decode(args.get(1), "UTF-8").trim();
			if (!text.isEmpty()) {
				mFeedback.add(args.get(0) + ": " + text);
			}
			return ExamServer.result("AddFeedBackResult", new JSONObject().put("S", text.isEmpty() ? "0" : "1"));
		}
		default:
			return null;
		}
	}

	private Map<String, String[]> ranges(int user) {
		return mRanges.computeIfAbsent(user, k -> new HashMap<String, String[]>());
	}

	private Map<String, TreeSet<Integer>> sites(int user) {
		return mSites.computeIfAbsent(user, k -> new HashMap<String, TreeSet<Integer>>());
	}
}
