/*
 * Tests for exam selection and the main screen against the test server from WithServer. `openMain`
 * signs in through SignInTest and waits until the tile grid has loaded. The other tests use it to
 * check that the chosen exam is kept, that the subject list and sliding menu drive the title, and
 * that the tiles open a screen only once the server reports the account as paid.
 */
package com.solvito.gaokao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.gaokao.activity.MainActivity;
import com.solvito.gaokao.activity.RealPapersActivity;
import com.solvito.gaokao.activity.SelectExamActivity;
import com.solvito.gaokao.util.ConfigExam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Choosing an exam and the main screen with its sliding menu, behind the purchase check. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends WithServer {

    @Before
    public void unpaid() {
        // ConfigExam.bIsPay is static and outlives a test; tilesStayBehindThePurchaseCheck turns
        // it true, so each test starts from unpaid.
        ConfigExam.bIsPay = false;
    }

    static MainActivity openMain(String account, String password) throws Exception {
        Intent main = SignInTest.logIn(account, password);
        // The sign-in goes straight to the main screen only for an account that already has an
        // exam saved.
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Launcher.open(MainActivity.class, main);
        GridView tiles = (GridView) activity.findViewById(R.id.gridView_mock);
        // The grid's adapter is filled off the main thread, so waiting for all six tiles means the
        // screen has finished loading.
        Launcher.waitFor(() -> tiles.getAdapter() != null && tiles.getAdapter().getCount() == 6);
        return activity;
    }

    @Test
    public void choosingAnExamSavesItAndOpensTheMainScreen() throws Exception {
        Intent select = SignInTest.logIn("student02", "secret02");
        SelectExamActivity activity = Launcher.open(SelectExamActivity.class, select);
        ListView exams = (ListView) activity.findViewById(R.id.lv_selectexam);
        // The exams arrive from the server after the screen opens; waiting for both rows keeps the
        // click below from hitting an empty list.
        Launcher.waitFor(() -> exams.getCount() == 2);
        exams.performItemClick(null, 1, 1);
        activity.findViewById(R.id.suggest_submit).performClick();
        assertEquals(MainActivity.class.getName(), Launcher.nextStarted().getComponent().getClassName());
        // Choosing list position 1 stores location 2 in the static ExamApplication.mLocationId.
        assertEquals(2, ExamApplication.mLocationId);
        // A fresh sign-in now skips exam selection, which shows the choice was saved and not only
        // held in memory.
        assertEquals(MainActivity.class.getName(), SignInTest.logIn("student02", "secret02").getComponent().getClassName());
    }

    @Test
    public void mainScreenListsSubjectsTilesAndNotices() throws Exception {
        MainActivity main = openMain("student01", "secret01");
        ListView subjects = (ListView) main.findViewById(R.id.list_view);
        assertEquals(2, subjects.getCount());
        assertEquals("数学", ((TextView) main.findViewById(R.id.text_xtitle)).getText().toString());
        TextView badge = (TextView) main.findViewById(R.id.notify_number);
        // The badge fills in asynchronously with the unread notice count, which is 1 for this
        // account.
        Launcher.waitFor(() -> "1".equals(badge.getText().toString()));

        main.getSlidingMenu().showContent();
        // The menu key toggles the sliding menu: the first press opens it from content and the
        // second closes it.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(main.getSlidingMenu().isMenuShowing());
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(main.getSlidingMenu().isMenuShowing());

        main.getSlidingMenu().showMenu();
        // getChildCount counts only row views that have been laid out, so the wait lets the shown
        // menu lay out both rows before one is clicked.
        Launcher.waitFor(() -> subjects.getChildCount() == 2);
        subjects.performItemClick(subjects.getChildAt(1), 1, 1);
        // Picking the second subject changes the title asynchronously, so it is polled rather than
        // asserted.
        Launcher.waitFor(() -> "英语".equals(((TextView) main.findViewById(R.id.text_xtitle)).getText().toString()));

        main.onBackPressed();
        // The first back press leaves the screen open and only the second one finishes it.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void tilesStayBehindThePurchaseCheck() throws Exception {
        MainActivity main = openMain("student01", "secret01");
        GridView tiles = (GridView) main.findViewById(R.id.gridView_mock);
        tiles.performItemClick(tiles.getChildAt(0), 0, 0);
        // While unpaid, a tile tap shows this toast and starts no screen.
        assertEquals("请到设置中升级到新版本使用", ShadowToast.getTextOfLatestToast());

        server.setPaid(1001);
        MainActivity paid = openMain("student01", "secret01");
        // The paid state is fetched after the screen opens, so the tap waits until the app has set
        // the static flag.
        Launcher.waitFor(() -> ConfigExam.bIsPay);
        GridView paidTiles = (GridView) paid.findViewById(R.id.gridView_mock);
        paidTiles.performItemClick(paidTiles.getChildAt(0), 0, 0);
        assertEquals(RealPapersActivity.class.getName(), Launcher.nextStarted().getComponent().getClassName());
    }
}
