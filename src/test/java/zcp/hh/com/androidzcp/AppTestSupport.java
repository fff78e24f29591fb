package zcp.hh.com.androidzcp;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: waiting on the main looper, and reading utilcode's toasts. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /**
     * A fresh start for each test: Robolectric gives each test new preferences and files, but the
     * app's static state lives on, so Machine is read again and the student lists are emptied.
     */
    public static void resetApp() throws Exception {
        java.lang.reflect.Field instance = Machine.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Machine.sTestStudents.clear();
        Machine.sNextTestStudents.clear();
        Machine.sTestIntputSet.clear();
        Machine.testedStuNumSet.clear();
        android.serial.SerialPort.unplugAll();
        Constant.sTtySerialSet = null;
        // Screens that earlier tests left open are still subscribed, and a hardware re-check
        // unregisters the card reader: start from the bus the app itself sets up.
        java.util.List<?> subscriptions = org.robolectric.util.ReflectionHelpers.getField(
                org.simple.eventbus.EventBus.getDefault(), "subscriptions");
        subscriptions.clear();
        org.simple.eventbus.EventBus.getDefault().register(
                zcp.hh.com.androidzcp.presenter.ICCardReaderPresenter.getInstance());
        // ButterKnife drops a click until a posted runnable re-arms it; that flag outlives a test.
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    /** A first start: no saved settings, the database open as Welcome opens it, no students. */
    public static void freshApp() throws Exception {
        com.blankj.utilcode.util.SPUtils.getInstance().clear(true);
        resetApp();
        zcp.hh.com.androidzcp.util.DbUtil.setDb();
        zcp.hh.com.androidzcp.util.DbUtil.db.delete(zcp.hh.com.androidzcp.entity.Student.class);
    }

    /** Runs the main looper until the condition holds; background threads post to it meanwhile. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** The text of the latest toast, also when utilcode shows it in its own view. */
    public static String latestToast() {
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        return text != null ? text : findText(toast.getView());
    }

    private static String findText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = findText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
