/*
 * Checks the practice-record screens against an ExamServer started fresh for each test. Helpers
 * first seed records the way the app would, either with HTTP calls built from the app's URL string
 * resources plus Utils.buildSecureCode, or by driving PaperTest's paper screen. Each test then
 * opens the ExerciseActivity hub or a screen one of its rows starts, and checks counts, paging,
 * tree expansion and the Intents that rows start. Paging is driven by calling the screens'
 * OnScrollListener methods directly, and failNextPage swaps in a route answering 500 to show that
 * a failed page adds nothing.
 */
package com.solvito.gaokao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.gaokao.activity.CapacityReportActivity;
import com.solvito.gaokao.activity.CollectActivity;
import com.solvito.gaokao.activity.DisplayAnalysisActivity;
import com.solvito.gaokao.activity.DisplayPapersActivity;
import com.solvito.gaokao.activity.ErroExerciseRedoActivity;
import com.solvito.gaokao.activity.ErrorActivity;
import com.solvito.gaokao.activity.ExerciseActivity;
import com.solvito.gaokao.activity.ExerciseHistoryActivity;
import com.solvito.gaokao.activity.MainActivity;
import com.solvito.gaokao.activity.NoteTopicActivity;
import com.solvito.gaokao.activity.PapersReportActivity;
import com.solvito.gaokao.activity.SearchSubjectActivity;
import com.solvito.gaokao.http.HttpDownload;
import com.solvito.gaokao.info.SearchSubjectInfo;
import com.solvito.gaokao.util.ConfigExam;
import com.solvito.gaokao.util.HttpUtil;
import com.solvito.gaokao.util.InfoManager;
import com.solvito.gaokao.util.Utils;
import com.solvito.gaokao.view.SearchSubjectInfoView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ExamServer;

