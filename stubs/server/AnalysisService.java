// Part of the server stand-in (see ExamServer): the analysis screen: questions by knowledge point (errors, notes, favourites), search, the dynamic data of a paper (the user's answers, statistics, favourites, notes) and the error book, over what PaperService keeps; and the pictures questions show.
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.imageio.ImageIO;

public class AnalysisService implements ExamServer.Service {

	private final PaperService mPapers;

	public AnalysisService(PaperService papers) {
		mPapers = papers;
		papers.server().http().createContext("/picture/", this::picture);
	}

	@Override
	public String answer(String route, List<String> args, String body) throws Exception {
		int[] n = ExamServer.numbers(args);
		switch (route) {
		case "all_question_dynamic_data":
			return dynamicData(n[1], n[3]);
		case "IncorrectBySite":
			return site("IncorrectBySiteGkResult", n[1], n[0], n[2], mPapers.errors(n[1]));
		case "ReMarkBySite":
			return site("ReMarkBySiteResult", n[1], n[0], n[2], mPapers.notes(n[1]).keySet());
		case "FavorBySite":
			return site("FavorBySiteResult", n[1], n[0], n[2], mPapers.favors(n[1]));
		case "SearchQuestion":
			return site("SearchQuestionResult", n[1], n[0], 0, Collections.singleton(n[2]));
		case "remove_erro":
			// subject, user, question: out of the error book
			mPapers.removedErrors(n[1]).add(n[2]);
			return ExamServer.result("RemoveIncorrectResult", new JSONObject().put("S", "1").put("Msg", ""));
		default:
			return null;
		}
	}

	/** url_all_question_dynamic_data (subject, user, paper, the user's copy): each question of the copy as DynamicDataParser reads it. */
	private String dynamicData(int userId, int copyId) throws JSONException {
		PaperService.Attempt a = mPapers.mAttempts.get(copyId);
		if (a == null || a.userId != userId) {
			return ExamServer.result("DynamicNoteDataResult", new JSONObject().put("S", "0").put("Msg", "试卷不存在"));
		}
		JSONArray list = new JSONArray();
		for (int id : a.questions()) {
			JSONObject note = mPapers.notes(userId).get(id);
			list.put(dynamic(userId, id, a.answers.get(id)).put("UserQuestionNoteImgEntities", note == null ? new JSONArray()
					: new JSONArray().put(new JSONObject().put("Remark", note.getString("Remark")).put("RemarkId", id)
							.put("ImgId", 0).put("ImgPath", ""))));
		}
		return ExamServer.result("DynamicNoteDataResult", new JSONObject().put("S", "1").put("Msg", "").put("List", list));
	}

	/**
	 * A question's favourite flag, the user's answer given (or JSON null), his own counts (AnswerCount, AnswerErrorCount) and
	 * everyone's over the handed-in papers (QuestionStatisticsEntity, ErrorItem the wrong answer given most).
	 */
	private JSONObject dynamic(int userId, int id, JSONObject answer) throws JSONException {
		int mine = 0, mineWrong = 0, total = 0, right = 0;
		Map<String, Integer> wrongs = new TreeMap<String, Integer>();
		for (PaperService.Attempt other : mPapers.mAttempts.values()) {
			JSONObject given = other.handedIn > 0 ? other.answers.get(id) : null;
			if (given != null) {
				int state = given.getInt("IsState");
				total++;
				right += state;
				mine += other.userId == userId ? 1 : 0;
				mineWrong += other.userId == userId ? 1 - state : 0;
				if (state == 0) {
					wrongs.merge(given.getString("UserAnswer"), 1, Integer::sum);
				}
			}
		}
		String errorItem = "";
		for (Map.Entry<String, Integer> e : wrongs.entrySet()) {
			errorItem = errorItem.isEmpty() || e.getValue() > wrongs.get(errorItem) ? e.getKey() : errorItem;
		}
		return new JSONObject().put("RealQuestionId", id).put("QuestionId", id)
				.put("IsFavor", mPapers.favors(userId).contains(id) ? 1 : 0).put("AnswerCount", mine).put("AnswerErrorCount", mineWrong)
				.put("QuestionStatisticsEntity", new JSONObject().put("QuestionId", id).put("QuestionStatisticId", id)
						.put("TotalCount", total).put("RightCount", right).put("WrongCount", total - right).put("ErrorItem", errorItem))
				.put("UserAnswerEntity", answer == null ? JSONObject.NULL : new JSONObject().put("QuestionId", id)
						.put("UserAnswer", answer.getString("UserAnswer")).put("IsState", answer.getInt("IsState"))
						.put("AnswerDuration", answer.getInt("AnswerDuration")).put("QuestionScore", 5 * answer.getInt("IsState")));
	}

