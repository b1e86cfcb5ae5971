/*
 * Drives the paper screen, DisplayPapersActivity, under Robolectric against the server WithServer
 * provides, along with the answer card and report screens it leads to. A test builds the launch
 * Intent by tapping a home tile or by rebuilding the extras a list screen sends, opens it with
 * openPaper, then moves and answers with go, page, choose and chosen, and ends with handIn or the
 * back key. The last pager page is the answer card, and page() must run the pager's scroll frames
 * before the current page's views are read. Time is the main looper's clock, which idle advances.
 * Static state in ConfigExam, InfoManager and StaticMemberUtils is shared between screens.
 */
package com.solvito.gaokao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.gaokao.activity.AnswerCartActivity;
import com.solvito.gaokao.activity.CapacityReportActivity;
import com.solvito.gaokao.activity.DisplayPapersActivity;
import com.solvito.gaokao.activity.PapersReportActivity;
import com.solvito.gaokao.activity.PastExamActivity;
import com.solvito.gaokao.activity.RealPapersActivity;
import com.solvito.gaokao.activity.SpacialExamActivity;
import com.solvito.gaokao.db.ExamORM;
import com.solvito.gaokao.util.InfoManager;
import com.solvito.gaokao.util.StaticMemberUtils;
import com.solvito.gaokao.activity.MainActivity;
import com.solvito.gaokao.util.ConfigExam;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

/** Answering a paper, its answer card, saving and handing it in, from the home tiles. */
@RunWith(RobolectricTestRunner.class)
public class PaperTest extends WithServer {

    /** The screen a paid user's home tile starts. */
    static Intent tile(String account, String password, int position) throws Exception {
        // The paid id is 1001 for student01 and 1002 for every other account. It is set before the
        // main screen opens, and the wait on ConfigExam.bIsPay below keeps the tile tap from
        // running until that flag turns true.
        server.setPaid(account.equals("student01") ? 1001 : 1002);
        MainActivity main = MainScreenTest.openMain(account, password);
        Launcher.waitFor(() -> ConfigExam.bIsPay);
        // The tile is found by its grid position, so getChildAt(position) assumes the grid's first
        // child is position 0. The tests use 0 for real papers, 2 for special practice and 3 for
        // quick practice.
        GridView tiles = (GridView) main.findViewById(R.id.gridView_mock);
        tiles.performItemClick(tiles.getChildAt(position), position, position);
        // Only the Intent the tap started is returned, so each caller opens it with the Activity
        // class it expects.
        return Launcher.nextStarted();
    }

    /** The extras SlidingMenuContentFragment gives the quick (ExamType 0) or composed (1) paper tile, for a signed-in user. */
    static Intent tileExtras(String account, String password, int subjectId, int examType) throws Exception {
        // The sign-in and the InfoManager subject and title are set before the Intent is built.
        // With examType 0 the title is "快速智能练习" and ParseMark is "FastIntelligentPaperGkResult".
        // Any other value gives "组卷练习" and "GetCompositeExamPaperGkResult". The DisplayTitle extra
        // is "练习" either way.
        SignInTest.logIn(account, password);
        InfoManager.getInstance().setSubjectID(subjectId);
        InfoManager.getInstance().setDisplayTitle(examType == 0 ? "快速智能练习" : "组卷练习");
        return new Intent().putExtra("SubjectID", subjectId).putExtra("DisplayTitle", "练习").putExtra("ExamType", examType)
                .putExtra("ParseMark", examType == 0 ? "FastIntelligentPaperGkResult" : "GetCompositeExamPaperGkResult")
                .putExtra("tag", true);
    }

    /** The extras the real papers list gives a paper (ExamType 2). */
    static Intent realPaper(int paperId) {
        // Subject 21 is fixed and nothing here signs in or touches InfoManager, so callers sign in
        // first, as the stored-paper test does.
        return new Intent().putExtra("SubjectID", 21).putExtra("PaperId", paperId).putExtra("ExamType", 2)
                .putExtra("ParseMark", "PaperGkResult").putExtra("DisplayTitle", "历年真题");
    }

