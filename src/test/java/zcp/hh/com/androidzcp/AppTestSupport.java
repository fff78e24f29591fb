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

/** What the tests share: a fresh app, waiting on the main looper, utilcode's toasts, a timing run. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /**
     * A fresh start for each test: Robolectric gives each test new preferences and files, but the
     * app's static state lives on, so Machine is read again and the student lists are emptied.
     */
    public static void resetApp() throws Exception {
        // The singleton field is nulled so the next getInstance builds Machine from this test's
        // preferences.
        java.lang.reflect.Field instance = Machine.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // These static lists and sets outlive the test that filled them.
        Machine.sTestStudents.clear();
        Machine.sNextTestStudents.clear();
        Machine.sTestIntputSet.clear();
        Machine.testedStuNumSet.clear();
        // Welcome sets up the connection notification before any other screen opens.
        zcp.hh.com.androidzcp.util.NotificationUtil.init(org.robolectric.RuntimeEnvironment.getApplication());
        android.serial.SerialPort.unplugAll();
        // The reader board and the USB ID reader are opened once per app; one left open by an
        // earlier test would hold its device.
        zcp.hh.com.androidzcp.util.HhReader board = org.robolectric.util.ReflectionHelpers.getStaticField(
                zcp.hh.com.androidzcp.util.HhReader.class, "reader");
        // null when no earlier test opened the board.
        if (board != null) {
            board.close();
        }
        com.hh.rfidlib.RxUSBShenfenReader usb = org.robolectric.util.ReflectionHelpers.getStaticField(
                com.hh.rfidlib.RxUSBShenfenReader.class, "instance");
        if (usb != null) {
            usb.close();
        }
        // Cleared so the serial port set of an earlier test is not carried over.
        Constant.sTtySerialSet = null;
        // Screens that earlier tests left open are still subscribed, and a hardware re-check
        // unregisters the card reader: start from the bus the app itself sets up.
        java.util.List<?> subscriptions = org.robolectric.util.ReflectionHelpers.getField(
                org.simple.eventbus.EventBus.getDefault(), "subscriptions");
        // Cleared through reflection, since the bus exposes no way to drop every subscriber.
        subscriptions.clear();
        // Only the card reader presenter is put back, as the app registers it at start.
        org.simple.eventbus.EventBus.getDefault().register(
                zcp.hh.com.androidzcp.presenter.ICCardReaderPresenter.getInstance());
        // ButterKnife drops a click until a posted runnable re-arms it; that flag outlives a test.
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // The flag is static, so one test's pending re-arm would swallow the next test's first
        // click.
        enabled.set(null, true);
    }

    /** A first start: no saved settings, the database open as Welcome opens it, no students. */
    public static void freshApp() throws Exception {
        // clear(true) commits synchronously, so nothing read afterwards sees old settings.
        com.blankj.utilcode.util.SPUtils.getInstance().clear(true);
        resetApp();
        // Opened before the delete, since db is null until setDb runs.
        zcp.hh.com.androidzcp.util.DbUtil.setDb();
        zcp.hh.com.androidzcp.util.DbUtil.db.delete(zcp.hh.com.androidzcp.entity.Student.class);
    }

    /** Runs the main looper until the condition holds; background threads post to it meanwhile. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s, then the assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // The real sleep lets pool threads run. idleFor moves the paused looper clock and runs
            // what they posted.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** The text of the latest toast, also when utilcode shows it in its own view. */
    public static String latestToast() {
        // Runs pending main-thread posts first, so a toast posted from the background is shown.
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        // utilcode can show a custom view with no plain text, so the view tree is searched.
        return text != null ? text : findText(toast.getView());
    }

    private static String findText(View view) {
        // Depth-first: the first TextView found wins.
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

    /** Pairs vests 1 to count with the tags 00000001 and on, as ZiJian saves them. */
    public static void pairVests(int count) {
        // The keys are strings, so the TreeMap orders "10" before "2".
        java.util.TreeMap<String, String> vests = new java.util.TreeMap<>();
        for (int i = 1; i <= count; i++) {
            // %08d zero-pads: 1 gives "00000001", 12 gives "00000012".
            vests.put(String.valueOf(i), String.format("%08d", i));
        }
        Machine.getInstance().setBianHaoAndCardMap(vests);
    }

    /** A student on the given vest, reset as MainActivity does before it opens the test. */
    public static zcp.hh.com.androidzcp.entity.Student runner(String stuNum, String sex, String vest) throws Exception {
        zcp.hh.com.androidzcp.entity.Student s = new zcp.hh.com.androidzcp.entity.Student();
        s.stuNum = stuNum;
        s.name = "跑" + stuNum;
        s.setSex(sex);
        s.setBianhao(vest);
        // Saved so that database lookups find the runner.
        zcp.hh.com.androidzcp.util.DbUtil.db.saveOrUpdate(s);
        s.resetTestParameters();
        Machine.sTestStudents.add(s);
        return s;
    }

    /** Times 1001 (boy) and 1002 (girl) over one lap on the Test screen and saves the run. */
    public static zcp.hh.com.androidzcp.activity.Test saveTimingRun() throws Exception {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // Two vests, one for each runner.
        pairVests(2);
        Machine.getInstance().setLimit(1);
        Machine.getInstance().setBoyCycles(1);
        Machine.getInstance().setGirlsCycles(1);
        runner("1001", "男", "1");
        runner("1002", "女", "2");
        zcp.hh.com.androidzcp.activity.Test test =
                org.robolectric.Robolectric.buildActivity(zcp.hh.com.androidzcp.activity.Test.class).setup().get();
        test.findViewById(R.id.btn_start).performClick();
        idle(2600);
        doubleTap(test, 0);
        // 1002's lap comes 600 ms after 1001's, so the two results differ.
        idle(600);
        doubleTap(test, 1);
        idle(0);
        test.findViewById(R.id.btn_save).performClick();
        idle(0);
        // Confirms the save dialog.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        return test;
    }

    /** The Test screen's row at position, laid out on an 800x1200 list. */
    public static View row(zcp.hh.com.androidzcp.activity.Test test, int position) {
        android.support.v7.widget.RecyclerView list = test.findViewById(R.id.listview);
        // Robolectric does not lay out the list by itself. Without measure and layout there are no
        // view holders and the lookup gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Two taps on a Test row: the screen's manual lap. */
    public static void doubleTap(zcp.hh.com.androidzcp.activity.Test test, int position) {
        row(test, position).performClick();
        row(test, position).performClick();
    }

    /**
     * Opens Query once its first load and the date spinner's own reload have both landed: both
     * query on the io scheduler, so they run in turn here and no reload comes in after a step.
     */
    public static zcp.hh.com.androidzcp.activity.Query openQuery() throws Exception {
        // trampoline runs each io job on the calling thread, one after another.
        io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(scheduler -> io.reactivex.schedulers.Schedulers.trampoline());
        try {
            zcp.hh.com.androidzcp.activity.Query query =
                    org.robolectric.Robolectric.buildActivity(zcp.hh.com.androidzcp.activity.Query.class).setup().get();
            android.widget.Spinner spinner = query.findViewById(R.id.sp_select_date);
            // A filled spinner shows the first load has landed.
            waitFor(() -> spinner.getCount() > 0);
            idle(1000);
            return query;
        } finally {
            // Restored in finally, so later tests get the real io scheduler even when this one
            // fails.
            io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(null);
        }
    }

    /** Connects to the base station's TCP server (port 7110) that MainActivity starts. */
    public static java.net.Socket connectBaseStation() throws Exception {
        // Retries until MainActivity's server listens: 52 tries 100 ms apart, about 5 s.
        for (int i = 0; ; i++) {
            try {
                return new java.net.Socket("127.0.0.1", 7110);
            } catch (java.io.IOException e) {
                if (i > 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    public static void idle(long ms) {
        // Only the looper clock moves. There is no real waiting, so background threads get no time
        // here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
