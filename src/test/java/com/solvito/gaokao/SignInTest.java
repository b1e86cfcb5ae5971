/*
 * Drives the login screen's flows on Robolectric against the test server by typing into fields by
 * view id, clicking buttons, and then checking either the Intent of the activity the click started
 * or the latest toast text. Flows that span screens, such as the password reset, reopen each next
 * activity by hand from the captured Intent. The server is shared by every test of the class, so a
 * test that registers an account or changes a password changes what later tests in the class see.
 * The one route override is removed in a finally block for the same reason.
 */
package com.solvito.gaokao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.solvito.gaokao.activity.LoginActivity;
import com.solvito.gaokao.activity.MainActivity;
import com.solvito.gaokao.activity.ResetPasswordActivity;
import com.solvito.gaokao.activity.RetrievePasswordActivity;
import com.solvito.gaokao.activity.SelectExamActivity;
import com.solvito.gaokao.activity.SubmitAnswerActivity;
import com.solvito.gaokao.activity.WebViewActivity;
import com.solvito.gaokao.db.ExamORM;
import com.solvito.gaokao.http.HttpDownload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Signing in, registering, third-party sign-in, the forgotten password and the manual, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends WithServer {

    /**
     * Sets the text of the EditText with the given id. An id that is not found gives a
     * NullPointerException, and a view that is not an EditText gives a ClassCastException, so a
     * layout change fails the test here.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Starts a fresh login screen, fills both fields and clicks login. It then returns the Intent
     * that Launcher.nextStarted reports, and callers compare it with the screen that should
     * follow. The forgotten-password test reuses it to prove which password now works.
     */
    static Intent logIn(String account, String password) throws Exception {
        Activity login = Launcher.launch();
        type(login, R.id.edit_account, account);
        type(login, R.id.edit_password, password);
        login.findViewById(R.id.btn_login).performClick();
        return Launcher.nextStarted();
    }

    @Test
    public void logInOpensTheMainScreenAndKeepsTheAccount() throws Exception {
        Intent next = logIn("student01", "secret01");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The last user that ExamORM stored must have id 1001, the id the server's data gives
        // student01. A freshly launched activity is passed as the context for getInstance.
        assertEquals(1001, ExamORM.getInstance(Launcher.launch()).queryLastUser().userId);
    }

    @Test
    public void logInRefusesAWrongPasswordAndEmptyFields() throws Exception {
        Activity login = Launcher.launch();
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.tip_account_empty), Launcher.nextToast());
        type(login, R.id.edit_account, "student01");
        type(login, R.id.edit_password, "wrong-password");
        login.findViewById(R.id.btn_login).performClick();
        // Polls until the latest toast equals login_failed, instead of taking the next toast once.
        Launcher.waitFor(() -> login.getString(R.string.login_failed).equals(
                ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logInRefusesAReplyWithoutTheLoginResult() throws Exception {
        // the stand-in answers the login route with an empty object
        server.http().createContext("/login/", exchange -> {
            // The handler answers the login path with status 200 and the body "{}", an object
            // without any login result. The declared length 2 is the byte count of that body, so
            // changing the body means changing this number as well.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        try {
            Activity login = Launcher.launch();
            type(login, R.id.edit_account, "student01");
            type(login, R.id.edit_password, "secret01");
            login.findViewById(R.id.btn_login).performClick();
            // The app must turn that empty reply into the login_failed toast.
            assertEquals(login.getString(R.string.login_failed), Launcher.nextToast());
        } finally {
            // Runs in finally, even when the assertion fails, because the server is shared by
            // every test of the class and would otherwise keep answering login with "{}".
            server.http().removeContext("/login/");
        }
    }

    /**
     * Opens the register form, fills account, password and confirmation, then clears the recorded
     * toasts before clicking. Afterwards ShadowToast.getTextOfLatestToast shows only a toast this
     * click raised, or null if it raised none.
     */
    static void register(Activity login, String account, String password, String confirm) {
        login.findViewById(R.id.btn_register_item).performClick();
        type(login, R.id.edit_register_account, account);
        type(login, R.id.edit_register_password, password);
        type(login, R.id.edit_registerpassword_confirm, confirm);
        ShadowToast.reset();
        login.findViewById(R.id.btn_register).performClick();
    }

    @Test
    public void registerSignsInAndAsksForAnExam() throws Exception {
        Activity login = Launcher.launch();
        // A four-character password is refused with tip_password.
        register(login, "newstudent", "pass", "pass");
        assertEquals(login.getString(R.string.tip_password), ShadowToast.getTextOfLatestToast());
        // Password and confirmation differ in their last character, so tip_password_inconformity
        // is expected.
        register(login, "newstudent", "passw0rd", "passw0rx");
        assertEquals(login.getString(R.string.tip_password_inconformity), ShadowToast.getTextOfLatestToast());
        register(login, "newstudent", "passw0rd", "passw0rd");
        assertEquals(SelectExamActivity.class.getName(), Launcher.nextStarted().getComponent().getClassName());

        // Registering the same account again, from a new login screen, must be refused with the
        // fixed toast text. This depends on the registration just above having reached the same
        // shared server.
        register(Launcher.launch(), "newstudent", "passw0rd", "passw0rd");
        assertEquals("该账号已被注册", Launcher.nextToast());
    }

    @Test
    public void qqAndBaiduSignIn() throws Exception {
        // Each button starts its provider's sign-in. Tencent.login and
        // FrontiaAuthorization.authorize, as built here, report success on the calling thread, so
        // each click goes straight on to SelectExamActivity.
        Launcher.launch().findViewById(R.id.login_qq).performClick();
        assertEquals(SelectExamActivity.class.getName(), Launcher.nextStarted().getComponent().getClassName());
        Launcher.launch().findViewById(R.id.login_baidu).performClick();
        assertEquals(SelectExamActivity.class.getName(), Launcher.nextStarted().getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        Launcher.launch().findViewById(R.id.text_retrieve_password).performClick();
        Intent retrieve = Launcher.nextStarted();
        assertEquals(RetrievePasswordActivity.class.getName(), retrieve.getComponent().getClassName());
        // Robolectric records the Intent an activity starts without running that activity. Each
        // step of the reset is therefore opened by hand from the Intent the previous step sent.
        Activity step1 = Launcher.open(RetrievePasswordActivity.class, retrieve);
        type(step1, R.id.cell_account, "student02");
        step1.findViewById(R.id.btn_confirm).performClick();
        Intent submit = Launcher.nextStarted();
        // The security question for student02 reaches the answer screen in the Question extra.
        assertEquals("你最喜欢的颜色？", submit.getExtras().getString("Question"));

        Activity step2 = Launcher.open(SubmitAnswerActivity.class, submit);
        // The first answer must be refused with an error toast on this screen; the second must
        // start the reset step.
        type(step2, R.id.account_answer, "红色");
        step2.findViewById(R.id.btn_next).performClick();
        assertEquals("密保答案错误", Launcher.nextToast());
        type(step2, R.id.account_answer, "蓝色");
        step2.findViewById(R.id.btn_next).performClick();
        Intent reset = Launcher.nextStarted();

        Activity step3 = Launcher.open(ResetPasswordActivity.class, reset);
        type(step3, R.id.et_reset_password_reset, "newsecret02");
        type(step3, R.id.et_reset_password_confirm, "newsecret02");
        step3.findViewById(R.id.btn_confirm).performClick();
        // Waits until the reset screen finishes itself, and only then checks the toast it showed.
        Launcher.waitFor(() -> step3.isFinishing());
        assertEquals("密码已重置，请重新登录", ShadowToast.getTextOfLatestToast());

        // The new password now signs in, and this account is expected to land on
        // SelectExamActivity, not on MainActivity as student01 does. The old password must then
        // fail. The change stays on the shared server for the rest of the class.
        assertEquals(SelectExamActivity.class.getName(), logIn("student02", "newsecret02").getComponent().getClassName());
        Activity old = Launcher.launch();
        type(old, R.id.edit_account, "student02");
        type(old, R.id.edit_password, "secret02");
        // Clears the toasts from the sign-in above, so the check reads only this attempt's toast.
        ShadowToast.reset();
        old.findViewById(R.id.btn_login).performClick();
        assertEquals(old.getString(R.string.login_failed), Launcher.nextToast());
    }

    @Test
    public void licenceOpensTheManual() throws Exception {
        Launcher.launch().findViewById(R.id.text_licence).performClick();
        Intent web = Launcher.nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        WebViewActivity manual = Launcher.open(WebViewActivity.class, web);
        // Robolectric's WebView records the last URL it was asked to load without fetching it. The
        // page is therefore fetched separately with HttpDownload to check that it is the manual.
        String url = shadowOf((WebView) manual.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url.endsWith("/manual"));
        assertTrue(new HttpDownload(url).getContent().contains("用户手册"));
    }
}
