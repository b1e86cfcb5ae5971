// Part of the server stand-in (see ExamServer): notices (each user's, in data.json) and the video files the offline downloader fetches.
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoticeService implements ExamServer.Service {

	private final ExamServer mServer;
	/** The one video every /video/<uid>/<vid> address serves: bytes made once, not a file. */
	private final byte[] mVideo = new byte[20000];

	public NoticeService(ExamServer server, File dir) {
		mServer = server;
		new Random(8).nextBytes(mVideo);
		server.http().createContext("/video/", this::video);
	}

	@Override
	public String answer(String route, List<String> args, String body) throws Exception {
		switch (route) {
		case "noticelist_download":
			return ExamServer.result("GetAppNoticeListGKResult", new JSONObject().put("S", "1")
					.put("EntityList", notices(args.get(0))));
		case "notice_download": {
			// Only the notice's ID comes: IDs are unique over all users. Reading it marks it read.
			JSONObject notices = mServer.data().getJSONObject("notices");
			for (Iterator<String> users = notices.keys(); users.hasNext();) {
				String user = users.next();
				int i = find(notices.getJSONArray(user), args.get(0));
				if (i >= 0) {
					JSONObject notice = notices.getJSONArray(user).getJSONObject(i).put("IsRead", 1);
					return ExamServer.result("GetAppNoticeResult", new JSONObject().put("S", "1").put("Entity", notice));
				}
			}
			return ExamServer.result("GetAppNoticeResult", new JSONObject().put("S", "0"));
		}
		case "delsingle_download": {
			JSONArray notices = notices(args.get(0));
			int i = find(notices, args.get(2));
			if (i >= 0) {
				notices.remove(i);
			}
			return ExamServer.result("DelAppNoticeByIdResult", new JSONObject().put("S", i >= 0 ? "1" : "0"));
		}
		case "delall_download":
			mServer.data().getJSONObject("notices").put(args.get(0), new JSONArray());
			return ExamServer.result("DelAllAppNoticeGKResult", new JSONObject().put("S", "1"));
		default:
			return null;
		}
	}

	private JSONArray notices(String userId) throws Exception {
		JSONObject users = mServer.data().getJSONObject("notices");
		if (!users.has(userId)) {
			users.put(userId, new JSONArray());
		}
		return users.getJSONArray(userId);
	}

	private static int find(JSONArray notices, String id) throws Exception {
		for (int i = 0; i < notices.length(); i++) {
			if (notices.getJSONObject(i).getString("ID").equals(id)) {
				return i;
			}
		}
		return -1;
	}

	/** The video, whole (200) or the part a "Range: bytes=a-b" header asks for (206), b clamped to the last byte. */
	private void video(HttpExchange exchange) throws IOException {
		int from = 0;
		int to = mVideo.length - 1;
		int code = 200;
		Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(
				exchange.getRequestHeaders().getFirst("Range")));
		if (range.matches()) {
			from = Integer.parseInt(range.group(1));
			if (!range.group(2).isEmpty()) {
				to = Math.min(to, Integer.parseInt(range.group(2)));
			}
			code = 206;
			if (from > to) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + mVideo.length);
				exchange.sendResponseHeaders(416, -1);
				exchange.close();
				return;
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + mVideo.length);
		}
		exchange.getResponseHeaders().set("Content-Type", "video/mp4");
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		exchange.sendResponseHeaders(code, to - from + 1);
		OutputStream out = exchange.getResponseBody();
		out.write(mVideo, from, to - from + 1);
		out.close();
	}
}