    /** The cells of the answer card grid under a view: one a question. */
    static GridView card(View root) {
        // Draining the main looper lets pending grid work run before callers read cells with
        // getChildAt. The grid is looked up before that drain, so root must already contain it.
        GridView grid = (GridView) root.findViewById(R.id.GridView_toolbar);
        idle(0);
        return grid;
    }

    /**
     * Returns the resource id the Robolectric shadow recorded for the drawable behind the cell's
     * R.id.lin view. The tests compare it with the answer_btn_* drawables (answered, not answered,
     * right, wrong).
     */
    static int background(View cell) {
        return shadowOf(cell.findViewById(R.id.lin).getBackground()).getCreatedFromResId();
    }

    /** Hands the paper in from the answer card page at the end of the pager. */
    static Intent handIn(DisplayPapersActivity paper) throws Exception {
        // The answer card is the pager's last page. A quick paper of 5 questions has 6 pages, so
        // this goes to index 5, and page() settles the scroll before btn_submit is looked up on
        // it.
        go(paper, pager(paper).getAdapter().getCount() - 1);
        page(paper).findViewById(R.id.btn_submit).performClick();
        // Hand-in always goes through confirm(), so the paper passed here must still have a
        // question unanswered for the hand-in question to be the latest dialog.
        return confirm();
    }

    /** Some questions are unanswered: the hand-in asks first; yes posts it and gives the report that opens. */
    static Intent confirm() throws Exception {
        // ShadowDialog gives the most recently shown dialog. Asserting that it is showing makes
        // the helper fail rather than click a dialog that was dismissed earlier.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.btn_positive).performClick();
        // The report screen is not opened here. Its Intent is returned so the caller can check
        // which report class the paper type leads to: CapacityReportActivity or
        // PapersReportActivity.
        return Launcher.nextStarted();
    }

    static DisplayPapersActivity openPaper(Intent intent) throws Exception {
        // The pager gets its adapter only once the paper has loaded, and a paper that fails to
        // load leaves it null (the empty-sections test checks this). Waiting on the adapter is
        // therefore the sign that pages exist.
        DisplayPapersActivity paper = Launcher.open(DisplayPapersActivity.class, intent);
        Launcher.waitFor(() -> pager(paper).getAdapter() != null);
        return paper;
    }

    /** The pager of the paper or the analysis screen. */
    static ViewPager pager(Activity screen) {
        return (ViewPager) screen.findViewById(R.id.pager);
    }

    /** The page the pager shows, once its scroll has run its frames: the child laid out where the pager has scrolled to. */
    static View page(Activity screen) {
        ViewPager pager = pager(screen);
        // Each of the 40 rounds calls computeScroll and advances the looper 16 ms, about 640 ms of
        // frames in all. That is enough for a scroll started by setCurrentItem or a page change to
        // finish; without it, scrollX would still lie between pages.
        for (int i = 0; i < 40; i++) {
            pager.computeScroll();
            idle(16);
        }
        // The current page is the child whose left edge equals scrollX. ViewPager also keeps
        // neighbouring pages as children, so getCurrentItem alone cannot pick the view.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // Reaching here means the scroll stopped between pages or the target page has no child
        // yet.
        throw new AssertionError("no page at " + pager.getScrollX());
    }

    static void idle(long millis) {
        // Zero runs only the tasks already due at the current looper time. Any other value
        // advances the looper clock by that many milliseconds and runs the delayed tasks that fall
        // due in between, such as the paper's clock ticks.
        if (millis == 0) {
            ShadowLooper.idleMainLooper();
            return;
        }
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Moves the pager to a page, as a swipe would; page() lets it settle there. */
    static void go(DisplayPapersActivity paper, int position) {
        // Only the target item is set here. getCurrentItem reads it back at once, but the page's
        // view is only reachable through page().
        pager(paper).setCurrentItem(position);
    }

    /** Taps the option with the given key on the pager's current page. */
    static void choose(DisplayPapersActivity paper, String key) {
        // Options are matched by the text of their tv_choice_key, so key must be the letter as
        // shown, e.g. "B". An unmatched key fails the test instead of clicking nothing.
        ViewGroup options = (ViewGroup) page(paper).findViewById(R.id.lin_list);
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView k = (TextView) options.getChildAt(i).findViewById(R.id.tv_choice_key);
            if (k.getText().toString().equals(key)) {
                options.getChildAt(i).performClick();
                // The 300 ms idle lets work the click posted run before the next check. In these
                // tests a single-choice answer moves the pager on (B on question 0 leaves item 1
                // current), while a multi-choice one, such as A then C on question 3, stays put.
                idle(300);
                return;
            }
        }
        throw new AssertionError("no option " + key);
    }

