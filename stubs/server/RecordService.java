// Part of the server stand-in (see ExamServer): practice records: the exercise counts, unfinished and past exercises, the error, note and favourite trees, the error redo paper and the question search, over what PaperService keeps.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecordService implements ExamServer.Service {

	/** Rows a page of the exercise lists. */
	static final int PAGE = 10;

	private final PaperService mPapers;

	public RecordService(PaperService papers) {
		mPapers = papers;
	}

	@Override
	public String answer(String route, List<String> args, String body) throws Exception {
		int[] n = ExamServer.numbers(args);
		switch (route) {
		case "excise_count": {
			// user, subject type
			int subject = subject(n[0], n[1]);
			return ExamServer.result("GetMyExecTotalGkResult", new JSONObject().put("ErrorCount", in(subject, mPapers.errors(n[0])).size())
					.put("FavorCount", in(subject, mPapers.favors(n[0])).size()).put("HistoryCount", records(n[0], subject, false).size())
					.put("RemarkCount", in(subject, mPapers.notes(n[0]).keySet()).size()));
		}
		case "no_exercise": {
			// subject, user, page
			List<PaperService.Attempt> list = records(n[1], n[0], true);
			return ExamServer.result("GetUnfinishedExeciseResult", page(list, n[2]).put("ExeciseCount", list.size()));
		}
		case "exercise":
			// subject, user, subject type, page
			return ExamServer.result("GetMyExeciseGkResult", page(records(n[1], n[0], false), n[3]));
		case "error":
			return tree("GetUserErrorQuestionGkResult", "IncorrectEntityList", n[0], mPapers.errors(n[1]));
		case "note_topic":
			return tree("GetNoteGkResult", "NoteEntityList", n[0], mPapers.notes(n[1]).keySet());
		case "favor":
			// user, subject type
			return tree("GetUserFavorQuestionGkResult", "FavorEntityList", subject(n[0], n[1]), mPapers.favors(n[0]));
		case "erro_redo_papers":
			// subject, subject type, user, knowledge point
			return mPapers.paper("ErrorPaperGkResult", redo(n[2], n[0], n[3]));
		case "search_subject":
			// subject, user, query
			return search(n[0], URLDecoder.decode(args.get(2), "UTF-8").trim());
		default:
			return null;
		}
	}

	/** The subject of a subject type in the exam the user chose, 0 if none. */
	private int subject(int userId, int subjectType) throws JSONException {
		JSONObject user = mPapers.server().account(userId);
		JSONArray subjects = user == null ? null
				: mPapers.server().data().getJSONObject("subjects").optJSONArray(user.getString("ExamId"));
		for (int i = 0; subjects != null && i < subjects.length(); i++) {
			if (subjects.getJSONObject(i).getInt("SubjectType") == subjectType) {
				return subjects.getJSONObject(i).getInt("SubjectId");
			}
		}
		return 0;
	}

	/** The questions of a subject among the given ones. */
	private Set<Integer> in(int subjectId, Collection<Integer> ids) throws JSONException {
		Set<Integer> in = new TreeSet<Integer>();
		for (int id : ids) {
			if (mPapers.question(id) != null && mPapers.question(id).getInt("SubjectId") == subjectId) {
				in.add(id);
			}
		}
		return in;
	}

	/** A user's exercises in a subject, newest first: the copies he saved or handed in, or only those still open. */
	private List<PaperService.Attempt> records(int userId, int subjectId, boolean unfinished) {
		List<PaperService.Attempt> list = new ArrayList<PaperService.Attempt>();
		for (PaperService.Attempt a : mPapers.mAttempts.values()) {
			if (a.userId == userId && a.subjectId == subjectId && a.saved && (!unfinished || a.handedIn == 0)) {
				list.add(0, a);
			}
		}
		return list;
	}

	/** One page (from 1) of exercises as TKUserExamPaperEntityList, with the page count. */
	private JSONObject page(List<PaperService.Attempt> list, int page) throws JSONException {
		JSONArray entities = new JSONArray();
		for (int i = (page - 1) * PAGE; i >= 0 && i < Math.min(page * PAGE, list.size()); i++) {
			PaperService.Attempt a = list.get(i);
			JSONArray answers = new JSONArray();
			int right = 0;
			for (int id : a.answers.keySet()) {
				answers.put(new JSONObject().put("QuestionId", id).put("UserAnswer", a.answers.get(id).getString("UserAnswer")));
				right += a.answers.get(id).getInt("IsState");
			}
			// IsGenerate: "0" real paper, "1" composed, "2" special (and an error redo), "3" quick
			entities.put(new JSONObject().put("PaperId", "" + a.paperId).put("SubjectId", a.subjectId).put("PaperName", a.name)
					.put("UserExamPaperId", "" + a.id).put("IsState", a.handedIn > 0 ? "1" : "0").put("UserScore", "" + right * 5)
					.put("IsGenerate", a.examType > 3 ? "2" : new String[] { "3", "1", "0", "2" }[a.examType])
					.put("LastQuestionNumber", "" + a.lastQuestion).put("TkUserAnswerEntityList", answers)
					.put("TotalQuestionsCount", "" + a.questions().size()).put("RightQuestionsCount", "" + right)
					.put("CreateDateStr", a.date).put("UserQuestionCount", "" + a.answers.size()));
		}
		return new JSONObject().put("S", "1").put("PageCount", (list.size() + PAGE - 1) / PAGE)
				.put("TKUserExamPaperEntityList", entities);
	}

	/** The knowledge points of a subject that hold some of the given questions, as NoteTopicParser reads them. */
	private String tree(String result, String listKey, int subjectId, Collection<Integer> ids) throws JSONException {
		return ExamServer.result(result, new JSONObject().put("S", "1").put(listKey, nodes(listKey, subjectId, 0, 1, in(subjectId, ids))));
	}

	private JSONArray nodes(String listKey, int subjectId, int parent, int level, Set<Integer> ids) throws JSONException {
		JSONArray nodes = new JSONArray();
		for (JSONObject site : mPapers.mSites.values()) {
			int id = site.getInt("ExamSiteId"), count = 0;
			for (int q : ids) {
				count += mPapers.under(mPapers.question(q).getInt("Site"), id) ? 1 : 0;
			}
			if (site.getInt("SubjectId") == subjectId && site.getInt("ExamParentId") == parent && count > 0) {
				nodes.put(new JSONObject().put("SiteLevel", level).put("SubjectId", subjectId).put("ExamSiteId", id)
						.put("ExamSiteName", site.getString("ExamSiteName")).put("UserTotalQuestions", count).put("ErrorCount", count)
						.put(listKey, nodes(listKey, subjectId, id, level + 1, ids)));
			}
		}
		return nodes;
	}

	/** The error redo paper of a knowledge point: the copy the user saved, or a new one of his errors under the point. */
	private PaperService.Attempt redo(int userId, int subjectId, int siteId) throws JSONException {
		for (PaperService.Attempt a : mPapers.mAttempts.values()) {
			if (a.userId == userId && a.handedIn == 0 && a.saved && a.examType == 14 && a.siteId == siteId) {
				return a;
			}
		}
		List<Integer> ids = new ArrayList<Integer>();
		for (int id : in(subjectId, mPapers.errors(userId))) {
			if (mPapers.under(mPapers.question(id).getInt("Site"), siteId)) {
				ids.add(id);
			}
		}
		if (ids.isEmpty()) {
			return null;
		}
		PaperService.Attempt a = new PaperService.Attempt();
		a.id = mPapers.mAttempts.size() + 1;
		a.userId = userId;
		a.subjectId = subjectId;
		a.examType = 14;
		a.siteId = siteId;
		a.paperId = 100000 + a.id;
		a.name = mPapers.mSites.get(siteId).getString("ExamSiteName") + "错题重做";
		a.sections = new JSONArray().put(new JSONObject().put("Title", a.name).put("Description", "").put("Questions", new JSONArray(ids)));
		mPapers.mAttempts.put(a.id, a);
		return a;
	}

	/** The questions of a subject whose text holds the query, the query marked red, each with the first real paper holding it. */
	private String search(int subjectId, String query) throws JSONException {
		JSONArray list = new JSONArray();
		JSONArray papers = mPapers.data().getJSONArray("papers");
		for (JSONObject q : mPapers.mQuestions.values()) {
			String content = q.getString("Content");
			if (query.isEmpty() || q.getInt("SubjectId") != subjectId || !content.replaceAll("<[^>]*>", "").contains(query)) {
				continue;
			}
			StringBuffer title = new StringBuffer();
			Matcher text = Pattern.compile("[^<>]+(?=<|$)").matcher(content);
			while (text.find()) {
				text.appendReplacement(title, Matcher.quoteReplacement(text.group().replace(query, "<font color='red'>" + query + "</font>")));
			}
			text.appendTail(title);
			String options = "";
			for (int i = 0; i < q.getJSONArray("Options").length(); i++) {
				JSONArray option = q.getJSONArray("Options").getJSONArray(i);
				options += option.getString(0) + ". " + option.getString(1) + "<br>";
			}
			JSONObject found = new JSONObject().put("QuestionId", q.getInt("Id")).put("QuestionTypeId", q.getInt("Type"))
					.put("QuestionTitle", title.toString()).put("QuestionContent", options).put("PaperName", "").put("OrderNumber", 0);
			for (int i = papers.length() - 1; i >= 0; i--) {
				List<Integer> ids = PaperService.ids(papers.getJSONObject(i).getJSONArray("Sections"));
				if (ids.contains(q.getInt("Id"))) {
					found.put("PaperName", papers.getJSONObject(i).getString("PaperName")).put("OrderNumber", ids.indexOf(q.getInt("Id")) + 1);
				}
			}
			list.put(found);
		}
		return ExamServer.result("SearchSubjectResult", new JSONObject().put("S", "1").put("QuestionEntityList", list));
	}
}