/** The practice records: the exercise hub, history, the error, note and favourite trees, the error redo and the search. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    /**
     * The server is started in setup and stopped in teardown, so records made in one test never
     * show in another.
     */
    private ExamServer server;

    /** A fresh stand-in for each test: the records count what the test's user did. */
    @Before
    public void startServer() throws Exception {
        // The night-mode flag and InfoManager's subject type are static, so they are reset before
        // every test. The hub and search tests switch night mode on and back off during their run.
        server = ExamServer.start();
        ConfigExam.bNightMode = false;
        InfoManager.getInstance().setSubjectType(1);
    }

    @After
    public void stopServer() throws Exception {
        // Launcher.endTest runs before the server stops.
        Launcher.endTest();
        server.stop();
    }

    /**
     * Fills the URL template held in a string resource using String.format, e.g.
     * url(R.string.url_past_papers, 21, 1001, 501) as saveRealPapers calls it.
     */
    private static String url(int id, Object... args) {
        return String.format(RuntimeEnvironment.getApplication().getString(id), args);
    }

    /** student01 opens real papers of 数学 and saves each with its first question answered A, as the paper screen does. */
    static void saveRealPapers(int from, int to) throws Exception {
        // Both ends are included, so saveRealPapers(501, 510) saves 10 papers, each left
        // unfinished with one question answered.
        for (int paper = from; paper <= to; paper++) {
            JSONObject p = new JSONObject(new HttpDownload(url(R.string.url_past_papers, 21, 1001, paper)
                    + Utils.buildSecureCode("PaperGk")).getContent()).getJSONObject("PaperGkResult");
            // The question answered is the first question of the paper's first section.
            int question = p.getJSONObject("PaperEntity").getJSONArray("TKQuestionsBasicEntityList").getJSONObject(0)
                    .getJSONArray("QuestionsEntityList").getJSONObject(0).getInt("QuestionId");
            // The submit URL takes the UserExamPaperId the download returned, followed by a final
            // 0. The body carries one answer: option A with a duration of 3.
            HttpUtil.postGetString(url(R.string.url_submit_papers, 21, 1001, paper,
                    p.getJSONObject("UserExamPaperEntity").getInt("UserExamPaperId"), 0) + Utils.buildSecureCode("GetArticleList"),
                    "{\"Answers\":{\"AnswerList\":[{\"QuestionId\":" + question + ",\"Options\":\"A\",\"AnswerDuration\":3}]}}", "UTF-8");
        }
    }

    /** student01's note on a question, as the note screen posts it, and a favourite, as the paper's star sends it. */
    static void noteAndCollect(int noted, int collected) throws Exception {
        // The note is posted for subject 21 and user 1001 whatever question is passed. The
        // favourite is sent as a download whose content is read and discarded.
        HttpUtil.postGetString(url(R.string.url_note_edit, 21, 1001) + Utils.buildSecureCode("EditNote"),
                "{\"QuestionId\":" + noted + ",\"UserId\":1001,\"SubjectId\":21,\"Remark\":\"切线斜率\"}", "UTF-8");
        new HttpDownload(url(R.string.url_single_question_collect, 21, 1001, collected, 1) + Utils.buildSecureCode("UserFavor"))
                .getContent();
    }

    /** Hands in a quick paper with its first two questions answered A: 2101 and 2102 wrong in 数学, 2201 and 2202 in 英语. */
    static void handInTwoWrong(String account, String password, int subjectId) throws Exception {
        // The first A answers question 0 and, being a single choice, moves the pager on, so the
        // second A answers question 1. Three questions stay unanswered, which is why handIn's
        // confirm dialog appears.
        DisplayPapersActivity paper = PaperTest.openPaper(PaperTest.tileExtras(account, password, subjectId, 0));
        PaperTest.choose(paper, "A");
        PaperTest.choose(paper, "A");
        PaperTest.handIn(paper);
    }

    /** The hub, then the screen one of its rows starts. */
    static Intent fromHub(int row) throws Exception {
        // The hub opens with an empty Intent. row is the view id of one of its rows, e.g.
        // R.id.item_history_layout.
        ExerciseActivity hub = Launcher.open(ExerciseActivity.class, new Intent());
        hub.findViewById(row).performClick();
        return Launcher.nextStarted();
    }

    /** A tree screen's list once it shows the given number of rows. */
    static ListView tree(Activity screen, int rows) throws Exception {
        // Rows are counted through the adapter, then a short idle lets the list lay out its
        // children so callers can use getChildAt.
        ListView tree = (ListView) screen.findViewById(R.id.detail_list);
        Launcher.waitFor(() -> tree.getAdapter() != null && tree.getAdapter().getCount() == rows);
        PaperTest.idle(20);
        return tree;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void scrollToEnd(AbsListView.OnScrollListener screen, ListView list, int rows) {
        // The total passed is rows + 2, the data rows plus the list's two extra rows, so with 10
        // rows the scroll reports 12 of 12 visible from the top. The idle state that follows is
        // what asks for the next page.
        screen.onScroll(list, 0, rows + 2, rows + 2);
        screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A scroll to the end whose next page fails (the server answers 500 on the route), and the screen's reply to it. */
    private void failNextPage(AbsListView.OnScrollListener screen, ListView list, int rows, String route) throws Exception {
        // While this context is registered, requests under route get status 500 with no body
        // (length -1).
        server.http().createContext(route, exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        scrollToEnd(screen, list, rows);
        // Settling and draining the looper let the failed reply reach the screen before the route
        // is removed and later scrolls reach the normal handler again.
        Launcher.settle();
        PaperTest.idle(0);
        server.http().removeContext(route);
        // A failed page leaves the list with the rows it already had.
        assertEquals(rows, PaperTest.rows(list).getCount());
    }

    private static int rightArrow(Activity screen, int id) {
        // Index 2 of getCompoundDrawables is the right-hand drawable, and its resource id tells
        // which arrow is shown.
        return shadowOf(((TextView) screen.findViewById(id)).getCompoundDrawables()[2]).getCreatedFromResId();
    }

    @Test
    public void hubCountsTheRecordsPagesTheUnfinishedAndContinuesOne() throws Exception {
        // Seeding gives 10 unfinished real papers, one quick paper handed in, and one saved with
        // question 2 answered C, followed by one note and one favourite.
        saveRealPapers(501, 510);
        ReportTest.handInQuick("student01", "secret01", 21);
        DisplayPapersActivity quick = PaperTest.openPaper(PaperTest.tileExtras("student01", "secret01", 21, 0));
        PaperTest.go(quick, 2);
        PaperTest.choose(quick, "C");
        quick.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Launcher.waitFor(() -> quick.isFinishing());
        noteAndCollect(2103, 2105);

        MainActivity main = MainScreenTest.openMain("student01", "secret01");
        main.findViewById(R.id.text_excise).performClick();
        ActivityController<ExerciseActivity> screen = Robolectric.buildActivity(ExerciseActivity.class, Launcher.nextStarted()).setup();
        ExerciseActivity hub = screen.get();
        // The history count is 12: the 10 real papers, the handed-in quick paper and the saved
        // one.
        Launcher.waitFor(() -> PaperTest.text(hub, R.id.tv_item_history).equals("12次"));
        assertEquals("1道", PaperTest.text(hub, R.id.tv_item_error));
        assertEquals("1道", PaperTest.text(hub, R.id.tv_item_error_reExercise));
        assertEquals("1道", PaperTest.text(hub, R.id.tv_item_note));
        assertEquals("1道", PaperTest.text(hub, R.id.tv_item_collect));
        ListView list = (ListView) hub.findViewById(R.id.lv_execise_history);
        Launcher.waitFor(() -> PaperTest.rows(list).getCount() == 10);
        // There are 11 unfinished papers (10 real plus the saved quick paper) and the first page
        // shows 10. Row 0 is the saved quick paper, with 1 of 5 done.
        assertEquals("共有11份未完成的练习", PaperTest.text(hub, R.id.tv_nottag));
        View first = PaperTest.rows(list).getView(0, null, list);
        assertEquals("快速智能练习", text(first, R.id.tv_PaperName));
        assertEquals("已做1道", text(first, R.id.tv_exercisenum));
        assertEquals("共5道", text(first, R.id.tv_exercisenum1));
        // With the hub's next page failed on "/no_exercise/", the list stays at 10. Once the route
        // is restored, the next scroll adds the 11th row.
        failNextPage(hub, list, 10, "/no_exercise/");
        list.performItemClick(null, 11, 11); // the load-more row opens nothing
        scrollToEnd(hub, list, 10);
        Launcher.waitFor(() -> PaperTest.rows(list).getCount() == 11);

        // List position 1 is data row 0, the saved quick paper. It starts a paper of ExamType 0
        // with IsExercise true, which reopens at item 2 with C chosen.
        list.performItemClick(null, 1, 1);
        Intent go = Launcher.nextStarted();
        assertEquals(0, go.getIntExtra("ExamType", -1));
        assertTrue(go.getBooleanExtra("IsExercise", false));
        DisplayPapersActivity again = PaperTest.openPaper(go);
        assertEquals(2, PaperTest.pager(again).getCurrentItem());
        assertEquals("C", PaperTest.chosen(again));

        // Back on the hub: page 1 again, and load-more still reaches page 2.
        screen.pause().resume();
        Launcher.waitFor(() -> hub.findViewById(R.id.iv_loading).getVisibility() == View.GONE);
        // the counts' reply hides the loading image too: the first page's reply is waited for, or it could come after page 2's
        Launcher.settle();
        Launcher.waitFor(() -> PaperTest.rows(list).getCount() == 10);
        scrollToEnd(hub, list, 10);
        Launcher.waitFor(() -> PaperTest.rows(list).getCount() == 11);

        // from night back to day: the error redo row's arrow is the day one again
        ConfigExam.bNightMode = true;
        // Both cycles pass through restart and start, so the hub's work in those steps runs once
        // in night mode and once in day mode before the arrows are compared.
        screen.pause().stop().restart().start().resume();
        ConfigExam.bNightMode = false;
        screen.pause().stop().restart().start().resume();
        assertEquals(rightArrow(hub, R.id.tv_item_error), rightArrow(hub, R.id.tv_item_error_reExercise));
    }

    @Test
    public void historyPagesAndOpensTheReportOrContinues() throws Exception {
        // Seeding gives 12 history rows: 10 unfinished real papers, the handed-in quick paper and
        // real paper 511, handed in last.
        saveRealPapers(501, 510);
        Intent handedIn = ReportTest.handInQuick("student01", "secret01", 21);
        PaperTest.handIn(PaperTest.openPaper(PaperTest.realPaper(511)));
        Intent intent = fromHub(R.id.item_history_layout);
        assertEquals(ExerciseHistoryActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ExerciseHistoryActivity> controller = Robolectric.buildActivity(ExerciseHistoryActivity.class, intent).setup();
        ExerciseHistoryActivity history = controller.get();
        assertEquals("练习历史", PaperTest.text(history, R.id.title_bar));
        ListView list = (ListView) history.findViewById(R.id.lv_execise_history);
        Launcher.waitFor(() -> PaperTest.rows(list).getCount() == 10);
        // With the history screen's next page failed on "/exercise/", the list stays at 10. After
        // the route is restored, the same scroll brings it to all 12 rows.
        failNextPage(history, list, 10, "/exercise/");
        scrollToEnd(history, list, 10);
        Launcher.waitFor(() -> PaperTest.rows(list).getCount() == 12);

        // Row 1 is the quick paper. Its "查看报告" button opens CapacityReportActivity with the same
        // UserExamPaperId the hand-in gave.
        View report = PaperTest.rows(list).getView(1, null, list);
        assertEquals("查看报告", text(report, R.id.btn_execute));
        report.findViewById(R.id.btn_execute).performClick();
        Intent opened = Launcher.nextStarted();
        assertEquals(CapacityReportActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(handedIn.getStringExtra("UserExamPaperId"), opened.getStringExtra("UserExamPaperId"));
        // The history controller is paused while the reports are open, and resumed after both have
        // been left with back.
        controller.pause();
        CapacityReportActivity capacity = Launcher.open(CapacityReportActivity.class, opened);
        assertEquals("练习报告", PaperTest.text(capacity, R.id.title_bar));
        TextView right = (TextView) capacity.findViewById(R.id.tv_capactity_right);
        Launcher.waitFor(() -> right.getText().toString().equals("1"));
        // the quick copy's analysis, as it was handed in
        DisplayAnalysisActivity quick = AnalysisTest.fromReport(capacity, R.id.btn_solution_all);
        assertEquals(5, PaperTest.pager(quick).getAdapter().getCount());
        assertEquals("回答正确", AnalysisTest.text(PaperTest.page(quick), R.id.tv_user_answer_result_tip));
        // left with the system back key: the next paper's analysis is its own
        quick.onBackPressed();
        capacity.onBackPressed();
        controller.resume();
        // Row 0, real paper 511, opens a PapersReportActivity whose analysis has 2 pages; the
        // second shows right answer C.
        PaperTest.rows(list).getView(0, null, list).findViewById(R.id.btn_execute).performClick();
        PapersReportActivity papers = Launcher.open(PapersReportActivity.class, Launcher.nextStarted());
        assertEquals("练习报告", PaperTest.text(papers, R.id.title_bar));
        DisplayAnalysisActivity paper = AnalysisTest.fromReport(papers, R.id.btn_solution_all);
        assertEquals(2, PaperTest.pager(paper).getAdapter().getCount());
        PaperTest.pager(paper).setCurrentItem(1);
        assertEquals("C", AnalysisTest.text(PaperTest.page(paper), R.id.tv_right_answer_result));

        // Row 2 is real paper 510, the last one saved. Its "继续" button starts the paper screen
        // again as ExamType 2.
        View open = PaperTest.rows(list).getView(2, null, list);
        assertEquals("继续", text(open, R.id.btn_execute));
        assertEquals("已做1道", text(open, R.id.tv_exercisenum));
        open.findViewById(R.id.btn_execute).performClick();
        Intent resume = Launcher.nextStarted();
        assertEquals(DisplayPapersActivity.class.getName(), resume.getComponent().getClassName());
        assertEquals(510, resume.getIntExtra("PaperId", 0));
        assertEquals(2, resume.getIntExtra("ExamType", 0));
    }

    @Test
    public void errorTreeExpandsCollapsesAndOpensPracticeOrAnalysis() throws Exception {
        // handInTwoWrong leaves two wrong questions under one top knowledge point, shown as "2道".
        handInTwoWrong("student01", "secret01", 21);
        ErrorActivity errors = Launcher.open(ErrorActivity.class, fromHub(R.id.item_error_layout));
        ListView tree = tree(errors, 1);
        assertEquals("函数与导数", text(tree.getChildAt(0), R.id.caption));
        assertEquals("2道", text(tree.getChildAt(0), R.id.quantity));
        // Each icon tap toggles a row. Expanding the top row gives 2 rows and expanding "函数" gives
        // 4. Collapsing the top row hides its grandchildren too, taking the tree back to 1.
        tree.getChildAt(0).findViewById(R.id.icon).performClick();
        tree = tree(errors, 2);
        assertEquals("函数", text(tree.getChildAt(1), R.id.caption));
        tree.getChildAt(1).findViewById(R.id.icon).performClick();
        tree = tree(errors, 4);
        assertEquals("指数与对数", text(tree.getChildAt(3), R.id.caption));
        assertEquals("1道", text(tree.getChildAt(3), R.id.quantity));
        tree.getChildAt(0).findViewById(R.id.icon).performClick();
        tree = tree(errors, 1);

        // btn_starterror starts a paper (ExamType 3) with ExamSiteId as an int, while the quantity
        // starts the analysis (ExamType 10) with ExamSiteId as the String "2100". Readers of the
        // extra must use the matching getter.
        tree.getChildAt(0).findViewById(R.id.btn_starterror).performClick();
        Intent practise = Launcher.nextStarted();
        assertEquals(DisplayPapersActivity.class.getName(), practise.getComponent().getClassName());
        assertEquals(3, practise.getIntExtra("ExamType", 0));
        assertEquals(2100, practise.getIntExtra("ExamSiteId", 0));
        tree.getChildAt(0).findViewById(R.id.quantity).performClick();
        Intent analysis = Launcher.nextStarted();
        assertEquals(DisplayAnalysisActivity.class.getName(), analysis.getComponent().getClassName());
        assertEquals(10, analysis.getIntExtra("ExamType", 0));
        assertEquals("2100", analysis.getStringExtra("ExamSiteId"));
        assertEquals("IncorrectBySiteGkResult", analysis.getStringExtra("ParseMark"));
    }

    @Test
    public void errorRedoIsAPaperOfThePointsWrongQuestions() throws Exception {
        handInTwoWrong("student01", "secret01", 21);
        // The redo tree's first child has a redo button that starts ExamType 14 for ExamSiteId
        // 2110.
        ErroExerciseRedoActivity redo = Launcher.open(ErroExerciseRedoActivity.class, fromHub(R.id.item_error_reExercise_layout));
        ListView tree = tree(redo, 1);
        tree.getChildAt(0).findViewById(R.id.icon).performClick();
        tree = tree(redo, 2);
        tree.getChildAt(1).findViewById(R.id.btn_redo).performClick();
        Intent intent = Launcher.nextStarted();
        assertEquals(14, intent.getIntExtra("ExamType", 0));
        assertEquals(2110, intent.getIntExtra("ExamSiteId", 0));
        DisplayPapersActivity paper = PaperTest.openPaper(intent);
        // The 3 pages are 2 questions and the card. Answering one right leaves one unanswered, so
        // hand-in asks first, and the report then counts 1 right of 2.
        assertEquals(3, PaperTest.pager(paper).getAdapter().getCount());
        PaperTest.choose(paper, "B");
        Intent report = PaperTest.handIn(paper);
        assertEquals(CapacityReportActivity.class.getName(), report.getComponent().getClassName());
        CapacityReportActivity capacity = Launcher.open(CapacityReportActivity.class, report);
        TextView right = (TextView) capacity.findViewById(R.id.tv_capactity_right);
        Launcher.waitFor(() -> right.getText().toString().equals("1"));
        assertEquals("共2道题", PaperTest.text(capacity, R.id.tv_capactity_total));
    }

    @Test
    public void notesAndFavouritesOfTheSubjectOpenAPointsQuestionsInTheAnalysis() throws Exception {
        // Both calls post for subject 21, and the trees are then read with subject 21 set in
        // InfoManager.
        noteAndCollect(2103, 2105);
        noteAndCollect(2201, 2202);
        SignInTest.logIn("student01", "secret01");
        InfoManager.getInstance().setSubjectID(21);
        NoteTopicActivity notes = Launcher.open(NoteTopicActivity.class, fromHub(R.id.item_note_layout));
        ListView tree = tree(notes, 1);
        assertEquals("函数与导数", text(tree.getChildAt(0), R.id.caption));
        // Tapping a note point's quantity starts the analysis as ExamType 11 with a String
        // ExamSiteId; favourites below use ExamType 12.
        tree.getChildAt(0).findViewById(R.id.quantity).performClick();
        Intent noted = Launcher.nextStarted();
        assertEquals(11, noted.getIntExtra("ExamType", 0));
        assertEquals("2100", noted.getStringExtra("ExamSiteId"));

        Intent intent = fromHub(R.id.item_collect_layout);
        assertEquals(CollectActivity.class.getName(), intent.getComponent().getClassName());
        tree = tree(Launcher.open(CollectActivity.class, intent), 1);
        assertEquals("数列与集合", text(tree.getChildAt(0), R.id.caption));
        tree.getChildAt(0).findViewById(R.id.quantity).performClick();
        Intent collected = Launcher.nextStarted();
        assertEquals(DisplayAnalysisActivity.class.getName(), collected.getComponent().getClassName());
        assertEquals(12, collected.getIntExtra("ExamType", 0));
        assertEquals("2200", collected.getStringExtra("ExamSiteId"));
    }

    @Test
    public void searchListsTheSubjectsMatchingQuestionsAndOpensOne() throws Exception {
        MainActivity main = MainScreenTest.openMain("student01", "secret01");
        main.findViewById(R.id.text_search).performClick();
        SearchSubjectActivity search = Launcher.open(SearchSubjectActivity.class, Launcher.nextStarted());
        ListView list = (ListView) search.findViewById(R.id.lv_list);
        // An empty search only shows a toast: no dialog is left showing and the empty tip stays
        // hidden.
        search.findViewById(R.id.btn_search).performClick();
        assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, search.findViewById(R.id.text_empty_tip).getVisibility());
        // "school" matches nothing, so the empty tip appears once the reply arrives. "f(x)" then
        // matches 2 questions.
        SignInTest.type(search, R.id.et_search, "school");
        search.findViewById(R.id.btn_search).performClick();
        Launcher.waitFor(() -> search.findViewById(R.id.text_empty_tip).getVisibility() == View.VISIBLE);

        SignInTest.type(search, R.id.et_search, "f(x)");
        search.findViewById(R.id.btn_search).performClick();
        Launcher.waitFor(() -> list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(0, null, list);
        // The title is the question type in brackets, three non-breaking spaces, then the stem.
        assertEquals("[单选择题]\u00a0\u00a0\u00a0函数 f(x)=x2 在下列哪个区间上单调递增？", text(first, R.id.tv_title));
        assertEquals("来源:2013年北京高考数学第1题", text(first, R.id.tv_source));
        // at night the match is marked in the night blue
        ConfigExam.bNightMode = true;
        // The row is built again with a fresh getView after night mode is switched on, and that
        // new row is the one checked.
        Spanned night = (Spanned) ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_title)).getText();
        int match = night.toString().indexOf("f(x)");
        assertEquals(0xff4c84d6, night.getSpans(match, match + 1, ForegroundColorSpan.class)[0].getForegroundColor());
        ConfigExam.bNightMode = false;
        // a title's picture is drawn at its own size, once loaded
        SearchSubjectInfo pictured = new SearchSubjectInfo();
        pictured.setQuestionTitle("如图<img src=\"http://127.0.0.1:8765/picture/2103.png?200|100\">");
        pictured.setQuestionContent("");
        TextView title = (TextView) new SearchSubjectInfoView(search, pictured).findViewById(R.id.tv_title);
        Launcher.waitFor(() -> AnalysisTest.picture(title).getBounds().left == 5); // the loaded picture's bounds, not the first text's stand-in picture
        assertTrue(AnalysisTest.picture(title).getBounds().height() > 0);
        assertNotEquals(R.drawable.pic_null, shadowOf(AnalysisTest.picture(title)).getCreatedFromResId());
        // Tapping position 1 starts the analysis as ExamType 13, with QuestionID 2106 given as an
        // int.
        list.performItemClick(null, 1, 1);
        Intent analysis = Launcher.nextStarted();
        assertEquals(DisplayAnalysisActivity.class.getName(), analysis.getComponent().getClassName());
        assertEquals(13, analysis.getIntExtra("ExamType", 0));
        assertEquals(2106, analysis.getIntExtra("QuestionID", 0));
    }
}