    /** The keys of the options shown chosen on the current page. */
    static String chosen(DisplayPapersActivity paper) {
        // Chosen options are found by the drawable their key's background came from. The result
        // lists the chosen keys in row order, e.g. "AC" for a multi-choice answer, or "" when
        // nothing is chosen.
        ViewGroup options = (ViewGroup) page(paper).findViewById(R.id.lin_list);
        String keys = "";
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView k = (TextView) options.getChildAt(i).findViewById(R.id.tv_choice_key);
            int bg = shadowOf(k.getBackground()).getCreatedFromResId();
            keys += bg == R.drawable.option_btn_single_checked || bg == R.drawable.option_btn_multi_checked ? k.getText() : "";
        }
        return keys;
    }

    @Test
    public void quickPracticeIsAnsweredTimedShownAndCollected() throws Exception {
        // Tile 3 opens the quick practice. Its 5 questions plus the answer card page make the 6
        // pages checked below, and the question counter starts at "1".
        Intent intent = tile("student01", "secret01", 3);
        DisplayPapersActivity paper = openPaper(intent);
        ViewPager pager = pager(paper);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("1", ((TextView) paper.findViewById(R.id.paper_answer_number)).getText().toString());

        choose(paper, "B");
        assertEquals(1, pager.getCurrentItem());
        go(paper, 3);
        choose(paper, "A");
        choose(paper, "C");
        assertEquals(3, pager.getCurrentItem());
        // The static DisplayPapersActivity.mbIsChangeAnswer flag is true once an answer has been
        // made.
        assertTrue(DisplayPapersActivity.mbIsChangeAnswer);

        TextView time = (TextView) paper.findViewById(R.id.text_time);
        String before = time.getText().toString();
        // Three seconds of looper time must change the clock text, so the timer runs on delayed
        // main-looper tasks.
        idle(3000);
        assertFalse(before.equals(time.getText().toString()));
        // Tapping the clock shows the rest dialog with the elapsed time and pauses the clock.
        // Three more seconds leave the text unchanged, and the dialog's negative button starts the
        // clock again.
        time.performClick();
        Dialog rest = ShadowDialog.getLatestDialog();
        String paused = time.getText().toString();
        assertEquals("休息一下，已用时 " + paused, ((TextView) rest.findViewById(R.id.text_time)).getText().toString());
        idle(3000);
        assertEquals(paused, time.getText().toString());
        rest.findViewById(R.id.btn_negative).performClick();
        idle(2000);
        assertFalse(paused.equals(time.getText().toString()));

        // The display-setting popup switches the static ConfigExam.bNightMode both ways. Its
        // enlarge-text button brings the current stem's text size to 18.
        paper.findViewById(R.id.text_display_setting).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.tv_night).performClick();
        assertTrue(ConfigExam.bNightMode);
        popup.findViewById(R.id.tv_day).performClick();
        assertFalse(ConfigExam.bNightMode);
        popup.findViewById(R.id.tv_add_typeface).performClick();
        assertEquals(18f, ((TextView) page(paper).findViewById(R.id.tv_questino_stem_content)).getTextSize(), 0.1f);

        // mQuestionCollectMap is private, so it is read by reflection. The star is tapped only
        // once the map has entries, because it fills after the paper has opened.
        Field collected = DisplayPapersActivity.class.getDeclaredField("mQuestionCollectMap");
        collected.setAccessible(true);
        Launcher.waitFor(() -> !((Map<?, ?>) collected.get(paper)).isEmpty());
        paper.findViewById(R.id.checked_text_collect).performClick();
        assertEquals("收藏成功", Launcher.nextToast());
        // Clearing the shadow's toasts between the two taps makes the second check see only the
        // toast from the second tap.
        ShadowToast.reset();
        paper.findViewById(R.id.checked_text_collect).performClick();
        assertEquals("已取消收藏", Launcher.nextToast());
    }

    @Test
    public void composedPaperShowsSectionsMaterialAndSubjectiveNote() throws Exception {
        // Subject 22 opened as a composed paper (ExamType 1) has 9 pages, and its first page
        // starts with its section heading.
        DisplayPapersActivity paper = openPaper(tileExtras("student01", "secret01", 22, 1));
        assertEquals(9, pager(paper).getAdapter().getCount());
        assertEquals("一、单项选择题", ((TextView) page(paper).findViewById(R.id.tv_description_type)).getText().toString());

        // Page 3 holds a material question. A plain tap on pack_up only shows a hint toast, and
        // the material panel starts at height 0.
        go(paper, 3);
        View material = page(paper);
        assertEquals("[材料题]", ((TextView) material.findViewById(R.id.tv_question_type)).getText().toString());
        View packUp = material.findViewById(R.id.pack_up);
        packUp.performClick();
        assertEquals("拉一下试试呗~~", ShadowToast.getTextOfLatestToast());
        View panel = material.findViewById(R.id.scrollView_material);
        assertEquals(0, panel.getLayoutParams().height);
        long t = android.os.SystemClock.uptimeMillis();
        // A drag on pack_up from y 10 down to y 210 sets the panel height to the 200 px dragged.
        // The three events share one uptime base, so their times run 0, 500 and 1000 ms apart.
        packUp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        packUp.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, 210, 0));
        packUp.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 210, 0));
        assertEquals(200, panel.getLayoutParams().height);
        assertTrue(((TextView) material.findViewById(R.id.tv_material_content)).getText().toString().startsWith("Tom gets up"));

        // Page 7 is a subjective question: it shows the note that it cannot be answered, and it
        // has no option rows.
        go(paper, 7);
        assertEquals("本题不支持作答,可在交卷后核对答案并查看解析",
                ((TextView) page(paper).findViewById(R.id.tv_subjective_questions_explain)).getText().toString());
        assertEquals(0, ((ViewGroup) page(paper).findViewById(R.id.lin_list)).getChildCount());
    }

    @Test
    public void answerCardShowsWhatIsAnsweredAndJumpsToAQuestion() throws Exception {
        DisplayPapersActivity paper = openPaper(tileExtras("student01", "secret01", 21, 0));
        // Answering A on question 0 marks card cell 0 as answered and leaves cell 1 not answered.
        choose(paper, "A");
        paper.findViewById(R.id.text_answers).performClick();
        Intent cardIntent = Launcher.nextStarted();
        AnswerCartActivity cart = Launcher.open(AnswerCartActivity.class, cardIntent);
        GridView cells = card(cart.findViewById(R.id.answer_cart_list));
        assertEquals(5, cells.getCount());
        assertEquals(R.drawable.answer_btn_answered, background(cells.getChildAt(0)));
        assertEquals(R.drawable.answer_btn_not_answered, background(cells.getChildAt(1)));
        // Tapping cell 3 finishes the card screen and moves the paper's pager to item 3.
        cells.performItemClick(cells.getChildAt(3), 3, 3);
        assertTrue(cart.isFinishing());
        assertEquals(3, pager(paper).getCurrentItem());

        // Item 5 is the answer card inside the pager, after the 5 questions. It uses the same
        // GridView id, so card() finds it as well.
        go(paper, 5);
        GridView inPager = card(page(paper));
        assertEquals(R.drawable.answer_btn_answered, background(inPager.getChildAt(0)));
        inPager.performItemClick(inPager.getChildAt(2), 2, 2);
        assertEquals(2, pager(paper).getCurrentItem());
    }

    @Test
    public void handingInScoresThePaperAndShowsTheReport() throws Exception {
        DisplayPapersActivity paper = openPaper(tileExtras("student01", "secret01", 21, 0));
        // Five seconds pass before answering, so question 0's entry in StaticMemberUtils' paper
        // map (key "questions_time" plus the question id) is at least 5. Question 1 has no entry
        // yet, even though it has become the current page.
        idle(5000);
        choose(paper, "B");
        Map<String, Object> answers = StaticMemberUtils.getPaperMap();
        assertTrue((Integer) answers.get("questions_time" + StaticMemberUtils.getPaperXiaoTiInfoList().get(0).getQuestionId()) >= 5);
        assertEquals(null, answers.get("questions_time" + StaticMemberUtils.getPaperXiaoTiInfoList().get(1).getQuestionId()));
        choose(paper, "A");
        // Two of five are answered, B right and A wrong. The quick paper's hand-in asks first,
        // then leads to CapacityReportActivity, shows "提交成功" and finishes the paper.
        Intent report = handIn(paper);
        assertEquals(CapacityReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(paper.isFinishing());

        CapacityReportActivity capacity = Launcher.open(CapacityReportActivity.class, report);
        TextView right = (TextView) capacity.findViewById(R.id.tv_capactity_right);
        // The report fills in after it opens, so the right count is waited for: 1 right, 5 in all,
        // cell 0 right and cell 1 wrong.
        Launcher.waitFor(() -> right.getText().toString().equals("1"));
        assertEquals("共5道题", ((TextView) capacity.findViewById(R.id.tv_capactity_total)).getText().toString());
        GridView cells = card(capacity.findViewById(R.id.report_cart_list));
        assertEquals(R.drawable.answer_btn_right, background(cells.getChildAt(0)));
        assertEquals(R.drawable.answer_btn_wrong, background(cells.getChildAt(1)));
        ListView tree = (ListView) capacity.findViewById(R.id.capacity_report_exam_content_list);
        assertEquals(2, tree.getAdapter().getCount());
        ListView stars = (ListView) capacity.findViewById(R.id.capacity_report_compare_list);
        assertEquals(View.VISIBLE, capacity.findViewById(R.id.lin_capacity_compare).getVisibility());
        assertEquals(1, stars.getAdapter().getCount());

        // A composed paper handed in from the separate card screen's submit button goes through
        // the same confirm dialog, but leads to PapersReportActivity instead.
        DisplayPapersActivity composed = openPaper(tileExtras("student01", "secret01", 22, 1));
        composed.findViewById(R.id.text_answers).performClick();
        AnswerCartActivity cart = Launcher.open(AnswerCartActivity.class, Launcher.nextStarted());
        cart.findViewById(R.id.btn_submit).performClick();
        assertEquals(PapersReportActivity.class.getName(), confirm().getComponent().getClassName());
    }

    @Test
    public void savingKeepsTheAnswersAndReopensAtTheLastQuestion() throws Exception {
        Intent intent = tileExtras("student01", "secret01", 22, 0);
        // With nothing answered, back finishes the paper at once without asking.
        DisplayPapersActivity paper = openPaper(intent);
        paper.onBackPressed();
        assertTrue(paper.isFinishing());

        paper = openPaper(intent);
        choose(paper, "B");
        go(paper, 2);
        choose(paper, "C");
        // With answers given, back asks first: the negative button keeps the paper open and the
        // positive one saves. Finishing is waited for because it follows the save.
        paper.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btn_negative).performClick();
        assertFalse(paper.isFinishing());
        paper.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        DisplayPapersActivity saved = paper;
        Launcher.waitFor(() -> saved.isFinishing());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // Reopening the same Intent resumes at item 2, the last question answered, with each
        // page's choice restored.
        DisplayPapersActivity again = openPaper(intent);
        assertEquals(2, pager(again).getCurrentItem());
        assertEquals("C", chosen(again));
        go(again, 0);
        assertEquals("B", chosen(again));
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The list's adapter is a HeaderViewListAdapter. The wrapped adapter's count and getView cover
     * the data rows only, while performItemClick positions on the list also count the header, so
     * list position 1 is data row 0.
     */
    static BaseAdapter rows(ListView list) {
        return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void realPapersListByRecommendationOrProvinceAndShowDoneAfterHandIn() throws Exception {
        Intent realIntent = tile("student01", "secret01", 0);
        RealPapersActivity real = Launcher.open(RealPapersActivity.class, realIntent);
        ListView provinces = (ListView) real.findViewById(R.id.lv_realpaper);
        // This account is shown 3 provinces, 11 recommended papers and 12 papers in all.
        Launcher.waitFor(() -> provinces.getCount() == 3);
        assertEquals("11套", text(real, R.id.tv_item_tuijian));
        assertEquals("全部真题 ( 12 套 ) ", text(real, R.id.tv_nottag));
        // Province row 0 starts the province screen with "Id" 11, and its list then shows 5
        // papers.
        provinces.performItemClick(null, 0, 0);
        Intent beijing = Launcher.nextStarted();
        assertEquals(11, beijing.getIntExtra("Id", 0));
        PastExamActivity province = Launcher.open(PastExamActivity.class, beijing);
        ListView provincePapers = (ListView) province.findViewById(R.id.detail_list);
        Launcher.waitFor(() -> rows(provincePapers).getCount() == 5);

        real.findViewById(R.id.item_note_layout).performClick();
        ActivityController<PastExamActivity> recommended = Robolectric.buildActivity(PastExamActivity.class,
                Launcher.nextStarted()).setup();
        ListView papers = (ListView) recommended.get().findViewById(R.id.detail_list);
        Launcher.waitFor(() -> rows(papers).getCount() == 10);
        // List position 0 is the header, so tapping it starts nothing.
        papers.performItemClick(null, 0, 0);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // The scroll reports 11 of 12 items visible from the top, which reaches the end. A second
        // idle state follows the first, yet after everything settles only one row has been added
        // (10 to 11), so the repeat does not load the page twice.
        recommended.get().onScroll(papers, 0, 11, 12);
        recommended.get().onScrollStateChanged(papers, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        recommended.get().onScrollStateChanged(papers, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Launcher.waitFor(() -> rows(papers).getCount() == 11);
        Launcher.settle();
        idle(0);
        assertEquals(11, rows(papers).getCount());

        // Position 1 is data row 0, paper 501, which opens as ExamType 2.
        papers.performItemClick(null, 1, 1);
        Intent open = Launcher.nextStarted();
        assertEquals(2, open.getIntExtra("ExamType", 0));
        assertEquals(501, open.getIntExtra("PaperId", 0));
        // The recommended list is paused while the paper is open and resumed after the hand-in. On
        // resume, data row 0 shows the paper checked as done with "已做 1 人".
        recommended.pause();
        DisplayPapersActivity paper = openPaper(open);
        assertEquals(10, pager(paper).getAdapter().getCount());
        assertEquals("一、选择题", ((TextView) page(paper).findViewById(R.id.tv_description_type)).getText().toString());
        // Opening the paper stores its downloaded JSON in ExamORM under the paper id, which the
        // next test edits.
        assertTrue(ExamORM.getInstance(paper).queryPapersJson(501).contains("2013年北京高考数学"));
        go(paper, 1);
        choose(paper, "B");
        assertEquals(PapersReportActivity.class.getName(), handIn(paper).getComponent().getClassName());
        recommended.resume();
        CheckedTextView done = (CheckedTextView) rows(papers).getView(0, null, papers).findViewById(R.id.checked_text_done);
        assertTrue(done.isChecked());
        assertEquals("已做 1 人", done.getText().toString());

        // Inside withoutServer, a new real-papers screen still shows the 3 provinces and the 11
        // recommended papers.
        withoutServer(() -> {
            RealPapersActivity offline = Launcher.open(RealPapersActivity.class, realIntent);
            Launcher.settle();
            idle(0);
            assertEquals(3, ((ListView) offline.findViewById(R.id.lv_realpaper)).getCount());
            assertEquals("11套", text(offline, R.id.tv_item_tuijian));
        });
    }

    @Test
    public void aStoredPaperWithoutItsUserCopyCollectsAndFailsToSaveAndOneWithoutSectionsFailsToLoad() throws Exception {
        SignInTest.logIn("student01", "secret01");
        // Opening paper 501 once fills ExamORM's stored copy. Removing UserExamPaperEntity from
        // that copy and writing it back changes how the reopened screen behaves.
        ExamORM orm = ExamORM.getInstance(openPaper(realPaper(501)));
        JSONObject stored = new JSONObject(orm.queryPapersJson(501));
        stored.getJSONObject("PaperGkResult").remove("UserExamPaperEntity");
        orm.insertExamDownload(501, stored.toString());
        // The screen is built with a controller so it can be paused, stopped and destroyed below.
        ActivityController<DisplayPapersActivity> opened = Robolectric.buildActivity(DisplayPapersActivity.class, realPaper(501)).setup();
        DisplayPapersActivity paper = opened.get();
        Launcher.waitFor(() -> pager(paper).getAdapter() != null);
        go(paper, 1);
        ShadowToast.reset();
        // Without its user copy the paper can still collect a question, but saving after back and
        // yes fails with "保存失败".
        paper.findViewById(R.id.checked_text_collect).performClick();
        assertEquals("收藏成功", Launcher.nextToast());
        choose(paper, "B");
        paper.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Launcher.waitFor(() -> paper.isFinishing());
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        // After destroy, mHandler holds no pending timeRunnable, so the clock's repeating task
        // ends with the screen.
        opened.pause().stop().destroy();
        Field handler = DisplayPapersActivity.class.getDeclaredField("mHandler");
        Field clock = DisplayPapersActivity.class.getDeclaredField("timeRunnable");
        handler.setAccessible(true);
        clock.setAccessible(true);
        assertFalse(((Handler) handler.get(paper)).hasCallbacks((Runnable) clock.get(paper)));

        // A stored paper whose TKQuestionsBasicEntityList is empty fails to load: it shows a toast
        // and leaves the pager with no adapter. openPaper's wait would therefore never pass, so
        // Launcher.open is used instead.
        stored.getJSONObject("PaperGkResult").getJSONObject("PaperEntity").put("TKQuestionsBasicEntityList", new JSONArray());
        orm.insertExamDownload(501, stored.toString());
        ShadowToast.reset();
        DisplayPapersActivity empty = Launcher.open(DisplayPapersActivity.class, realPaper(501));
        assertEquals("试卷加载失败", Launcher.nextToast());
        assertEquals(null, pager(empty).getAdapter());
    }

    @Test
    public void optionPicturesShowWithOrWithoutTheirSize() throws Exception {
        // student02 on subject 31 gets a quick paper whose stem and options carry pictures.
        View page = page(openPaper(tileExtras("student02", "secret02", 31, 0)));
        // a picture given no size keeps its placeholder, in the stem too; one given its size shows once it has loaded
        assertEquals(24, ((BitmapDrawable) AnalysisTest.picture((TextView) page.findViewById(R.id.tv_questino_stem_content))).getBitmap().getWidth());
        assertEquals(24, AnalysisTest.picture(page, 0).getBitmap().getWidth());
        // The sized picture loads later, so its width of 160 is waited for.
        Launcher.waitFor(() -> AnalysisTest.picture(page, 1).getBitmap().getWidth() == 160);
    }

    @Test
    public void specialPracticeOpensAKnowledgePointsPaper() throws Exception {
        // Tile 2 opens the special practice knowledge-point tree, which has 2 top rows.
        SpacialExamActivity special = Launcher.open(SpacialExamActivity.class, tile("student01", "secret01", 2));
        ListView tree = (ListView) special.findViewById(R.id.detail_list);
        Launcher.waitFor(() -> tree.getAdapter().getCount() == 2);
        idle(20);
        // Expanding row 0 adds two children, taking the tree from 2 to 4 rows. Its first child is
        // "函数", drawn on the yj_white_one colour.
        tree.getChildAt(0).findViewById(R.id.icon).performClick();
        assertEquals(4, tree.getAdapter().getCount());
        idle(20);
        assertEquals("函数", ((TextView) tree.getChildAt(1).findViewById(R.id.caption)).getText().toString());
        assertEquals(special.getResources().getColor(R.color.yj_white_one),
                ((ColorDrawable) tree.getChildAt(1).getBackground()).getColor());
        // The child's execute button starts a paper of ExamType 3 for ExamSiteId 2110. Its 2
        // questions plus the card make 3 pages.
        tree.getChildAt(1).findViewById(R.id.btn_execute).performClick();
        Intent practice = Launcher.nextStarted();
        assertEquals(3, practice.getIntExtra("ExamType", 0));
        assertEquals(2110, practice.getIntExtra("ExamSiteId", 0));
        DisplayPapersActivity paper = openPaper(practice);
        assertEquals(3, pager(paper).getAdapter().getCount());
        assertEquals("1", text(paper, R.id.paper_answer_number));
    }
}
