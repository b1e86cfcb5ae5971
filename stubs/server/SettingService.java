// Part of the server stand-in (see ExamServer): settings: exam ranges and optional points, setting counts, offline paper lists, the QQ group, feedback.
package server;

import java.io.File;
import java.util.List;

public class SettingService implements ExamServer.Service {

	private final ExamServer mServer;

	public SettingService(ExamServer server, File dir) {
		mServer = server;
	}

	@Override
	public String answer(String route, List<String> args, String body) throws Exception {
		return null;
	}
}
