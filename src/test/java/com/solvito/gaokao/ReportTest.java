/*
 * Drives the two report screens under Robolectric, against the server that WithServer runs.
 * handInQuick reuses the PaperTest helpers to answer a quick paper and hand it in. The intent it
 * returns opens the capacity report. The standard report test calls it only for its side effect on
 * subject 21. Both tests wait with Launcher.waitFor before reading views, because the screens fill
 * asynchronously. The capacity test reads the intents the report starts through its shadow
 * activity.
 */
package com.solvito.gaokao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.gaokao.activity.CapacityReportActivity;
import com.solvito.gaokao.activity.DisplayAnalysisActivity;
import com.solvito.gaokao.activity.DisplayPapersActivity;
import com.solvito.gaokao.activity.StandardReportAcitvity;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The reports: the capacity report of a handed-in paper and the standard report of a subject. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest extends WithServer {

    /** Hands in a quick paper with its first question right (B) and its second wrong (A); gives the report's intent. */
    static Intent handInQuick(String account, String password, int subjectId) throws Exception {
        // Tile index 0 of the subject gives the quick paper that this helper hands in.
        DisplayPapersActivity paper = PaperTest.openPaper(PaperTest.tileExtras(account, password, subjectId, 0));
        // Keep the two choices in this order: the reports below expect exactly one right and one
        // wrong answer.
        PaperTest.choose(paper, "B");
        PaperTest.choose(paper, "A");
        return PaperTest.handIn(paper);
    }

    @Test
    public void capacityReportOpensTheAnalysesAndShares() throws Exception {
        CapacityReportActivity report = Launcher.open(CapacityReportActivity.class, handInQuick("student01", "secret01", 22));
        TextView right = (TextView) report.findViewById(R.id.tv_capactity_right);
        // The right count arrives asynchronously, so the test waits for "1" before it taps any
        // button.
        Launcher.waitFor(() -> right.getText().toString().equals("1"));
        ShadowActivity shadow = shadowOf(report);

        report.findViewById(R.id.btn_solution_all).performClick();
        ShadowActivity.IntentForResult all = shadow.getNextStartedActivityForResult();
        assertEquals(DisplayAnalysisActivity.class.getName(), all.intent.getComponent().getClassName());
        // The default of true means this passes only when the extra is sent and is false. The
        // all-analysis button is therefore the one that sends false.
        assertFalse(all.intent.getBooleanExtra("AnalysisAll", true));
        assertEquals(0, all.intent.getIntExtra("ExamType", -1));
        assertEquals("FastIntelligentPaperGkResult", all.intent.getStringExtra("ParseMark"));
        // The analysis must name the same handed-in paper as the report that started it.
        assertEquals(report.getIntent().getStringExtra("UserExamPaperId"), all.intent.getStringExtra("UserExamPaperId"));
        report.findViewById(R.id.btn_solution_wrong).performClick();
        // The default here is false, so the wrong-only button must explicitly send true.
        assertTrue(shadow.getNextStartedActivityForResult().intent.getBooleanExtra("AnalysisAll", false));

        GridView cells = PaperTest.card(report.findViewById(R.id.report_cart_list));
        // Position 1 is the second cell of the answer card; tapping it opens the analysis of that
        // single question.
        cells.performItemClick(cells.getChildAt(1), 1, 1);
        Intent one = Launcher.nextStarted();
        assertEquals(DisplayAnalysisActivity.class.getName(), one.getComponent().getClassName());
        assertEquals(2202, one.getIntExtra("QuestionID", 0));

        report.findViewById(R.id.checked_share).performClick();
        View shot = report.findViewById(R.id.contain_lin);
        // The shared bitmap is 200 pixels taller than the contain_lin view it captures. For
        // example, a 900-pixel view gives a 1100-pixel image.
        assertEquals(shot.getHeight() + 200, UMSocialService.sLastShareImage.getBitmap().getHeight());
    }

    @Test
    public void standardReportCountsRanksAveragesAndTree() throws Exception {
        // This hand-in gives subject 21 the results the counts below check. One right out of two
        // gives the 50% accuracy.
        handInQuick("student02", "secret02", 21);
        Intent intent = new Intent().putExtra("SubjectID", 21).putExtra("DisplayTitle", "综合报告").putExtra("ExamType", 5);
        StandardReportAcitvity report = Launcher.open(StandardReportAcitvity.class, intent);
        Launcher.waitFor(() -> report.findViewById(R.id.contain_lin).getVisibility() == View.VISIBLE);
        assertEquals("2", PaperTest.text(report, R.id.standard_report_papers_quantity));
        assertEquals("1", PaperTest.text(report, R.id.standard_report_papers_right));
        assertEquals("1名", PaperTest.text(report, R.id.tv_standard_report_ranking));
        assertEquals("1名", PaperTest.text(report, R.id.tv_standard_report_rightranking));
        assertEquals("1道", PaperTest.text(report, R.id.tv_standard_report_answered_quantity));
        assertEquals("0道", PaperTest.text(report, R.id.tv_standard_report_answer_right));
        assertEquals("50%", PaperTest.text(report, R.id.tv_standard_report_accuracy));
        ListView tree = (ListView) report.findViewById(R.id.capacity_report_exam_content_list);
        assertEquals(2, tree.getAdapter().getCount());

        StandardReportAcitvity again = Launcher.open(StandardReportAcitvity.class, intent);
        assertEquals("2", PaperTest.text(again, R.id.standard_report_papers_quantity));
        // The reopened screen shows "2" before any wait, so it fills from data the first screen
        // already loaded. The test still waits for the spinner to go, then checks that the
        // empty-data layout stays hidden.
        Launcher.waitFor(() -> again.findViewById(R.id.iv_loading).getVisibility() == View.GONE);
        assertEquals(View.GONE, again.findViewById(R.id.data_empty_lin).getVisibility());
    }
}
