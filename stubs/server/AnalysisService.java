// Part of the server stand-in (see ExamServer): the analysis screen: questions by knowledge point (errors, notes, favourites), search, the dynamic data of a paper (the user's answers, statistics, favourites, notes) and the error book, over what PaperService keeps.
package server;

import java.util.List;

public class AnalysisService implements ExamServer.Service {

	private final PaperService mPapers;

	public AnalysisService(PaperService papers) {
		mPapers = papers;
	}

	@Override
	public String answer(String route, List<String> args, String body) throws Exception {
		return null;
	}
}
