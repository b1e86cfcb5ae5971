/*
 * Drives the settings screen, ProfileActivity, and the screens it opens, logged in through the
 * MainScreenTest and SignInTest helpers. openSettings is the usual entry: it opens the main
 * screen, waits for the notice badge, taps the user row and waits until the offline-paper hint has
 * loaded. Each tap's started intent is caught with Launcher.nextStarted. It is checked by class in
 * open and only then launched. Results from child screens are passed back by hand with
 * receiveResult, so the order of those calls follows the order in which the screens finish.
 */
package com.solvito.gaokao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.gaokao.activity.DisplayPapersActivity;
import com.solvito.gaokao.activity.AboutActivity;
import com.solvito.gaokao.activity.AccountMessageActivity;
import com.solvito.gaokao.activity.LoginActivity;
import com.solvito.gaokao.activity.MainActivity;
import com.solvito.gaokao.activity.ProfileActivity;
import com.solvito.gaokao.activity.RecommendActivity;
import com.solvito.gaokao.activity.SelectCtfwActivity;
import com.solvito.gaokao.activity.SelectExamActivity;
import com.solvito.gaokao.activity.SelectXzkdActivity;
import com.solvito.gaokao.activity.SelectXzkdnextActivity;
import com.solvito.gaokao.activity.UserSuggestionActivity;
import com.solvito.gaokao.activity.WebViewActivity;
import com.solvito.gaokao.db.ExamORM;
import com.solvito.gaokao.http.HttpDownload;
import com.solvito.gaokao.util.ConfigExam;
import com.solvito.gaokao.util.MySharedPreferences;
import com.solvito.gaokao.util.Utils;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** The settings screen (student01, exam 北京): counts, night mode, exam choices, offline papers, cache, sharing, about, update, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends WithServer {
    /**
     * Set by openSettings and by the download-text test. Other tests read it to feed results back
     * to the main screen or to check that it finishes.
     */
    private MainActivity main;

    /** The left menu's settings row, as the user opens it once the menu shows the unread notices. */
    private ProfileActivity openSettings() throws Exception {
        main = MainScreenTest.openMain("student01", "secret01");
        // Settings opens only after the notices have loaded, which its badge and the count it
        // returns depend on.
        Launcher.waitFor(() -> "1".equals(text(main, R.id.notify_number)));
        main.findViewById(R.id.text_user_rl).performClick();
        ProfileActivity profile = open(ProfileActivity.class, Launcher.nextStarted());
        // The hint gets this prefix only once the download sizes are known. Tests that read
        // download texts rely on that.
        Launcher.waitFor(() -> text(profile, R.id.text_paper_download_hint).startsWith("离线真题约"));
        return profile;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        // A tap that started the wrong screen fails here, rather than later with a cast error or a
        // missing view.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Launcher.open(screen, intent);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int background(View view) {
        // Assumes the background is a plain ColorDrawable; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void settingsShowTheExamTheCountsAndTheBadgeAndReturnTheCount() throws Exception {
        ProfileActivity profile = openSettings();
        Launcher.waitFor(() -> text(profile, R.id.ctfw_number).matches("已选择\\d+个地区的题目")
                && text(profile, R.id.xzkd_number).matches("已选\\d+个选作考点"));
        assertEquals("北京", text(profile, R.id.cjks_number));
        assertEquals("1", text(profile, R.id.notify_number));

        // The back control finishes settings and returns the notice count in "number". Feeding
        // that result to the main screen must leave its badge at 1.
        profile.findViewById(R.id.checked_left).performClick();
        assertTrue(profile.isFinishing());
        Intent result = shadowOf(profile).getResultIntent();
        assertEquals(1, result.getIntExtra("number", -1));
        shadowOf(main).receiveResult(profile.getIntent(), Activity.RESULT_OK, result);
        assertEquals("1", text(main, R.id.notify_number));
    }

    @Test
    public void nightModeSwitchesTheLayouts() throws Exception {
        ProfileActivity profile = openSettings();
        View title = profile.findViewById(R.id.title_layout);
        profile.findViewById(R.id.checked_text_theme).performClick();
        // Night mode lives both in a static flag and in a saved preference, and the click must set
        // both.
        assertTrue(ConfigExam.bNightMode);
        assertTrue(MySharedPreferences.getMySharedPreferences(profile).getbooleanValue("NightMode", false));
        assertEquals(profile.getResources().getColor(R.color.yj_titlebg_night), background(title));
        // The first child of android.R.id.content is the root of the About layout. Because the
        // static flag carries over, the newly opened screen also starts with the night background.
        View about = ((ViewGroup) Launcher.open(AboutActivity.class, new Intent())
                .findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(profile.getResources().getColor(R.color.yj_mainbg_night), background(about));

        // A second click turns night mode off again. The title bar already on screen changes
        // colour without being reopened.
        profile.findViewById(R.id.checked_text_theme).performClick();
        assertFalse(ConfigExam.bNightMode);
        assertEquals(profile.getResources().getColor(R.color.yj_titlebg_light), background(title));
    }

    @Test
    public void accountShowsTheSignedInAccount() throws Exception {
        ProfileActivity profile = openSettings();
        profile.findViewById(R.id.btn_user_center_account).performClick();
        AccountMessageActivity account = open(AccountMessageActivity.class, Launcher.nextStarted());
        assertEquals("student01", text(account, R.id.tv_acount_name));
    }

    @Test
    public void choosingAnotherExamInSettingsShowsIt() throws Exception {
        SignInTest.logIn("student02", "secret02");
        // Opens settings directly with a count of 0 for student02, without going through the main
        // screen.
        ProfileActivity profile = Launcher.open(ProfileActivity.class, new Intent().putExtra("number", 0));
        profile.findViewById(R.id.container_cjks_layout).performClick();
        Intent request = Launcher.nextStarted();
        SelectExamActivity select = open(SelectExamActivity.class, request);
        ListView exams = (ListView) select.findViewById(R.id.lv_selectexam);
        // Submitting before any exam is chosen only shows a toast and leaves the screen open.
        Launcher.waitFor(() -> exams.getCount() == 2);
        select.findViewById(R.id.suggest_submit).performClick();
        assertEquals("请先选择一个考试", ShadowToast.getTextOfLatestToast());

        exams.performItemClick(null, 1, 1);
        select.findViewById(R.id.suggest_submit).performClick();
        Launcher.waitFor(select::isFinishing);
        // The result comes back with null data, so settings must read the new exam itself;
        // position 1 has to come out as 上海.
        shadowOf(profile).receiveResult(request, shadowOf(select).getResultCode(), null);
        assertEquals("上海", text(profile, R.id.cjks_number));
    }

    @Test
    public void rangesAndOptionalPointsAreSavedAndCounted() throws Exception {
        ProfileActivity profile = openSettings();
        Launcher.waitFor(() -> text(profile, R.id.ctfw_number).equals("已选择0个地区的题目"));
        profile.findViewById(R.id.container_ctfw_layout).performClick();
        Intent ctfwRequest = Launcher.nextStarted();
        // The range request carries the exam's area id, which must be 11 for student01's exam.
        assertEquals(11, ctfwRequest.getIntExtra("areaId", 0));
        SelectCtfwActivity ctfw = open(SelectCtfwActivity.class, ctfwRequest);
        ListView provinces = (ListView) ctfw.findViewById(R.id.lv_selectexam);
        Launcher.waitFor(() -> provinces.getChildCount() == 3);
        ctfw.findViewById(R.id.suggest_submit).performClick();
        assertEquals("没有选择任何考试范围", ShadowToast.getTextOfLatestToast());
        // One box ticked in the first row and one in the third row: two rows selected, so the
        // count becomes 2.
        provinces.getChildAt(0).findViewById(R.id.cb_rel).performClick();
        provinces.getChildAt(2).findViewById(R.id.cb_imitate).performClick();
        ctfw.findViewById(R.id.suggest_submit).performClick();
        Launcher.waitFor(ctfw::isFinishing);
        shadowOf(profile).receiveResult(ctfwRequest, shadowOf(ctfw).getResultCode(), null);
        Launcher.waitFor(() -> text(profile, R.id.ctfw_number).equals("已选择2个地区的题目"));

        profile.findViewById(R.id.container_xzkd_layout).performClick();
        Intent xzkdRequest = Launcher.nextStarted();
        SelectXzkdActivity xzkd = open(SelectXzkdActivity.class, xzkdRequest);
        ListView subjects = (ListView) xzkd.findViewById(R.id.lv_selectexam);
        Launcher.waitFor(() -> subjects.getChildCount() == 2);
        subjects.performItemClick(subjects.getChildAt(0), 0, 0);
        Intent sitesRequest = Launcher.nextStarted();
        SelectXzkdnextActivity sites = open(SelectXzkdnextActivity.class, sitesRequest);
        assertEquals("数学", text(sites, R.id.title_bar));
        ListView points = (ListView) sites.findViewById(R.id.lv_selectexam);
        Launcher.waitFor(() -> points.getChildCount() == 3);
        sites.findViewById(R.id.suggest_submit).performClick();
        assertEquals("没有选择任何考点", ShadowToast.getTextOfLatestToast());
        // Tapping rows 0 and 2 selects two points, which is where the "已选2个" count comes from.
        points.performItemClick(points.getChildAt(0), 0, 0);
        points.performItemClick(points.getChildAt(2), 2, 2);
        sites.findViewById(R.id.suggest_submit).performClick();
        Launcher.waitFor(sites::isFinishing);
        // The point screen's result goes to the subject screen first, and only then does that
        // screen finish. Its own result is then passed on to settings.
        shadowOf(xzkd).receiveResult(sitesRequest, shadowOf(sites).getResultCode(), null);
        Launcher.waitFor(xzkd::isFinishing);
        shadowOf(profile).receiveResult(xzkdRequest, shadowOf(xzkd).getResultCode(), null);
        Launcher.waitFor(() -> text(profile, R.id.xzkd_number).equals("已选2个选作考点"));
        // Choosing points must leave the saved range count unchanged.
        assertEquals("已选择2个地区的题目", text(profile, R.id.ctfw_number));
    }

    /** What the stand-in sends for a real paper, or null when it does not answer. */
    private static String paperFromServer(Activity activity, int subjectId, int paperId) {
        try {
            // Builds the past-paper URL from the string resource with the subject, 1001 and the
            // paper id, then appends the secure code for "GetArticleList". Any IOException gives
            // null, which then fails the comparison with the stored copy.
            return new HttpDownload(String.format(activity.getString(R.string.url_past_papers), subjectId, 1001, paperId)
                    + Utils.buildSecureCode("GetArticleList")).getContent();
        } catch (IOException e) {
            return null;
        }
    }

    @Test
    public void offlineDownloadKeepsTheAreasRealPapersWhichThenOpenWithoutTheServer() throws Exception {
        ProfileActivity profile = openSettings();
        ExamORM orm = ExamORM.getInstance(profile);
        // With an emptied cache, the downloaded part of the hint reads 0B.
        orm.clearCache();
        assertEquals("离线真题约1.17M，已下载0B", text(profile, R.id.text_paper_download_hint));
        profile.findViewById(R.id.tv_paper_download).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog stays open until the download finishes and shows lin_downloaded_ok.
        Launcher.waitFor(() -> dialog.findViewById(R.id.lin_downloaded_ok).getVisibility() == View.VISIBLE);
        assertEquals(profile.getString(R.string.download_complete), text(profile, R.id.tv_paper_download));
        // Six papers in all; only 601 belongs to subject 22. Both the count and the subject check
        // below rest on this.
        int[][] papers = { { 21, 501 }, { 21, 502 }, { 21, 503 }, { 21, 510 }, { 21, 512 }, { 22, 601 } };
        assertEquals(papers.length, orm.queryAllPapers().size());
        for (com.solvito.gaokao.info.PaperDownloadIdInfo stored : orm.queryAllPapers()) {
            assertEquals(stored.getPaperId() == 601 ? 22 : 21, stored.getSubjectId());
        }
        for (int[] paper : papers) {
            // Each stored JSON must equal a fresh fetch of the same paper, string for string.
            assertEquals(paperFromServer(profile, paper[0], paper[1]), orm.queryPapersJson(paper[1]));
        }

        withoutServer(() -> {
            // Paper 501 opens with no server at all, so its 10 questions can only come from the
            // stored copy.
            DisplayPapersActivity paper = PaperTest.openPaper(PaperTest.realPaper(501));
            assertEquals(10, PaperTest.pager(paper).getAdapter().getCount());
        });
    }

    @Test
    public void downloadTextsShowWhenTheSubjectsRequestsFail() throws Exception {
        main = MainScreenTest.openMain("student01", "secret01");
        withoutServer(() -> {
            main.findViewById(R.id.text_user_rl).performClick();
            ProfileActivity profile = open(ProfileActivity.class, Launcher.nextStarted());
            // When the subject requests fail, both the hint and the cache button fall back to 0B.
            Launcher.waitFor(() -> text(profile, R.id.text_paper_download_hint).equals("离线真题约0B，已下载0B"));
            assertEquals("清除缓存（0B）", text(profile, R.id.btn_remove_cache));
        });
    }

    @Test
    public void clearingTheCacheAsksThenEmptiesIt() throws Exception {
        ProfileActivity profile = openSettings();
        ExamORM orm = ExamORM.getInstance(profile);
        orm.clearCache();
        // When the cache is empty, the click only shows a toast and opens no dialog.
        profile.findViewById(R.id.btn_remove_cache).performClick();
        assertEquals("缓存已经被清除", ShadowToast.getTextOfLatestToast());

        // One stored paper makes the same click ask for confirmation first. Confirming empties the
        // table and resets the button text.
        orm.insertExamDownload(101, "{}");
        profile.findViewById(R.id.btn_remove_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(orm.queryAllPapers().isEmpty());
        assertEquals("清除缓存（0B）", text(profile, R.id.btn_remove_cache));
    }

    @Test
    public void shareRateRecommendedAppsFeedbackAndForum() throws Exception {
        ProfileActivity profile = openSettings();
        profile.findViewById(R.id.btn_app_recommend).performClick();
        // The share text is the resource text with the app link appended, sent to three share
        // targets.
        assertEquals(profile.getString(R.string.share_text) + "http://tiku.example/app/", UMSocialService.sLastShareContent);
        assertEquals(3, UMSocialService.sLastShareMedia.size());

        profile.findViewById(R.id.btn_app_good).performClick();
        assertEquals(Uri.parse("market://details?id=com.solvito.gaokao"), Launcher.nextStarted().getData());

        profile.findViewById(R.id.btn_app_rec).performClick();
        RecommendActivity apps = open(RecommendActivity.class, Launcher.nextStarted());
        assertTrue(((ListView) apps.findViewById(R.id.lv_list)).getCount() > 0);

        profile.findViewById(R.id.btn_suggestion).performClick();
        UserSuggestionActivity feedback = open(UserSuggestionActivity.class, Launcher.nextStarted());
        // An empty suggestion is rejected with a toast. A non-empty one is sent, after which the
        // screen finishes and shows the success toast.
        feedback.findViewById(R.id.suggest_submit).performClick();
        assertEquals(feedback.getString(R.string.suggestion_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_suggestion)).setText("希望多一些真题 / 解析");
        feedback.findViewById(R.id.suggest_submit).performClick();
        Launcher.waitFor(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.suggestion_success), ShadowToast.getTextOfLatestToast());

        profile.findViewById(R.id.btn_forum).performClick();
        Intent forum = Launcher.nextStarted();
        // The forum opens in the web view with the URL passed in the "Url" extra. The title bar
        // must read 论坛.
        assertEquals(profile.getString(R.string.url_forum), forum.getStringExtra("Url"));
        assertEquals("论坛", text(open(WebViewActivity.class, forum), R.id.title_bar));
    }

    @Test
    public void aboutUpdateCheckAndLogOut() throws Exception {
        ProfileActivity profile = openSettings();
        profile.findViewById(R.id.btn_about).performClick();
        AboutActivity about = open(AboutActivity.class, Launcher.nextStarted());
        // The group text on the About screen fills asynchronously.
        Launcher.waitFor(() -> text(about, R.id.text_QQ).equals("QQ交流群：123456789"));

        profile.findViewById(R.id.cell_version_layout).performClick();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        // The version check shows a waiting dialog first. It must close once the up-to-date toast
        // appears.
        assertEquals("已是最新版本", Launcher.nextToast());
        assertFalse(waiting.isShowing());

        profile.findViewById(R.id.btn_logout).performClick();
        // Logging out starts the login screen and finishes both settings and the main screen.
        assertEquals(LoginActivity.class.getName(), Launcher.nextStarted().getComponent().getClassName());
        assertTrue(profile.isFinishing() && main.isFinishing());
        // The default "x" shows that isLogin is still stored and set to the empty string, rather
        // than removed.
        assertEquals("", MySharedPreferences.getMySharedPreferences(profile).getValue("isLogin", "x"));
    }
}
