/*
 * Drives DisplayAnalysisActivity and the screens around it under Robolectric, against the local
 * ExamServer inherited from WithServer. Static helpers build the intents each entry point sends
 * (report buttons, the error, note and favourite trees, search, real papers), open the screen
 * through Launcher and wait until its pager has an adapter. Tests then read views by id and
 * compare them with the server's data. The intent builders clear the papers cache, so each
 * analysis loads afresh. One test restarts the server so that its hand-in does not change other
 * tests' statistics.
 */
package com.solvito.gaokao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.solvito.gaokao.activity.AnswerCartActivity;
import com.solvito.gaokao.activity.CapacityReportActivity;
import com.solvito.gaokao.activity.DisplayAnalysisActivity;
import com.solvito.gaokao.activity.DisplayPapersActivity;
import com.solvito.gaokao.activity.GalleryActivity;
import com.solvito.gaokao.activity.NoteEditAcitvity;
import com.solvito.gaokao.activity.PlayerActivity;
import com.solvito.gaokao.util.ConfigExam;
import com.solvito.gaokao.util.InfoManager;
import com.solvito.gaokao.util.Utils;
import com.umeng.socialize.sensor.controller.UMShakeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import server.ExamServer;

/** The analysis screen: a paper's answers and statistics, favourites, the error book, notes, video and pictures. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest extends WithServer {

    /** The capacity report of a quick paper handed in with its first question right (B) and its second wrong (A). */
    static CapacityReportActivity report(String account, String password, int subjectId) throws Exception {
        // ReportTest.handInQuick hands the paper in and returns the report's intent. The report
        // counts as ready once tv_capactity_right shows 1, the one right answer.
        CapacityReportActivity report = Launcher.open(CapacityReportActivity.class,
                ReportTest.handInQuick(account, password, subjectId));
        Launcher.waitFor(() -> text(report, R.id.tv_capactity_right).equals("1"));
        return report;
    }

    /** The analysis a report's button opens. */
    static DisplayAnalysisActivity fromReport(CapacityReportActivity report, int button) throws Exception {
        report.findViewById(button).performClick();
        // The report starts the analysis for a result, so the intent comes from
        // getNextStartedActivityForResult.
        return open(shadowOf(report).getNextStartedActivityForResult().intent);
    }

    /** The extras the error (10), note (11) and favourite (12) trees give for a knowledge point; their screens clear the cache. */
    static Intent tree(int examType, String mark, int subjectId, int siteId) {
        // Without this call the analysis would show questions cached by an earlier analysis, as
        // happens in the collecting test when the cache is not cleared.
        Utils.ClearPapersCache();
        // Ids go as Strings and ExamType as an int, the types the analysis screen reads.
        return new Intent().putExtra("SubjectID", "" + subjectId).putExtra("ExamSiteId", "" + siteId).putExtra("ExamType", examType)
                .putExtra("ParseMark", mark).putExtra("DisplayTitle", "考点");
    }

    /** The extras a search result gives, for a signed-in user; the search screen clears the cache. */
    static Intent search(String account, String password, int subjectId, int questionId) throws Exception {
        // Signs in first, so the statistics and notes shown belong to this account.
        SignInTest.logIn(account, password);
        Utils.ClearPapersCache();
        return new Intent().putExtra("SubjectID", "" + subjectId).putExtra("QuestionID", questionId).putExtra("ExamType", 13)
                .putExtra("ParseMark", "SearchQuestionResult").putExtra("DisplayTitle", "搜索");
    }

    static DisplayAnalysisActivity open(Intent intent) throws Exception {
        // Every helper that opens an analysis ends here. loaded is also called directly by tests
        // that build the activity themselves.
        return loaded(Launcher.open(DisplayAnalysisActivity.class, intent));
    }

    static DisplayAnalysisActivity loaded(DisplayAnalysisActivity analysis) throws Exception {
        // An adapter on the pager means the questions have arrived from the server.
        Launcher.waitFor(() -> PaperTest.pager(analysis).getAdapter() != null);
        return analysis;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        // Unlike the Activity form, this one trims; the counter read by the Activity form keeps
        // its leading spaces, as in "  /5".
        return ((TextView) view.findViewById(id)).getText().toString().trim();
    }

    /** The keys of the options a page marks as the right ones. */
    static String marked(View page) {
        ViewGroup options = (ViewGroup) page.findViewById(R.id.lin_list);
        String keys = "";
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView key = (TextView) options.getChildAt(i).findViewById(R.id.tv_choice_key);
            // A key counts as marked when its background was inflated from the single-checked
            // disabled drawable. A page whose right answer is B gives "B".
            keys += shadowOf(key.getBackground()).getCreatedFromResId() == R.drawable.option_btn_disable_single_checked ? key.getText() : "";
        }
        return keys;
    }

    @Test
    public void reportOpensAnswersStatisticsAndKeyPointsAndTheWrongOnes() throws Exception {
        CapacityReportActivity report = report("student01", "secret01", 21);
        GridView cells = PaperTest.card(report.findViewById(R.id.report_cart_list));
        // Tapping the third cell of the report's card opens the analysis at index 2.
        cells.performItemClick(cells.getChildAt(2), 2, 2);
        assertEquals(2, PaperTest.pager(open(Launcher.nextStarted())).getCurrentItem());

        DisplayAnalysisActivity all = fromReport(report, R.id.btn_solution_all);
        // The all-answers analysis holds the paper's five questions, and the counter shows that
        // total after two spaces.
        assertEquals(5, PaperTest.pager(all).getAdapter().getCount());
        assertEquals("  /5", text(all, R.id.paper_answer_number1));
        View right = PaperTest.page(all);
        assertEquals("B", text(right, R.id.tv_right_answer_result));
        assertEquals("B", marked(right));
        assertEquals("回答正确", text(right, R.id.tv_user_answer_result_tip));
        // The first question was answered once, never wrong, so the personal line reads 1 and 0.
        assertEquals("你共作答1次，答错0次", text(right, R.id.tv_analysis_statistics_personage));

        PaperTest.pager(all).setCurrentItem(1);
        View wrong = PaperTest.page(all);
        assertEquals("log28 的值是", text(wrong, R.id.tv_questino_stem_content));
        assertEquals("你的答案：", text(wrong, R.id.tv_user_answer_result_tip));
        assertEquals("A", text(wrong, R.id.tv_user_answer_result));
        // Over all users the second question was answered once, wrongly with A, so the rate is 0%
        // and the common wrong option is A.
        assertEquals("本题共被作答1次，正确率0%，易错项A", text(wrong, R.id.tv_analysis_statistics_all));
        // The key-point link opens a dialog with the knowledge point's name and a rating of 3.
        wrong.findViewById(R.id.tv_solution_keypoint).performClick();
        Dialog sites = ShadowDialog.getLatestDialog();
        assertEquals("指数与对数", ((TextView) sites.findViewById(R.id.tv_kaodian)).getText().toString());
        assertEquals(3f, ((RatingBar) sites.findViewById(R.id.rating)).getRating(), 0f);

        report.findViewById(R.id.btn_solution_wrong).performClick();
        // Cleared between the two analyses, so the wrong-only one loads its own list rather than
        // the five questions already held.
        Utils.ClearPapersCache();
        DisplayAnalysisActivity wrongOnly = open(shadowOf(report).getNextStartedActivityForResult().intent);
        // Four of the five were wrong, and the first of those is the paper's second question.
        assertEquals(4, PaperTest.pager(wrongOnly).getAdapter().getCount());
        assertEquals("  /4", text(wrongOnly, R.id.paper_answer_number1));
        assertEquals("log28 的值是", text(PaperTest.page(wrongOnly), R.id.tv_questino_stem_content));
    }

    @Test
    public void collectingAndTheErrorBookKeepToTheServer() throws Exception {
        // a first paper with 2201 and 2202 wrong: the error book's knowledge point then holds two
        RecordTest.handInTwoWrong("student02", "secret02", 22);
        CapacityReportActivity report = report("student02", "secret02", 22);
        for (int button : new int[] { R.id.btn_solution_all, R.id.btn_solution_wrong }) {
            // the second analysis reuses the first one's questions, favourites included
            DisplayAnalysisActivity analysis = fromReport(report, button);
            ShadowToast.reset();
            // Each analysis collects its current first page, and the favourites tree for site 3100
            // then holds two questions.
            analysis.findViewById(R.id.checked_text_collect).performClick();
            assertEquals("收藏成功", Launcher.nextToast());
        }
        DisplayAnalysisActivity favourites = open(tree(12, "FavorBySiteResult", 22, 3100));
        assertEquals(2, PaperTest.pager(favourites).getAdapter().getCount());
        ShadowToast.reset();
        favourites.findViewById(R.id.checked_text_collect).performClick();
        assertEquals("已取消收藏", Launcher.nextToast());
        // Reopened with a cleared cache, the tree shows one favourite left after the un-collect.
        assertEquals(1, PaperTest.pager(open(tree(12, "FavorBySiteResult", 22, 3100))).getAdapter().getCount());

        // The error book of the same site holds the two questions handInTwoWrong answered wrong.
        DisplayAnalysisActivity errors = open(tree(10, "IncorrectBySiteGkResult", 22, 3100));
        assertEquals(2, PaperTest.pager(errors).getAdapter().getCount());
        assertEquals("She ____ to school by bus every day.", text(PaperTest.page(errors), R.id.tv_questino_stem_content));
        assertEquals(View.VISIBLE, errors.findViewById(R.id.text_remove_erro).getVisibility());
        errors.findViewById(R.id.text_remove_erro).performClick();
        assertEquals("已从错题本中删除", ShadowToast.getTextOfLatestToast());
        // the page left is rebuilt whole: its stem, and its right answer once the analysis is shown
        View left = PaperTest.page(errors);
        assertEquals("We will meet ____ Monday morning.", text(left, R.id.tv_questino_stem_content));
        left.findViewById(R.id.tv_analysis_show).performClick();
        assertEquals("C", text(left, R.id.tv_right_answer_result));
        // Removing the last question left finishes the screen.
        errors.findViewById(R.id.text_remove_erro).performClick();
        assertTrue(errors.isFinishing());
        // Each try reopens the tree with a freshly cleared cache, so the count follows the
        // server's current error book until it reaches 0.
        Launcher.waitFor(() -> PaperTest.pager(open(tree(10, "IncorrectBySiteGkResult", 22, 3100))).getAdapter().getCount() == 0);
    }

    /** The extras of a real paper's analysis (ExamType 2) for a signed-in user, at a question. */
    static Intent realPaperAnalysis(String account, String password, int paperId, int questionId) throws Exception {
        SignInTest.logIn(account, password);
        Utils.ClearPapersCache();
        // SubjectID is fixed at 21; QuestionID picks the question the analysis opens on.
        return new Intent().putExtra("SubjectID", "21").putExtra("PaperID", "" + paperId).putExtra("ExamType", 2)
                .putExtra("ParseMark", "PaperGkResult").putExtra("DisplayTitle", "历年真题").putExtra("QuestionID", questionId);
    }

    @Test
    public void aRealPapersAnalysisOpensAtItsLastQuestionAndWaitsForItsPages() throws Exception {
        // with the flag extra false a real paper moves one page further, but not past its last question
        DisplayAnalysisActivity last = open(realPaperAnalysis("student01", "secret01", 501, 2106).putExtra("flag", false));
        // Question 2106 ends up at pager index 8, shown as number 6.
        assertEquals(8, PaperTest.pager(last).getCurrentItem());
        assertEquals("6", text(last, R.id.paper_answer_number));

        // the paper comes, then the server goes before the answers and statistics do: no pages, and no display settings
        ActivityController<DisplayAnalysisActivity> controller = Robolectric.buildActivity(DisplayAnalysisActivity.class,
                realPaperAnalysis("student01", "secret01", 501, 0)).create();
        // Only create() has run, so the paper's request completes while the server is still up;
        // start and resume run inside withoutServer.
        Launcher.settle();
        withoutServer(() -> {
            ShadowToast.reset();
            controller.start().resume().visible();
            assertEquals("失败", Launcher.nextToast());
            assertFalse(controller.get().findViewById(R.id.text_display_setting).isEnabled());
        });
    }

    @Test
    public void aPaperAllRightHasNoWrongOnesToCollect() throws Exception {
        // the special practice of 介词, one question, answered right and handed in
        SignInTest.logIn("student01", "secret01");
        // ExamType 3 with site 3112 opens the one-question special practice. The paper screen
        // takes its ids as ints.
        DisplayPapersActivity paper = PaperTest.openPaper(new Intent().putExtra("SubjectID", 22).putExtra("DisplayTitle", "介词")
                .putExtra("ExamType", 3).putExtra("ExamSiteId", 3112).putExtra("ParseMark", "SpecialExercisePaperGkResult"));
        try {
            PaperTest.choose(paper, "C");
            // The submit button is on the last page, so the test moves there first.
            PaperTest.go(paper, PaperTest.pager(paper).getAdapter().getCount() - 1);
            PaperTest.page(paper).findViewById(R.id.btn_submit).performClick();
            CapacityReportActivity report = Launcher.open(CapacityReportActivity.class, Launcher.nextStarted());
            Launcher.waitFor(() -> text(report, R.id.tv_capactity_right).equals("1"));
            DisplayAnalysisActivity wrongOnes = fromReport(report, R.id.btn_solution_wrong);
            // Every answer was right, so the wrong-only analysis has no pages.
            assertEquals(0, PaperTest.pager(wrongOnes).getAdapter().getCount());
            // collect has no question to take
            ShadowToast.reset();
            wrongOnes.findViewById(R.id.checked_text_collect).performClick();
            PaperTest.idle(0);
            // Pending work has been run, and still no toast was shown.
            assertNull(ShadowToast.getLatestToast());
        } finally {
            // the hand-in counts in every user's statistics of the question: the other tests start from the data files
            server.stop();
            server = ExamServer.start();
        }
    }

    /** The first picture a text shows. */
    static Drawable picture(TextView view) {
        Spanned text = (Spanned) view.getText();
        // Takes the first ImageSpan. A text with no picture throws ArrayIndexOutOfBoundsException,
        // and a text that is not Spanned throws ClassCastException.
        return text.getSpans(0, text.length(), ImageSpan.class)[0].getDrawable();
    }

    /** The picture an option shows: its text's image. */
    static BitmapDrawable picture(View page, int option) {
        // The option index counts the children of lin_list from 0.
        return (BitmapDrawable) picture((TextView) ((ViewGroup) page.findViewById(R.id.lin_list)).getChildAt(option).findViewById(R.id.tv_choice_value));
    }

    @Test
    public void optionsShowTheirPicturesAndLinks() throws Exception {
        View page = PaperTest.page(open(search("student02", "secret02", 31, 3101)));
        // a picture given no size keeps its placeholder, one given its size shows once it has loaded, a link stays text
        assertEquals(24, picture(page, 0).getBitmap().getWidth());
        // Polled because the sized picture replaces its placeholder only after the download; 160
        // is its loaded width.
        Launcher.waitFor(() -> picture(page, 1).getBitmap().getWidth() == 160);
        assertEquals("两幅图都相符（原图见 http://127.0.0.1:8765/picture/3101.png ）",
                text(((ViewGroup) page.findViewById(R.id.lin_list)).getChildAt(2), R.id.tv_choice_value));
    }

    /** Drags the material bar's handle from one height to another fast enough to fling it. */
    static void fling(View handle, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        // The events share one x and come 10 ms apart, so a 40 px move takes 10 ms, about 4000 px
        // a second.
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, toY, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void theMaterialBarFlungOpenThenShutStopsMoving() throws Exception {
        View page = PaperTest.page(open(search("student01", "secret01", 22, 2203)));
        View handle = page.findViewById(R.id.pack_up);
        // flung up before the fling down has opened it: the bar ends shut and nothing goes on moving it
        fling(handle, 10, 50);
        fling(handle, 50, 10);
        // The sleeps around the idle give any timed movement the chance to run before the height
        // and the looper are checked.
        Thread.sleep(100);
        PaperTest.idle(0);
        Thread.sleep(50);
        assertEquals(0, page.findViewById(R.id.scrollView_material).getLayoutParams().height);
        // An idle main looper means no further movement is scheduled.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void answerCardDisplayContinueAndShakeToShare() throws Exception {
        DisplayAnalysisActivity all = fromReport(report("student01", "secret01", 22), R.id.btn_solution_all);
        all.findViewById(R.id.text_answers).performClick();
        Intent card = Launcher.nextStarted();
        // The analysis opens the answer card with ClassType true.
        assertTrue(card.getBooleanExtra("ClassType", false));
        GridView cells = PaperTest.card(Launcher.open(AnswerCartActivity.class, card).findViewById(R.id.answer_cart_list));
        // Tapping cell 2 of the card moves the analysis to index 2, which it shows as question 3.
        cells.performItemClick(cells.getChildAt(2), 2, 2);
        assertEquals(2, PaperTest.pager(all).getCurrentItem());
        assertEquals("3", text(all, R.id.paper_answer_number));

        all.findViewById(R.id.text_display_setting).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Night mode sets the global ConfigExam.bNightMode and repaints the current page with the
        // night background.
        popup.findViewById(R.id.tv_night).performClick();
        assertTrue(ConfigExam.bNightMode);
        assertEquals(all.getResources().getColor(R.color.yj_mainbg_night),
                ((ColorDrawable) PaperTest.page(all).findViewById(R.id.container_all).getBackground()).getColor());
        popup.findViewById(R.id.tv_add_typeface).performClick();
        // After one step up, the stem's getTextSize is 18.
        assertEquals(18f, ((TextView) PaperTest.page(all).findViewById(R.id.tv_questino_stem_content)).getTextSize(), 0.1f);

        // The registered shake handler is fired directly; the shared screenshot is as wide as the
        // window.
        UMShakeService.sRegistered.shake();
        assertEquals("分享完成", ShadowToast.getTextOfLatestToast());
        assertEquals(all.getWindow().getDecorView().getWidth(), UMShakeService.sLastScreenshot.getWidth());

        // On the first question a left swipe does not open the side menu, but on the last page,
        // index 4, it does.
        assertFalse(swipeLeft(all));
        PaperTest.pager(all).setCurrentItem(4);
        PaperTest.page(all);
        assertTrue(swipeLeft(all));
        // Continue starts a new paper screen with ExamType 0, and the analysis finishes with
        // RESULT_OK.
        all.findViewById(R.id.btn_continue).performClick();
        Intent next = Launcher.nextStarted();
        assertEquals(DisplayPapersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("ExamType", -1));
        assertTrue(all.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(all).getResultCode());
    }

    /** A swipe from right to left over the screen: whether it opened the side menu. */
    static boolean swipeLeft(DisplayAnalysisActivity analysis) {
        View root = analysis.getSlidingMenu();
        long t = SystemClock.uptimeMillis();
        // A 200 px move from right to left within 100 ms, at one height.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 200, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 200, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 200, 0));
        return analysis.getSlidingMenu().isMenuShowing();
    }

    @Test
    public void notesAreWrittenShownAndKeptForTheNotesTree() throws Exception {
        DisplayAnalysisActivity found = open(search("student02", "secret02", 21, 2101));
        PaperTest.page(found).findViewById(R.id.checked_yj_black_one_note).performClick();
        Intent edit = Launcher.nextStarted();
        // The first note opens the editor with IsBianJi false.
        assertFalse(edit.getBooleanExtra("IsBianJi", true));
        NoteEditAcitvity note = Launcher.open(NoteEditAcitvity.class, edit);
        ((EditText) note.findViewById(R.id.et_note_content)).setText("先求导再看符号");
        note.findViewById(R.id.text_save).performClick();
        Launcher.waitFor(note::isFinishing);
        // Once saved, the note shows in yj_gray_one and the button reads as edit.
        assertEquals("先求导再看符号", text(PaperTest.page(found), R.id.yj_gray_one));
        assertEquals("编辑笔记", text(PaperTest.page(found), R.id.checked_yj_black_one_note));

        // The notes tree (11) of site 2100 now lists that one question.
        DisplayAnalysisActivity notes = open(tree(11, "ReMarkBySiteResult", 21, 2100));
        assertEquals(1, PaperTest.pager(notes).getAdapter().getCount());
        assertEquals("先求导再看符号", text(PaperTest.page(notes), R.id.yj_gray_one));
        PaperTest.page(notes).findViewById(R.id.checked_yj_black_one_note).performClick();
        NoteEditAcitvity again = Launcher.open(NoteEditAcitvity.class, Launcher.nextStarted());
        EditText content = (EditText) again.findViewById(R.id.et_note_content);
        assertEquals("先求导再看符号", content.getText().toString());
        content.setText("先求导");
        // Back with an unsaved change opens a dialog, and confirming it closes the editor.
        again.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.btn_positive).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void aQuestionsVideoPlaysAndComesBack() throws Exception {
        ActivityController<DisplayAnalysisActivity> controller = Robolectric.buildActivity(DisplayAnalysisActivity.class,
                search("student01", "secret01", 21, 2101)).setup();
        DisplayAnalysisActivity analysis = loaded(controller.get());
        PaperTest.page(analysis).findViewById(R.id.tv_analysis_video).performClick();
        Intent play = Launcher.nextStarted();
        // Paused as it would be when the player opens over it.
        controller.pause();
        PlayerActivity player = Launcher.open(PlayerActivity.class, play);
        VideoView video = (VideoView) player.findViewById(R.id.videoplayer);
        assertEquals("http://127.0.0.1:8765/video/YOUR_VIDEO_UID/v2101.mp4", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        // left for another app after watching on to 0:30, the player comes back there
        video.seekTo(30000);
        android.app.Instrumentation instrumentation = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(player);
        instrumentation.callActivityOnResume(player);
        assertEquals(30000, video.getCurrentPosition());
        assertTrue(video.isPlaying());
        player.findViewById(R.id.small_screen).performClick();
        assertTrue(player.isFinishing());
        // The small-screen button closes the player and leaves the callback flag set; resuming the
        // analysis clears it.
        assertTrue(InfoManager.getInstance().isPlayyerCallback());
        controller.resume();
        assertFalse(InfoManager.getInstance().isPlayyerCallback());
    }

    @Test
    public void aStemPictureOpensZoomsAndIsSaved() throws Exception {
        DisplayAnalysisActivity found = open(search("student02", "secret02", 21, 2103));
        ((ViewGroup) PaperTest.page(found).findViewById(R.id.question_content_images)).getChildAt(0).performClick();
        Intent preview = Launcher.nextStarted();
        assertEquals(GalleryActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(Arrays.asList("http://127.0.0.1:8765/picture/2103.png"), preview.getStringArrayListExtra("paths"));
        GalleryActivity gallery = Launcher.open(GalleryActivity.class, preview);
        ImageView photo = (ImageView) gallery.findViewById(R.id.iv_photo);
        // Waits until the picture has loaded and the view uses matrix scaling, so the matrix holds
        // the fitted scale.
        Launcher.waitFor(() -> photo.getScaleType() == ImageView.ScaleType.MATRIX);
        float[] before = new float[9], after = new float[9];
        photo.getImageMatrix().getValues(before);
        long t = SystemClock.uptimeMillis();
        // Two taps 100 ms apart at one point make a double tap, which doubles the x scale.
        for (int i = 0; i < 2; i++) {
            photo.dispatchTouchEvent(MotionEvent.obtain(t + 100 * i, t + 100 * i, MotionEvent.ACTION_DOWN, 100, 100, 0));
            photo.dispatchTouchEvent(MotionEvent.obtain(t + 100 * i, t + 100 * i + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        photo.getImageMatrix().getValues(after);
        assertEquals(2 * before[Matrix.MSCALE_X], after[Matrix.MSCALE_X], 0.01f);

        ShadowToast.reset();
        gallery.findViewById(R.id.tv_download).performClick();
        assertTrue(Launcher.nextToast().startsWith("保存图片成功"));
        // The saved picture is the only file in Exam8 on external storage.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Exam8").listFiles();
        assertEquals(1, saved.length);
        // Bytes 1 to 3 of a PNG file's signature read "PNG".
        assertEquals("PNG", new String(Files.readAllBytes(saved[0].toPath()), 1, 3, "US-ASCII"));
    }
}
