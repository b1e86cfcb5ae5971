// Part of the server stand-in (see ExamServer): practice records: the exercise counts, unfinished and past exercises, the error, note and favourite trees, the error redo paper and the question search, over what PaperService keeps.
package server;

import java.util.List;

public class RecordService implements ExamServer.Service {

	private final PaperService mPapers;

	public RecordService(PaperService papers) {
		mPapers = papers;
	}

	@Override
	public String answer(String route, List<String> args, String body) throws Exception {
		return null;
	}
}
