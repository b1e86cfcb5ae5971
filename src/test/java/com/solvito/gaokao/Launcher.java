/*
 * Test helpers that start the app's screens under Robolectric and drive its main looper while the
 * app's own pool threads do background work and post results back. `launch` and `open` build a
 * screen through its whole start-up and then run the tasks it posted. `waitFor`, `nextStarted` and
 * `nextToast` poll a condition between looper runs. `settle` and `endTest` read the app's single
 * executor by reflection so a test ends only once that work has drained. `describe` renders a
 * visible view tree as text for failure messages.
 */
package com.solvito.gaokao;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.content.Intent;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.solvito.gaokao.http.ThreadPoolWrap;
import com.solvito.gaokao.util.StaticMemberUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Starts the program as Android would: the manifest's launcher activity, under the app's own Application class. */
public final class Launcher {

    private Launcher() {
    }

    /** The activity whose intent filter holds MAIN and LAUNCHER in src/main/AndroidManifest.xml. */
    public static Class<? extends Activity> launcherActivity() throws Exception {
        // The path is relative, so tests must run with the module root as working directory.
        String manifest = new String(Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()), "UTF-8");
        // Group 1 is the activity's android:name and group 2 its body up to the next closing tag;
        // the tempered dot keeps a match from running past that tag, and DOTALL lets the body span
        // lines.
        Matcher m = Pattern.compile("<activity[^>]*android:name=\"([^\"]+)\"[^>]*>((?:(?!</activity>).)*)</activity>",
                Pattern.DOTALL).matcher(manifest);
        while (m.find()) {
            if (m.group(2).contains("android.intent.category.LAUNCHER")) {
                String name = m.group(1);
                // A name such as ".activity.MainActivity" is relative to the app package and
                // becomes "com.solvito.gaokao.activity.MainActivity"; a full name is used as it
                // stands.
                return Class.forName(name.startsWith(".") ? "com.solvito.gaokao" + name : name).asSubclass(Activity.class);
            }
        }
        throw new IllegalStateException("no launcher activity in the manifest");
    }

    public static Activity launch() throws Exception {
        // setup() takes the activity through create, start, resume and visible; idling the looper
        // then runs what those callbacks posted.
        Activity activity = Robolectric.buildActivity(launcherActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Starts a screen with the extras its caller gives it, as the screen that starts it would. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Runs the main looper until the condition holds, for up to 30 s, twice the app's own request timeout: the app's
     * work runs on its own threads and posts back.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // The condition is checked before any sleep, so one that already holds returns at once
        // without touching the looper.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting; the app's pool: " + pool().getActiveCount() + " running, "
                        + pool().getQueue().size() + " queued");
            }
            Thread.sleep(20);
            // Each pass gives pool threads 20 ms and then runs what they posted to the main
            // thread; without the idle, posted results would never reach the views.
            ShadowLooper.idleMainLooper();
        }
    }

    /** The one pool the app runs its background work on (ThreadPoolWrap). */
    static ThreadPoolExecutor pool() throws Exception {
        // Reads the private field of the wrapper's instance; renaming that field makes every wait
        // and settle fail with NoSuchFieldException.
        Field executor = ThreadPoolWrap.class.getDeclaredField("mExecutor");
        executor.setAccessible(true);
        return (ThreadPoolExecutor) executor.get(ThreadPoolWrap.getThreadPool());
    }

    /**
     * Waits, up to the app's own 15 s request timeout, until the app's background work has ended. Robolectric's reset between tests drops a preferences write that a commit on the pool has queued, and that
     * commit then never returns: its pool thread would be lost to the tests that follow.
     */
    public static void settle() throws Exception {
        ThreadPoolExecutor pool = pool();
        long end = System.currentTimeMillis() + 15000;
        // Unlike waitFor this gives up silently: after 15 s the method returns even if work is
        // still running or queued.
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /**
     * What each test ends with: the analysis screens it left open are forgotten (they are not destroyed, and one would
     * still take a later test's answer card taps), and the app's background work has ended.
     */
    public static void endTest() throws Exception {
        // Clears the static reference the app keeps to an analysis screen, which would otherwise
        // outlive the test.
        StaticMemberUtils.setDisplayAnalysisActivity(null);
        settle();
    }

    /** Waits for the next activity that the app starts. */
    public static Intent nextStarted() throws Exception {
        // Peek leaves the intent queued, so the get below takes exactly the one the wait saw.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for a toast and gives its text. */
    public static String nextToast() throws Exception {
        // The latest toast is not consumed, so a caller that expects a new one resets ShadowToast
        // first or it may read a stale toast.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The visible views of a screen, one a line: class, id name and text. */
    public static String describe(View view) {
        StringBuilder sb = new StringBuilder();
        describe(view, "", sb);
        return sb.toString();
    }

    private static void describe(View view, String indent, StringBuilder sb) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        sb.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // Ids made at run time have no resource entry and throw; those are printed as the
                // bare number instead.
                sb.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                sb.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            sb.append(" \"").append(tv.getText()).append('"');
            if (tv.getHint() != null) {
                sb.append(" hint=\"").append(tv.getHint()).append('"');
            }
        }
        sb.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level indents by two spaces, so a line reads like `  TextView #text_xtitle
                // "text" hint="hint"`.
                describe(group.getChildAt(i), indent + "  ", sb);
            }
        }
    }
}
