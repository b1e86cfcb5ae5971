// Part of the server stand-in (see ExamServer): papers: practice papers, answers handed in or saved, reports, analyses, notes, favourites, errors and search (data in papers.json).
package server;

import java.io.File;
import java.util.List;

public class PaperService implements ExamServer.Service {

	private final ExamServer mServer;

	public PaperService(ExamServer server, File dir) {
		mServer = server;
	}

	@Override
	public String answer(String route, List<String> args, String body) throws Exception {
		return null;
	}
}
