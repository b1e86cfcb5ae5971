// Part of the server stand-in (see ExamServer): notices (each user's, in data.json) and the video files the offline downloader fetches.
package server;

import java.io.File;
import java.util.List;

public class NoticeService implements ExamServer.Service {

	private final ExamServer mServer;

	public NoticeService(ExamServer server, File dir) {
		mServer = server;
	}

	@Override
	public String answer(String route, List<String> args, String body) throws Exception {
		return null;
	}
}
