/*
 * Checks the first screen after launch: the Application class, the activity class, and that the
 * account and password fields, the login button and the register entry are all shown. It also
 * prints the view tree from Launcher.describe into the test output.
 */
package com.solvito.gaokao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solvito.gaokao.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the server stand-in, then the launcher activity comes up with the app's Application and shows the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends WithServer {

    @Test
    public void startShowsTheLoginScreen() throws Exception {
        Activity activity = Launcher.launch();
        // RuntimeEnvironment.getApplication is the Application Robolectric built from the
        // manifest, so this checks that the manifest names ExamApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ExamApplication);
        assertEquals(LoginActivity.class, activity.getClass());
        View root = activity.getWindow().getDecorView();
        // Output only; nothing is asserted on the printed tree.
        System.out.println("== The first screen (" + activity.getClass().getSimpleName() + ")\n" + Launcher.describe(root));
        int[] fields = {R.id.edit_account, R.id.edit_password};
        for (int id : fields) {
            assertTrue(root.findViewById(id) instanceof EditText);
            // isShown is true only when the view and all its ancestors are visible and attached to
            // a window, so a field inside a hidden container fails here.
            assertTrue(root.findViewById(id).isShown());
        }
        Button login = (Button) root.findViewById(R.id.btn_login);
        assertTrue(login.isShown());
        assertTrue(root.findViewById(R.id.btn_register_item).isShown());
    }
}
