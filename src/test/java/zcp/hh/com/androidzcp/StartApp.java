/*
 * Runs the Host test through JUnitCore so the app executes inside the Robolectric environment,
 * then turns its outcome into the process exit code. Host.run drives a polling loop. start builds
 * an activity from an intent's component. describe and collect turn the current activity and any
 * showing dialog into a text snapshot. findButton finds a dialog's cancel button. Three values
 * carry across turns: the current activity, the last printed snapshot and the last dialog
 * answered. Together they make each screen print once and each dialog get one tap.
 */
package zcp.hh.com.androidzcp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host that starts the app under Robolectric: it launches the manifest's launcher activity,
 * grants the storage permissions (or denies them with -Dpermissions=deny), mounts the SD card, starts each activity the
 * app asks for, runs the looper, and prints every screen it reaches with its visible texts. A
 * dialog that waits for an answer gets the user's "取消".
 */
public class StartApp {
    public static void main(String[] args) {
        // Android classes only work under the Robolectric runner, so the app is driven from a
        // JUnit test rather than from main itself.
        Result result = new JUnitCore().run(Host.class);
        if (!result.wasSuccessful()) {
            result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        }
        // Exit code 0 means the single test passed and 1 means it failed; failure traces are
        // printed before exiting.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void run() throws Exception {
            // The tablet's SD card, where the app keeps its 数据备份.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // Only the exact value "deny" withholds the grant; any other value, or no property at
            // all, grants both storage permissions.
            if (!"deny".equals(System.getProperty("permissions"))) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity current = start(launch);
            String shown = "";
            Dialog answered = null;
            // The budget is 300 turns per activity, because i is reset whenever a new one starts.
            // That is about 6 s of real sleep (300 × 20 ms) and 15 s of looper time (300 × 50 ms).
            // If nothing closes in that time, the loop ends without printing a closing line.
            for (int i = 0; i < 300; i++) {
                // The real sleep gives the app's background threads time to post their results
                // before the looper is idled.
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Dialog dialog = ShadowDialog.getLatestDialog();
                // A dismissed latest dialog is passed as null, so the snapshot then shows only the
                // activity.
                String screen = describe(current, dialog != null && dialog.isShowing() ? dialog : null);
                if (!screen.equals(shown)) {
                    System.out.println(screen);
                    shown = screen;
                }
                // getNextStartedActivity consumes the intent, so each started activity is built
                // exactly once; the previous activity is left as it is.
                Intent next = shadowOf(current).getNextStartedActivity();
                if (next != null) {
                    current = start(next);
                    i = 0;
                } else if (dialog != null && dialog.isShowing() && dialog != answered) {
                    answered = dialog;
                    Button cancel = findButton(dialog.getWindow().getDecorView(), "取消");
                    if (cancel != null) {
                        System.out.println("[user] taps 取消");
                        cancel.performClick();
                    }
                } else if (current.isFinishing()) {
                    System.out.println("[" + current.getClass().getSimpleName() + " closed]");
                    return;
                }
            }
        }

        private static Activity start(Intent intent) throws Exception {
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name)
                    .asSubclass(Activity.class);
            // setup drives the activity through create, start and resume, so its views exist
            // before the first snapshot.
            return Robolectric.buildActivity(cls, intent).setup().get();
        }

        private static String describe(Activity activity, Dialog dialog) {
            StringBuilder sb = new StringBuilder("== " + activity.getClass().getSimpleName() + " ==\n");
            collect(activity.getWindow().getDecorView(), sb);
            if (dialog != null) {
                sb.append("  -- dialog --\n");
                collect(dialog.getWindow().getDecorView(), sb);
            }
            return sb.toString();
        }

        private static void collect(View view, StringBuilder sb) {
            // Returning here also skips the whole subtree, so children of a hidden layout are
            // never listed.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                CharSequence hint = ((TextView) view).getHint();
                // The Button test comes first; an EditText is a TextView but not a Button, so it
                // falls through to the field tag.
                String kind = view instanceof Button ? "[button] " : view instanceof android.widget.EditText ? "[field] " : "";
                // Text wins over hint. For example, an empty EditText with a hint prints "
                // [field]" followed by the hint, while an empty plain TextView prints nothing.
                if (text.length() > 0 || hint != null) {
                    sb.append("  ").append(kind).append(text.length() > 0 ? text : hint).append('\n');
                } else if (!kind.isEmpty()) {
                    sb.append("  ").append(kind).append('\n');
                }
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collect(((ViewGroup) view).getChildAt(i), sb);
                }
            }
        }

        private static Button findButton(View view, String text) {
            ArrayList<View> found = new ArrayList<>();
            // The text search can also return views that are not buttons, so the loop below keeps
            // the first Button it meets.
            view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            for (View v : found) {
                if (v instanceof Button) {
                    return (Button) v;
                }
            }
            return null;
        }
    }
}