	/**
	 * The questions among ids of a subject under a knowledge point (any point with siteId 0), as PaperSiteInfoParser reads them,
	 * each with the user's last handed-in answer, counts, favourite flag and note; material questions go with their passage.
	 */
	private String site(String mark, int userId, int subjectId, int siteId, Collection<Integer> ids) throws JSONException {
		PaperService.Attempt bank = new PaperService.Attempt();
		bank.userId = userId;
		bank.name = "题库";
		JSONArray plain = new JSONArray();
		Map<Integer, JSONArray> passages = new LinkedHashMap<Integer, JSONArray>();
		int count = 0;
		for (int id : new TreeSet<Integer>(ids)) {
			JSONObject q = mPapers.question(id);
			if (q == null || q.getInt("SubjectId") != subjectId || siteId != 0 && !mPapers.under(q.getInt("Site"), siteId)) {
				continue;
			}
			JSONObject e = mPapers.questionEntity(q, ++count, bank);
			JSONObject d = dynamic(userId, id, lastAnswer(userId, id));
			for (String key : new String[] { "IsFavor", "AnswerCount", "AnswerErrorCount", "QuestionStatisticsEntity", "UserAnswerEntity" }) {
				e.put(key, d.get(key));
			}
			JSONObject note = mPapers.notes(userId).get(id);
			e.put("UserQuestionReMarkEntity", note == null ? JSONObject.NULL
					: new JSONObject().put("QuestionId", id).put("ReMarkId", id).put("Remark", note.getString("Remark")));
			int context = q.optInt("Context");
			if (context == 0) {
				plain.put(e);
			} else {
				if (!passages.containsKey(context)) {
					passages.put(context, new JSONArray());
				}
				passages.get(context).put(e);
			}
		}
		JSONArray contexts = new JSONArray();
		JSONArray all = mPapers.data().getJSONArray("contexts");
		for (int k = 0; k < all.length(); k++) {
			JSONArray questions = passages.get(all.getJSONObject(k).getInt("ContextId"));
			if (questions != null) {
				contexts.put(new JSONObject(all.getJSONObject(k).toString()).put("FormatImages", new JSONArray())
						.put("QuestionsEntityList", questions));
			}
		}
		return ExamServer.result(mark, new JSONObject().put("S", "1").put("Msg", "")
				.put("PaperEntity", new JSONObject().put("PaperId", 0).put("PaperName", bank.name).put("QuestionsCount", count))
				.put("SiteQuestionsEntityList", plain).put("SiteContextQuestionsEntityList", contexts));
	}

	/** The user's answer to a question in the paper he handed in last that holds it, or null. */
	private JSONObject lastAnswer(int userId, int id) {
		JSONObject last = null;
		int order = 0;
		for (PaperService.Attempt a : mPapers.mAttempts.values()) {
			if (a.userId == userId && a.handedIn > order && a.answers.containsKey(id)) {
				last = a.answers.get(id);
				order = a.handedIn;
			}
		}
		return last;
	}

	/** /picture/<name>.png: a figure drawn here, axes and the curve y=x³, the same for every name. */
	private void picture(HttpExchange exchange) throws IOException {
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 160, 120);
		g.setColor(Color.BLACK);
		g.drawLine(0, 60, 160, 60);
		g.drawLine(80, 0, 80, 120);
		for (int x = -40; x < 40; x++) {
			g.drawLine(80 + x, 60 - x * x * x / 1100, 81 + x, 60 - (x + 1) * (x + 1) * (x + 1) / 1100);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(200, png.size());
		exchange.getResponseBody().write(png.toByteArray());
		exchange.close();
	}
}
