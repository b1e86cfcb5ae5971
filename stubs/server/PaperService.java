// Part of the server stand-in (see ExamServer): papers: practice papers, answers handed in or saved, reports, analyses, notes, favourites, errors and search (data in papers.json).
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class PaperService implements ExamServer.Service {

	private final ExamServer mServer;
	/** papers.json: knowledge points (sites), material passages, the question bank and the real papers. */
	private final JSONObject mData;
	public final Map<Integer, JSONObject> mQuestions = new LinkedHashMap<Integer, JSONObject>();
	public final Map<Integer, JSONObject> mSites = new LinkedHashMap<Integer, JSONObject>();
	/** Every copy of a paper a user opened, by its UserExamPaperId. */
	public final Map<Integer, Attempt> mAttempts = new LinkedHashMap<Integer, Attempt>();
	/** Each user's collected questions (RealQuestionId, which is the bank's question id). */
	public final Map<Integer, Set<Integer>> mFavors = new HashMap<Integer, Set<Integer>>();
	/** Each user's notes: RealQuestionId -> {"Remark": text}. */
	public final Map<Integer, Map<Integer, JSONObject>> mNotes = new HashMap<Integer, Map<Integer, JSONObject>>();
	/** Each user's questions taken out of the error book (RealQuestionId). */
	public final Map<Integer, Set<Integer>> mRemovedErrors = new HashMap<Integer, Set<Integer>>();
	private int mHandIns;

	/** One user's copy of a paper: its sections of question ids, the answers saved or handed in, and its state. */
	public static class Attempt {
		public int id, userId, subjectId, paperId, examType, siteId;
		public String name;
		/** [{"Title","Description","Questions":[question id, ...]}] */
		public JSONArray sections;
		/** QuestionId -> {"UserAnswer":"AC","AnswerDuration":secs,"IsState":1 right / 0 wrong}; unanswered ones are absent. */
		public final Map<Integer, JSONObject> answers = new LinkedHashMap<Integer, JSONObject>();
		/** The pager page of the last answered question, where the paper reopens. */
		public int lastQuestion;
		/** Saved (IsSavePaper=0) at least once. */
		public boolean saved;
		/** Hand-in order (1, 2, ...), 0 while the paper is open. */
		public int handedIn;
		/** When it was last saved or handed in. */
		public String date = "";

		public List<Integer> questions() throws JSONException {
			return ids(sections);
		}
	}

	/** The question ids of a paper's sections, in order. */
	public static List<Integer> ids(JSONArray sections) throws JSONException {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < sections.length(); i++) {
			JSONArray qs = sections.getJSONObject(i).getJSONArray("Questions");
			for (int j = 0; j < qs.length(); j++) {
				ids.add(qs.getInt(j));
			}
		}
		return ids;
	}

	public PaperService(ExamServer server, File dir) throws IOException, JSONException {
		mServer = server;
		mData = new JSONObject(new String(Files.readAllBytes(new File(dir, "papers.json").toPath()), "UTF-8"));
		JSONArray questions = mData.getJSONArray("questions");
		for (int i = 0; i < questions.length(); i++) {
			mQuestions.put(questions.getJSONObject(i).getInt("Id"), questions.getJSONObject(i));
		}
		JSONArray sites = mData.getJSONArray("sites");
		for (int i = 0; i < sites.length(); i++) {
			mSites.put(sites.getJSONObject(i).getInt("ExamSiteId"), sites.getJSONObject(i));
		}
	}

	@Override
	public String answer(String route, List<String> args, String body) throws Exception {
		int[] n = ExamServer.numbers(args);
		switch (route) {
		case "FastIntelligentPaper_papers":
			return paper("FastIntelligentPaperGkResult", analysis(args) ? handedIn(n[1], n[0], 0, 0) : open(n[1], n[0], 0, 0, 0));
		case "IntelligentPaper_papers":
			return paper("GetCompositeExamPaperGkResult", analysis(args) ? handedIn(n[1], n[0], 1, 0) : open(n[1], n[0], 1, 0, 0));
		case "past_papers":
			return paper("PaperGkResult", open(n[1], n[0], 2, n[2], 0));
		case "SpecialExercisePaper_papers":
			return paper("SpecialExercisePaperGkResult", analysis(args) ? handedIn(n[1], n[0], 3, n[2]) : open(n[1], n[0], 3, 0, n[2]));
		case "submit_papers":
			return submit(n[1], n[3], n[4], body);
		case "capcity_report":
			return capacityReport(n[1], n[2]);
		case "report":
			return standardReport(n[0], n[1]);
		case "spacial_exam":
			return ExamServer.result("GetSpecialIntelligenceTreeGKResult", new JSONObject().put("S", "1").put("Msg", "")
					.put("SiteQuestionUserList", siteTree(n[0], 0, 1, latest(n[1], Integer.MAX_VALUE))));
		case "realpaper_all":
			return realPaperAreas(n[0]);
		case "paper_download": {
			// subject, user, area, page (from 1), page size: the area's real papers for offline use
			JSONArray papers = mData.getJSONArray("papers"), list = new JSONArray();
			for (int i = 0, k = 0; i < papers.length(); i++) {
				JSONObject p = papers.getJSONObject(i);
				if (p.getInt("SubjectId") == n[0] && p.getInt("AreaId") == n[2] && k++ / n[4] == n[3] - 1) {
					list.put(new JSONObject().put("PaperId", p.getInt("PaperId")).put("SubjectId", n[0]));
				}
			}
			return ExamServer.result("GetGKRealPapersByAreaIdResult", new JSONObject().put("S", "1").put("EntityList", list));
		}
		case "tuijian":
			return pastExams(n[0], n[1], -1, n[2], n[3]);
		case "quanbu":
			return pastExams(n[0], n[1], n[2], n[3], n[4]);
		case "all_question_collect": {
			Attempt a = mAttempts.get(n[3]);
			JSONArray list = new JSONArray();
			for (int id : a == null ? new ArrayList<Integer>() : a.questions()) {
				list.put(new JSONObject().put("RealQuestionId", id).put("IsFavor", favors(n[1]).contains(id) ? 1 : 0));
			}
			return ExamServer.result("DynamicNoteDataResult", new JSONObject().put("S", a == null ? "0" : "1").put("List", list));
		}
		case "note_edit": {
			// subject, user; the body is the note (Utils.getNoteJeson): an empty remark takes the note away
			JSONObject note = new JSONObject(body);
			if (note.getString("Remark").trim().isEmpty()) {
				notes(n[1]).remove(note.getInt("QuestionId"));
			} else {
				notes(n[1]).put(note.getInt("QuestionId"), new JSONObject().put("Remark", note.getString("Remark")));
			}
			return ExamServer.result("EditNoteResult", new JSONObject().put("S", "1").put("Msg", ""));
		}
		case "single_question_collect":
			if (!mQuestions.containsKey(n[2])) {
				return ExamServer.result("UserFavorResult", new JSONObject().put("S", "0").put("Msg", "试题不存在"));
			}
			if (n[3] == 1) {
				favors(n[1]).add(n[2]);
			} else {
				favors(n[1]).remove(n[2]);
			}
			return ExamServer.result("UserFavorResult", new JSONObject().put("S", "1").put("Msg", ""));
		default:
			return null;
		}
	}

	public Map<Integer, JSONObject> notes(int userId) {
		return mNotes.computeIfAbsent(userId, k -> new HashMap<Integer, JSONObject>());
	}

	public Set<Integer> removedErrors(int userId) {
		return mRemovedErrors.computeIfAbsent(userId, k -> new HashSet<Integer>());
	}

	/** A user's error book: the questions he got wrong in the papers he handed in, less those he took out of it. */
	public Set<Integer> errors(int userId) throws JSONException {
		Set<Integer> ids = new TreeSet<Integer>();
		for (Attempt a : mAttempts.values()) {
			for (Map.Entry<Integer, JSONObject> e : a.answers.entrySet()) {
				if (a.userId == userId && a.handedIn > 0 && e.getValue().getInt("IsState") == 0) {
					ids.add(e.getKey());
				}
			}
		}
		ids.removeAll(removedErrors(userId));
		return ids;
	}

	/**
	 * The analysis asks for a quick, composed or special paper with the Action GetArticleList (the practice with its own): its
	 * URL names no copy, so it gets the copy of that kind the user handed in last.
	 */
	private static boolean analysis(List<String> args) {
		return args.contains("GetArticleList");
	}

	private Attempt handedIn(int userId, int subjectId, int examType, int siteId) {
		Attempt last = null;
		for (Attempt a : mAttempts.values()) {
			if (a.userId == userId && a.subjectId == subjectId && a.examType == examType && a.siteId == siteId && a.handedIn > 0
					&& (last == null || a.handedIn > last.handedIn)) {
				last = a;
			}
		}
		return last;
	}

	public Set<Integer> favors(int userId) {
		return mFavors.computeIfAbsent(userId, k -> new HashSet<Integer>());
	}

	public ExamServer server() {
		return mServer;
	}

	/** papers.json. */
	public JSONObject data() {
		return mData;
	}

	public JSONObject question(int id) {
		return mQuestions.get(id);
	}

	/**
	 * The paper a user opens: a real paper reopens his open copy of it (past_papers with the PaperId of any open copy, as the
	 * practice records continue one, reopens that copy; with a generated copy's own PaperId it gives that copy even when
	 * handed in, as the practice records' report asks for its analysis), a composed one reopens the copy he saved; otherwise a
	 * new copy is made (quick: 5 questions he has not yet got right first; composed: up to 3 of each type; special: the
	 * questions of a knowledge point and the points under it).
	 */
	private Attempt open(int userId, int subjectId, int examType, int paperId, int siteId) throws JSONException {
		for (Attempt a : mAttempts.values()) {
			boolean match = examType == 2 ? a.paperId == paperId && (a.handedIn == 0 || a.examType != 2)
					: a.examType == examType && a.handedIn == 0 && a.saved && a.siteId == siteId;
			if (a.userId == userId && a.subjectId == subjectId && match) {
				return a;
			}
		}
		Attempt a = new Attempt();
		a.id = mAttempts.size() + 1;
		a.userId = userId;
		a.subjectId = subjectId;
		a.examType = examType;
		a.siteId = siteId;
		a.paperId = 100000 + a.id;
		a.sections = new JSONArray();
		if (examType == 2) {
			JSONObject paper = realPaper(paperId);
			if (paper == null) {
				return null;
			}
			a.paperId = paperId;
			a.name = paper.getString("PaperName");
			a.sections = paper.getJSONArray("Sections");
		} else {
			Map<Integer, Integer> latest = latest(userId, Integer.MAX_VALUE);
			List<Integer> bank = new ArrayList<Integer>();
			for (int right = 0; right < 2; right++) {
				for (JSONObject q : mQuestions.values()) {
					boolean mastered = Integer.valueOf(1).equals(latest.get(q.getInt("Id")));
					if (q.getInt("SubjectId") == subjectId && mastered == (right == 1)
							&& (examType != 3 || under(q.getInt("Site"), siteId))) {
						bank.add(q.getInt("Id"));
					}
				}
			}
			if (examType == 0) {
				a.name = "快速智能练习";
				a.sections.put(section("快速智能练习", "", bank.subList(0, Math.min(5, bank.size()))));
			} else if (examType == 1) {
				a.name = "智能组卷";
				String[] titles = { "一、单项选择题", "二、多项选择题", "三、解答题" };
				int[] types = { 10, 20, 50 };
				for (int t = 0; t < 3; t++) {
					List<Integer> ids = new ArrayList<Integer>();
					for (int id : bank) {
						if (mQuestions.get(id).getInt("Type") == types[t] && ids.size() < 3) {
							ids.add(id);
						}
					}
					if (!ids.isEmpty()) {
						a.sections.put(section(titles[t], "本部分共 " + ids.size() + " 题。", ids));
					}
				}
			} else {
				a.name = mSites.containsKey(siteId) ? mSites.get(siteId).getString("ExamSiteName") + "专项练习" : "专项练习";
				a.sections.put(section(a.name, "", bank));
			}
			if (bank.isEmpty()) {
				return null;
			}
		}
		mAttempts.put(a.id, a);
		return a;
	}

	private static JSONObject section(String title, String description, List<Integer> ids) throws JSONException {
		return new JSONObject().put("Title", title).put("Description", description).put("Questions", new JSONArray(ids));
	}

	private JSONObject realPaper(int paperId) throws JSONException {
		JSONArray papers = mData.getJSONArray("papers");
		for (int i = 0; i < papers.length(); i++) {
			if (papers.getJSONObject(i).getInt("PaperId") == paperId) {
				return papers.getJSONObject(i);
			}
		}
		return null;
	}

	/** The paper as PaperInfoParser reads it, with the user's copy (UserExamPaperEntity) and his answers so far. */
	public String paper(String mark, Attempt a) throws JSONException {
		if (a == null) {
			return ExamServer.result(mark, new JSONObject().put("S", "0").put("Msg", "暂无试题"));
		}
		JSONObject real = a.examType == 2 ? realPaper(a.paperId) : null;
		JSONArray basics = new JSONArray();
		JSONArray contexts = new JSONArray();
		Set<Integer> contextIds = new HashSet<Integer>();
		int order = 0;
		for (int i = 0; i < a.sections.length(); i++) {
			JSONObject s = a.sections.getJSONObject(i);
			JSONArray ids = s.getJSONArray("Questions");
			JSONArray qs = new JSONArray();
			for (int j = 0; j < ids.length(); j++) {
				JSONObject q = mQuestions.get(ids.getInt(j));
				qs.put(questionEntity(q, ++order, a));
				int context = q.optInt("Context");
				if (context != 0 && contextIds.add(context)) {
					JSONArray all = mData.getJSONArray("contexts");
					for (int k = 0; k < all.length(); k++) {
						if (all.getJSONObject(k).getInt("ContextId") == context) {
							contexts.put(new JSONObject(all.getJSONObject(k).toString()).put("FormatImages", new JSONArray()));
						}
					}
				}
			}
			basics.put(new JSONObject().put("QuestionTitle", s.getString("Title")).put("QuestionDescription", s.getString("Description"))
					.put("PaperId", a.paperId).put("PaperName", a.name).put("Quantity", ids.length()).put("SubjectId", a.subjectId)
					.put("QuestionBasicId", i + 1).put("QuestionsEntityList", qs));
		}
		int finished = 0;
		for (Attempt other : mAttempts.values()) {
			finished += other.paperId == a.paperId && other.handedIn > 0 ? 1 : 0;
		}
		JSONObject entity = new JSONObject().put("PaperId", a.paperId).put("SubjectId", a.subjectId).put("PaperName", a.name)
				.put("Score", order * 5).put("ExamDuration", 120).put("AreaId", real == null ? 0 : real.getInt("AreaId"))
				.put("IsRecommend", real == null ? 0 : real.getInt("IsRecommend"))
				.put("DifficultyFactor", real == null ? "" : real.getString("DifficultyFactor")).put("ExamUserCount", finished)
				.put("QuestionsCount", order).put("FinishCount", a.answers.size()).put("UnFinishCount", order - a.answers.size())
				.put("TKQuestionsBasicEntityList", basics).put("TKContextQuestionsEntityList", contexts);
		JSONArray answers = new JSONArray();
		for (Map.Entry<Integer, JSONObject> e : a.answers.entrySet()) {
			answers.put(new JSONObject().put("QuestionId", e.getKey()).put("UserAnswer", e.getValue().getString("UserAnswer")));
		}
		JSONObject user = new JSONObject().put("UserExamPaperId", a.id).put("LastQuestionNumber", a.lastQuestion)
				.put("TkUserAnswerEntityList", answers);
		return ExamServer.result(mark, new JSONObject().put("S", "1").put("Msg", "").put("PaperEntity", entity)
				.put("UserExamPaperEntity", user));
	}

	/** One question of a paper, with its options, knowledge points and answer. */
	public JSONObject questionEntity(JSONObject q, int order, Attempt a) throws JSONException {
		int id = q.getInt("Id");
		JSONArray options = new JSONArray();
		JSONArray raw = q.getJSONArray("Options");
		for (int i = 0; i < raw.length(); i++) {
			options.put(new JSONObject().put("Key", raw.getJSONArray(i).getString(0)).put("Value", raw.getJSONArray(i).getString(1)));
		}
		JSONObject site = mSites.get(q.getInt("Site"));
		JSONArray sites = new JSONArray().put(new JSONObject().put("ExamSiteId", site.getInt("ExamSiteId"))
				.put("ExamSiteName", site.getString("ExamSiteName")).put("ExamParentId", site.getInt("ExamParentId"))
				.put("ExamFrequency", site.getInt("ExamFrequency")));
		int answered = 0, wrong = 0;
		for (Attempt other : mAttempts.values()) {
			JSONObject answer = other.handedIn > 0 ? other.answers.get(id) : null;
			answered += answer == null ? 0 : 1;
			wrong += answer == null || answer.getInt("IsState") == 1 ? 0 : 1;
		}
		String origin = a.name;
		int originId = a.paperId;
		JSONArray papers = mData.getJSONArray("papers");
		for (int i = papers.length() - 1; a.examType != 2 && i >= 0; i--) {
			if (ids(papers.getJSONObject(i).getJSONArray("Sections")).contains(id)) {
				origin = papers.getJSONObject(i).getString("PaperName");
				originId = papers.getJSONObject(i).getInt("PaperId");
			}
		}
		return new JSONObject().put("QuestionId", id).put("RealQuestionId", id).put("PaperId", a.paperId).put("OrderNumber", order)
				.put("RealOrderNumber", order).put("QuestionTypeId", q.getInt("Type")).put("ContextQuestionId", q.optInt("Context"))
				.put("FormatContent", q.getString("Content")).put("FormatImages", q.has("Images") ? q.getJSONArray("Images") : new JSONArray())
				.put("DifficultyFactor", q.getString("Difficulty")).put("QuestionScore", "5").put("ErrorScore", "0")
				.put("IsFavor", favors(a.userId).contains(id) ? 1 : 0).put("IsRandom", 0).put("IsRemark", 0)
				.put("RealPaperId", originId).put("RealPaperName", origin).put("AnswerCount", answered)
				.put("AnswerErrorCount", wrong).put("QuestionContentKeyValue", options).put("ExamSitesEntityList", sites)
				.put("QuestionsAnswerEntity", new JSONObject().put("FormatContent", q.getString("Analysis")).put("VideoSrc", "")
						.put("VId", q.optString("VId")).put("AnswerArray", q.getJSONArray("Answer")).put("FormatImages", new JSONArray()));
	}

	/** url_submit_papers: keeps the answers of the user's copy (IsSavePaper 0) or hands it in and marks each right or wrong (1). */
	private String submit(int userId, int userExamPaperId, int handIn, String body) throws JSONException {
		Attempt a = mAttempts.get(userExamPaperId);
		if (a == null || a.userId != userId || a.handedIn > 0) {
			return ExamServer.result("SaveUserPaperResult", new JSONObject().put("S", "0").put("Msg", "试卷不存在或已交卷"));
		}
		JSONArray list = new JSONObject(body).getJSONObject("Answers").getJSONArray("AnswerList");
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			int id = item.getInt("QuestionId");
			String options = item.optString("Options").replace(",", "");
			if (!mQuestions.containsKey(id) || options.isEmpty()) {
				a.answers.remove(id);
				continue;
			}
			char[] given = options.toCharArray();
			Arrays.sort(given);
			StringBuilder right = new StringBuilder();
			JSONArray keys = mQuestions.get(id).getJSONArray("Answer");
			for (int k = 0; k < keys.length(); k++) {
				right.append(keys.getString(k));
			}
			char[] wanted = right.toString().toCharArray();
			Arrays.sort(wanted);
			a.answers.put(id, new JSONObject().put("UserAnswer", options).put("AnswerDuration", item.optInt("AnswerDuration"))
					.put("IsState", Arrays.equals(given, wanted) ? 1 : 0));
		}
		int page = 0;
		for (int i = 0; i < a.sections.length(); i++) {
			page += a.examType == 1 || a.examType == 2 ? 1 : 0;
			JSONArray ids = a.sections.getJSONObject(i).getJSONArray("Questions");
			for (int j = 0; j < ids.length(); j++, page++) {
				a.lastQuestion = a.answers.containsKey(ids.getInt(j)) ? page : a.lastQuestion;
			}
		}
		a.saved = true;
		a.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		if (handIn == 1) {
			a.handedIn = ++mHandIns;
		}
		return ExamServer.result("SaveUserPaperResult", new JSONObject().put("S", "1").put("Msg", ""));
	}

	/** Each question's last result (1 right, 0 wrong) in the papers a user handed in, up to hand-in number upTo. */
	public Map<Integer, Integer> latest(int userId, int upTo) throws JSONException {
		List<Attempt> done = new ArrayList<Attempt>();
		for (Attempt a : mAttempts.values()) {
			if (a.userId == userId && a.handedIn > 0 && a.handedIn <= upTo) {
				done.add(a);
			}
		}
		done.sort((x, y) -> x.handedIn - y.handedIn);
		Map<Integer, Integer> latest = new HashMap<Integer, Integer>();
		for (Attempt a : done) {
			for (Map.Entry<Integer, JSONObject> e : a.answers.entrySet()) {
				latest.put(e.getKey(), e.getValue().getInt("IsState"));
			}
		}
		return latest;
	}

	/** Whether a knowledge point is the given one or lies under it. */
	public boolean under(int siteId, int ancestor) throws JSONException {
		for (int id = siteId; id != 0 && mSites.containsKey(id); id = mSites.get(id).getInt("ExamParentId")) {
			if (id == ancestor) {
				return true;
			}
		}
		return false;
	}

	/** {answered, right, stars 0..5} of the questions under a knowledge point, from each question's last result. */
	private int[] mastery(int siteId, Map<Integer, Integer> latest) throws JSONException {
		int total = 0, right = 0;
		for (Map.Entry<Integer, Integer> e : latest.entrySet()) {
			if (under(mQuestions.get(e.getKey()).getInt("Site"), siteId)) {
				total++;
				right += e.getValue();
			}
		}
		return new int[] { total, right, total == 0 ? 0 : Math.round(5f * right / total) };
	}

	/** The knowledge-point tree of a subject (three levels) with the user's results, as the report and special practice read it. */
	private JSONArray siteTree(int subjectId, int parent, int level, Map<Integer, Integer> latest) throws JSONException {
		JSONArray nodes = new JSONArray();
		for (JSONObject site : mSites.values()) {
			int id = site.getInt("ExamSiteId");
			if (site.getInt("SubjectId") != subjectId || site.getInt("ExamParentId") != parent) {
				continue;
			}
			int total = 0, real = 0;
			for (JSONObject q : mQuestions.values()) {
				total += under(q.getInt("Site"), id) ? 1 : 0;
			}
			JSONArray papers = mData.getJSONArray("papers");
			for (int i = 0; i < papers.length(); i++) {
				for (int qid : ids(papers.getJSONObject(i).getJSONArray("Sections"))) {
					real += under(mQuestions.get(qid).getInt("Site"), id) ? 1 : 0;
				}
			}
			int[] m = mastery(id, latest);
			nodes.put(new JSONObject().put("ExamSiteId", id).put("ExamSiteName", site.getString("ExamSiteName"))
					.put("ExamParentId", parent).put("ExamFrequency", site.getInt("ExamFrequency")).put("SiteLevel", level)
					.put("SubjectId", subjectId).put("RealCount", real).put("TotalQuestions", total).put("StarCount", m[2])
					.put("UserTotalQuestions", m[0]).put("UserRightCount", m[1])
					.put("SiteQuestionUserList", siteTree(subjectId, id, level + 1, latest)));
		}
		return nodes;
	}

	/** url_capcity_report: the report of one handed-in copy: answer card, counts, the knowledge points' tree and star changes. */
	private String capacityReport(int userId, int userExamPaperId) throws JSONException {
		Attempt a = mAttempts.get(userExamPaperId);
		if (a == null || a.userId != userId || a.handedIn == 0) {
			return ExamServer.result("GetFastReportGkResult", new JSONObject().put("S", "0").put("Msg", "报告不存在"));
		}
		JSONArray card = new JSONArray();
		List<Integer> ids = a.questions();
		int right = 0;
		for (int i = 0; i < ids.size(); i++) {
			JSONObject answer = a.answers.get(ids.get(i));
			right += answer == null ? 0 : answer.getInt("IsState");
			card.put(new JSONObject().put("QuestionId", ids.get(i)).put("QuestionNumber", i + 1)
					.put("QuestionType", mQuestions.get(ids.get(i)).getInt("Type"))
					.put("QuestionState", answer == null ? 0 : answer.getInt("IsState") == 1 ? 1 : 2));
		}
		Map<Integer, Integer> before = latest(userId, a.handedIn - 1);
		Map<Integer, Integer> after = latest(userId, a.handedIn);
		JSONArray stars = new JSONArray();
		for (JSONObject site : mSites.values()) {
			int id = site.getInt("ExamSiteId");
			if (site.getInt("SubjectId") == a.subjectId && site.getInt("ExamParentId") == 0 && exercise(a, id, 1) != null) {
				stars.put(new JSONObject().put("CapabilityName", site.getString("ExamSiteName"))
						.put("BeforeStarCount", mastery(id, before)[2]).put("CurrentStarCount", mastery(id, after)[2]));
			}
		}
		return ExamServer.result("GetFastReportGkResult", new JSONObject().put("S", "1").put("Msg", "").put("AnswerCardList", card)
				.put("AnswerQuestions", a.answers.size()).put("RightAnswerQuestion", right).put("TotalQuestions", ids.size())
				.put("CreateDate", a.date).put("PaperName", a.name).put("CapabilityReportList", stars)
				.put("ExerciseReportList", exercise(a, 0, 0).getJSONArray("ExerciseReportList")));
	}

	/** A knowledge point's counts in one copy, with the points under it that the copy touches; null if it touches none. */
	private JSONObject exercise(Attempt a, int siteId, int level) throws JSONException {
		int total = 0, answered = 0, right = 0, duration = 0;
		for (int id : a.questions()) {
			if (siteId == 0 || under(mQuestions.get(id).getInt("Site"), siteId)) {
				JSONObject answer = a.answers.get(id);
				total++;
				answered += answer == null ? 0 : 1;
				right += answer == null ? 0 : answer.getInt("IsState");
				duration += answer == null ? 0 : answer.getInt("AnswerDuration");
			}
		}
		if (total == 0) {
			return null;
		}
		JSONArray children = new JSONArray();
		for (JSONObject site : mSites.values()) {
			JSONObject child = level < 3 && site.getInt("SubjectId") == a.subjectId && site.getInt("ExamParentId") == siteId
					? exercise(a, site.getInt("ExamSiteId"), level + 1) : null;
			if (child != null) {
				children.put(child.put("ExerciseName", site.getString("ExamSiteName")));
			}
		}
		return new JSONObject().put("AnswerCount", answered).put("AnswerDuration", duration).put("TotalCount", total)
				.put("RightQuestions", right).put("ExerciseReportList", children);
	}

	/** url_report: a user's answers in a subject against everyone's, as of his last hand-in: counts, ranks, averages, the tree. */
	private String standardReport(int subjectId, int userId) throws JSONException {
		JSONArray accounts = mServer.data().getJSONArray("accounts");
		int[] answered = new int[accounts.length()], right = new int[accounts.length()];
		int me = -1, sumAnswered = 0, sumRight = 0;
		String date = "";
		for (int u = 0; u < accounts.length(); u++) {
			int id = accounts.getJSONObject(u).getInt("UserID");
			me = id == userId ? u : me;
			for (Attempt a : mAttempts.values()) {
				if (a.userId == id && a.subjectId == subjectId && a.handedIn > 0) {
					date = id == userId && a.date.compareTo(date) > 0 ? a.date : date;
					for (JSONObject answer : a.answers.values()) {
						answered[u]++;
						right[u] += answer.getInt("IsState");
					}
				}
			}
			sumAnswered += answered[u];
			sumRight += right[u];
		}
		if (me < 0) {
			return ExamServer.result("GetReportGkResult", new JSONObject().put("S", "0").put("Msg", "用户不存在"));
		}
		int answeredRank = 1, rightRank = 1;
		for (int u = 0; u < accounts.length(); u++) {
			answeredRank += answered[u] > answered[me] ? 1 : 0;
			rightRank += right[u] > right[me] ? 1 : 0;
		}
		return ExamServer.result("GetReportGkResult", new JSONObject().put("S", "1").put("Msg", "")
				.put("AnswerQuestions", answered[me]).put("RightQuestions", right[me]).put("AnswerQuestionRank", answeredRank)
				.put("AnswerRightQuestionRank", rightRank).put("AvgAnswerQuestions", sumAnswered / accounts.length())
				.put("AvgRightrQuestions", sumRight / accounts.length())
				.put("CreateDate", date).put("SiteQuestionUserList", siteTree(subjectId, 0, 1, latest(userId, Integer.MAX_VALUE))));
	}

	/** url_realpaper_all: the real papers of a subject by province, and how many are recommended. */
	private String realPaperAreas(int subjectId) throws JSONException {
		JSONArray provinces = mData.getJSONArray("provinces");
		JSONArray areas = new JSONArray();
		for (int p = 0; p < provinces.length(); p++) {
			List<JSONObject> papers = realPapers(subjectId, provinces.getJSONObject(p).getInt("AreaId"));
			double difficulty = 0;
			for (JSONObject paper : papers) {
				difficulty += Double.parseDouble(paper.getString("DifficultyFactor")) / papers.size();
			}
			if (!papers.isEmpty()) {
				areas.put(new JSONObject(provinces.getJSONObject(p).toString()).put("PaperCount", papers.size())
						.put("AvgDifficulty", (int) Math.round(difficulty * 100)));
			}
		}
		return ExamServer.result("GetRealPaperGkResult", new JSONObject().put("S", "1").put("PaperAreaInfos", areas)
				.put("PageModel", new JSONObject().put("TotalSum", realPapers(subjectId, -1).size())));
	}

	/** A subject's real papers of one province, or its recommended ones (areaId -1). */
	private List<JSONObject> realPapers(int subjectId, int areaId) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray papers = mData.getJSONArray("papers");
		for (int i = 0; i < papers.length(); i++) {
			JSONObject paper = papers.getJSONObject(i);
			if (paper.getInt("SubjectId") == subjectId
					&& (areaId == -1 ? paper.getInt("IsRecommend") == 1 : paper.getInt("AreaId") == areaId)) {
				list.add(paper);
			}
		}
		return list;
	}

	/** url_tuijian / url_quanbu: one page of real papers, each with how often the user handed it in and whether he saved it unfinished. */
	private String pastExams(int subjectId, int userId, int areaId, int page, int size) throws JSONException {
		List<JSONObject> papers = realPapers(subjectId, areaId);
		JSONArray entities = new JSONArray();
		for (int i = (page - 1) * size; i >= 0 && i < Math.min(page * size, papers.size()); i++) {
			int id = papers.get(i).getInt("PaperId"), finished = 0, unfinished = 0;
			for (Attempt a : mAttempts.values()) {
				if (a.userId == userId && a.paperId == id) {
					finished += a.handedIn > 0 ? 1 : 0;
					unfinished += a.handedIn == 0 && a.saved ? 1 : 0;
				}
			}
			entities.put(new JSONObject().put("PaperId", id).put("PaperName", papers.get(i).getString("PaperName"))
					.put("DifficultyFactor", papers.get(i).getString("DifficultyFactor")).put("FinishCount", finished)
					.put("UnFinishCount", unfinished));
		}
		return ExamServer.result("FastIntelligentPaperGkResult", new JSONObject().put("S", "1").put("EntityList", entities)
				.put("PageModel", new JSONObject().put("CurrentPageIndex", page).put("PageSize", size).put("TotalSum", papers.size())));
	}
}
