/*
 * Robolectric tests that drive the Test timing activity through its start button, auto start, a
 * starting gun on a serial port, a base station over TCP or USB, manual double-tap laps, cancel,
 * save, the next-group dialog and a second display. setUp resets the app through AppTestSupport,
 * grants storage permissions, calls pairVests(3) and sets a one-second limit with two laps for
 * boys and girls; tests that want one lap or other settings change Machine before opening a
 * screen. Each test creates students with runner(), opens the screen so the controller is kept,
 * moves the main looper with idle and reads state from static Machine and Student fields. tearDown
 * destroys any open screen, closes the RFID thread, unplugs every fake serial device and clears
 * SPUtils so nothing carries over between tests.
 */
package zcp.hh.com.androidzcp.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;
import android.serial.SerialPort;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.jkkc.cn.recorder.util.Recorder;
import com.jkkc.cn.recorder.util.SystemValue;
import com.rxrfid.RfidThread;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Arrays;

import zcp.hh.com.androidzcp.AppTestSupport;
import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.usb.USBGun;
import zcp.hh.com.androidzcp.util.DbUtil;
import zcp.hh.com.androidzcp.util.PrintUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zcp.hh.com.androidzcp.AppTestSupport.doubleTap;
import static zcp.hh.com.androidzcp.AppTestSupport.idle;
import static zcp.hh.com.androidzcp.AppTestSupport.latestToast;
import static zcp.hh.com.androidzcp.AppTestSupport.row;
import static zcp.hh.com.androidzcp.AppTestSupport.runner;
import static zcp.hh.com.androidzcp.AppTestSupport.waitFor;

/** The timing screen (activity Test): start, laps, finish, cancel, save, next group, scoreboard. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    /**
     * The screen opened by open() or runOneLapFromMain; tearDown destroys it when set, so tests
     * that destroy the screen themselves must null it first.
     */
    private ActivityController<Test> controller;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
        // Granted before any activity is built, so every screen created in a test finds both
        // permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AppTestSupport.pairVests(3);
        // Limit 1 with two laps each is the default; tests wanting a single lap call
        // setBoyCycles(1) after this and before opening the screen.
        Machine.getInstance().setLimit(1);
        Machine.getInstance().setBoyCycles(2);
        Machine.getInstance().setGirlsCycles(2);
    }

    @After
    public void tearDown() {
        // Null when no screen was opened, or when the test already destroyed it and cleared the
        // field.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Closing the reader, unplugging all fake ports and clearing preferences stops a device or
        // a setting such as AUTOSTART from reaching the next test.
        RfidThread.getInstance().close();
        SerialPort.unplugAll();
        SPUtils.getInstance().clear();
    }

    private Test open() {
        // setup() runs the activity through create, start and resume; keeping the controller lets
        // tearDown destroy it.
        controller = Robolectric.buildActivity(Test.class).setup();
        return controller.get();
    }

    /** A ButterKnife click; it re-arms itself through the main looper. */
    private static void click(Test test, int id) {
        test.findViewById(id).performClick();
        // idle(0) runs what the click posted without moving the clock, so assertions on elapsed
        // time right after a click still see the moment of the click.
        idle(0);
    }

    private static String text(View root, int id) {
        // Works on any root, such as a list row or a dialog's decor view.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Test test, int id) {
        // The decor view holds the activity's whole layout.
        return text(test.getWindow().getDecorView(), id);
    }

    /** Presses the TipDialog's button (btn_sure or btn_cancel) after checking its message. */
    private static void answerTip(String message, int button) {
        // Checking the latest dialog's message first makes a test fail on the wrong dialog instead
        // of pressing a button on it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, text(dialog.getWindow().getDecorView(), R.id.tv_message));
        dialog.findViewById(button).performClick();
        idle(0);
    }

    /** A base-station frame: A5 09, length, type, node address, data (CRC left zero). */
    private static byte[] frame(int type, byte... data) {
        // Eight bytes besides the data: two header bytes, length, type, address in bytes 4 and 5,
        // data from byte 6, and two trailing bytes left zero; card() gives 14 data bytes, so a
        // 22-byte frame with length 19.
        byte[] f = new byte[data.length + 8];
        f[0] = (byte) 0xA5;
        f[1] = 0x09;
        f[2] = (byte) (data.length + 5);
        f[3] = (byte) type;
        // Byte 4 stays zero, so the node address is 0x0001.
        f[5] = 1;
        System.arraycopy(data, 0, f, 6, data.length);
        return f;
    }

    /** A tag read (type 04) of the card whose number is cardNum: id, state, in/out, 9 time bytes. */
    private static byte[] card(int cardNum) {
        byte[] data = new byte[14];
        // Big-endian into data bytes 1 and 2 (frame bytes 7 and 8); card(99) puts 0x00 and 0x63
        // there and every other data byte stays zero.
        data[1] = (byte) (cardNum >> 8);
        data[2] = (byte) cardNum;
        return frame(0x04, data);
    }

    /** The bytes of a followed by those of b. */
    private static byte[] concat(byte[] a, byte... b) {
        // copyOf pads with zeros up to the combined length, and b then overwrites the padding.
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    /** The base station's CH340 adapter on USB, with or without the app's permission. */
    private static UsbDevice usbAdapter(boolean permitted) {
        // Robolectric makes the device without its constructor, so name and ids are set by
        // reflection; the name is also the path under which the USB test plugs its fake serial
        // device.
        UsbDevice adapter = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(adapter, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(adapter, "mVendorId", 0x1A86);
        ReflectionHelpers.setField(adapter, "mProductId", 0x7523);
        Context app = RuntimeEnvironment.getApplication();
        // Registers the device with the UsbManager shadow, with the app's permission held or not
        // as asked.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(adapter, permitted);
        return adapter;
    }

    @org.junit.Test
    public void startButtonStartsClockAfterDelay() throws Exception {
        runner("101", "男", "1");
        runner("102", "女", "2");
        Test test = open();

        // Rows are checked as the list renders them; opening also puts both student numbers into
        // Machine.sTestIntputSet.
        assertEquals("1", text(row(test, 0), R.id.tv_bianhao));
        assertEquals("101 男 跑101", text(row(test, 0), R.id.tv_stuNum));
        assertEquals("0", text(row(test, 1), R.id.tv_quanshu));
        assertTrue(Machine.sTestIntputSet.containsAll(Arrays.asList("101", "102")));

        // Read before the click; since idle(0) does not move the clock, startTime must equal
        // exactly now plus 1500, a start 1.5 s in the future.
        long now = SystemClock.elapsedRealtime();
        click(test, R.id.btn_start);
        assertEquals(now + 1500, Student.startTime);
        assertTrue(Machine.getInstance().isTest);
        assertEquals(View.INVISIBLE, test.findViewById(R.id.btn_start).getVisibility());
        // Until the delay is over the time display keeps this text.
        assertEquals("00:00.00", text(test, R.id.tv_time));
        // The display ticks once the delay is over (before that it would show a negative time).
        waitFor(() -> text(test, R.id.tv_time).matches("00:0\\d:\\d{3}"));
    }

    @org.junit.Test
    public void autoStartStartsTheClockASecondAfterOpening() throws Exception {
        // Set before open() so the screen reads it when it is created.
        SPUtils.getInstance().put("AUTOSTART", true);
        runner("101", "男", "1");
        Test test = open();
        // At 900 ms the clock has not started and at 1000 ms it has, which pins the auto start to
        // one second after opening.
        idle(900);
        assertFalse(Machine.getInstance().isTest);
        idle(100);
        assertTrue(Machine.getInstance().isTest);
        // Timing begins 1.5 s after the start.
        assertTrue(Student.startTime > SystemClock.elapsedRealtime() + 1400);
        assertEquals(View.INVISIBLE, test.findViewById(R.id.btn_start).getVisibility());
    }

    @org.junit.Test
    public void healthExpressFilmsTheRunAndUploadsTheVideo() throws Exception {
        // The camera is plugged as CAM-1 and the device id comes from the DEVICEID preference with
        // SystemValue.deviceId cleared; the test waits for the connection toast before starting.
        Recorder.plug("CAM-1");
        SystemValue.deviceId = null;
        SPUtils.getInstance().put("DEVICEID", "CAM-1");
        SPUtils.getInstance().put("CAMERA", true);
        Machine.getInstance().setPlatform("健康快车");
        Machine.getInstance().setBoyCycles(1);
        Student a = runner("101", "男", "1");
        Test test = open();
        waitFor(() -> "连接成功".equals(latestToast()));

        click(test, R.id.btn_start);
        String video = a.getVideoPath();
        // The video path is set when start is pressed: the device id, a 14-digit stamp and .mp4.
        assertTrue(video, video.matches("CAM-1_\\d{14}\\.mp4"));
        // 2600 ms passes the 1.5 s start delay plus the 1 s limit, so the double tap counts the
        // single boys' lap and finishes the runner.
        idle(2600);
        doubleTap(test, 0);
        click(test, R.id.btn_save);
        // With every runner finished, save asks this confirmation instead of the partial-save one.
        answerTip("测试已完成，是否保存成绩！", R.id.btn_sure);
        // After confirming, the recorder holds and has uploaded that file, and the stored row
        // keeps its path.
        assertTrue(Recorder.videos().contains(video));
        assertTrue(Recorder.uploaded().contains(video));
        assertEquals(video, DbUtil.db.findById(Student.class, "101").getVideoPath());
    }

    @org.junit.Test
    public void gunStartsClockAtOnceOnlyForANewTest() throws Exception {
        SerialPort.Device gun = new SerialPort.Device();
        // The fake device plugged at the path given to setGunSerial is what the screen reads as
        // the gun.
        SerialPort.plug("/dev/ttyS7", gun);
        Machine.getInstance().setGunSerial("/dev/ttyS7");
        runner("101", "男", "1");
        Test test = open();

        gun.send("RunStart".getBytes());
        waitFor(() -> Machine.getInstance().isTest);
        long startTime = Student.startTime;
        // Unlike the button, a gun start takes effect at once: startTime is no later than now.
        assertTrue(startTime <= SystemClock.elapsedRealtime());
        assertEquals(View.INVISIBLE, test.findViewById(R.id.btn_start).getVisibility());

        // A second shot while the clock runs does not restart it.
        idle(2000);
        gun.send("RunStart".getBytes());
        // The port is read on another thread, so real time passes before the looper runs and
        // startTime is compared.
        Thread.sleep(300);
        idle(20);
        assertEquals(startTime, Student.startTime);

        // Once the screen is closed the gun is no longer read.
        controller.pause().stop().destroy();
        // Cleared so tearDown does not destroy the screen a second time.
        controller = null;
        assertFalse(Machine.getInstance().isTest);
        gun.send("RunStart".getBytes());
        Thread.sleep(300);
        idle(20);
        assertFalse(Machine.getInstance().isTest);
    }

    @org.junit.Test
    public void baseStationStartsAndCountsLapsUntilAllFinish() throws Exception {
        Student a = runner("101", "男", "1");
        Student b = runner("102", "女", "2");
        // MainActivity starts the base station's TCP server.
        Robolectric.buildActivity(MainActivity.class).setup();
        Test test = open();
        // After connecting, DealUtil's static client is polled by reflection for up to 50 times 50
        // ms until the server has accepted this very socket.
        Socket socket = AppTestSupport.connectBaseStation();
        java.lang.reflect.Field client = zcp.hh.com.androidzcp.woqi.DealUtil.class.getDeclaredField("client");
        client.setAccessible(true);
        for (int i = 0; i < 50 && !isPeer(client.get(null), socket); i++) {
            Thread.sleep(50);
        }
        assertTrue("port 7110 is held by another process", isPeer(client.get(null), socket));
        OutputStream station = socket.getOutputStream();

        // A type 0x62 frame with no data starts the clock with no delay.
        station.write(frame(0x62));
        waitFor(() -> Machine.getInstance().isTest);
        assertTrue(Student.startTime <= SystemClock.elapsedRealtime());

        // Inside the limit time (1 s) after the start reads are dropped.
        station.write(card(1));
        // The sleep lets the reader thread hand over card 1's read and idle(0) handles it inside
        // the limit, so it is dropped; idle(1100) then moves past the 1 s limit.
        Thread.sleep(300);
        idle(0);
        idle(1100);
        station.write(card(2));
        waitFor(() -> b.getCurrentQs() == 1);
        assertEquals(0, a.getCurrentQs());

        // A second read right after a lap, and an unpaired card, count nothing.
        station.write(card(2));
        station.write(card(99));
        station.write(card(1));
        // a reaching 1 shows the earlier frames were handled in order, so b still at 1 means the
        // repeat read of 2 and card 99 counted nothing.
        waitFor(() -> a.getCurrentQs() == 1);
        assertEquals(1, b.getCurrentQs());
        // With two laps, one read does not finish a.
        assertFalse(a.isFinish());
        assertEquals("1", text(row(test, 0), R.id.tv_quanshu));

        // Moving 10.1 s on puts a's second read between 10 and 20 s after the start, which the
        // result pattern checks.
        idle(10_100);
        station.write(card(1));
        waitFor(a::isFinish);
        assertTrue(a.getResult(), a.getResult().matches("00:1\\d:\\d{3}"));
        assertTrue(a.getTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The test keeps running while b is unfinished; b's finish ends it and b's row shows its
        // result.
        assertTrue(Machine.getInstance().isTest);

        station.write(card(2));
        waitFor(b::isFinish);
        assertFalse(Machine.getInstance().isTest);
        assertEquals(b.getResult(), text(row(test, 1), R.id.tv_time));
        socket.close();
    }

    @org.junit.Test
    public void baseStationFrameInTwoPartsIsTakenOnce() throws Exception {
        Student a = runner("101", "男", "1");
        Student b = runner("102", "女", "2");
        Robolectric.buildActivity(MainActivity.class).setup();
        open();
        Socket socket = AppTestSupport.connectBaseStation();
        OutputStream station = socket.getOutputStream();
        station.write(frame(0x62));
        waitFor(() -> Machine.getInstance().isTest);
        idle(1100);
        // A tag read in two parts, the second followed by a stray byte, then the next tag read.
        byte[] first = card(1);
        // Only the first 10 of the 22 bytes; the wait for DealUtil's static buf to be set shows
        // the partial frame is being held.
        station.write(Arrays.copyOf(first, 10));
        waitFor(() -> ReflectionHelpers.getStaticField(zcp.hh.com.androidzcp.woqi.DealUtil.class, "buf") != null);
        // The remaining 12 bytes plus a stray zero byte.
        station.write(concat(Arrays.copyOfRange(first, 10, first.length), (byte) 0));
        waitFor(() -> a.getCurrentQs() == 1);
        // The next full read must still count for b while a stays at 1, so the split frame was
        // taken exactly once.
        station.write(card(2));
        waitFor(() -> b.getCurrentQs() == 1);
        assertEquals(1, a.getCurrentQs());
        socket.close();
    }

    private static boolean isPeer(Object accepted, Socket socket) {
        // The accepted socket's remote port equals the client's local port only for this
        // connection; null means nothing accepted yet.
        return accepted != null && ((Socket) accepted).getPort() == socket.getLocalPort();
    }

    @org.junit.Test
    public void usbBaseStationStartsAndCountsLaps() throws Exception {
        // The base station's bytes are the device plugged under its adapter's name.
        usbAdapter(true);
        Context app = RuntimeEnvironment.getApplication();
        SerialPort.Device station = new SerialPort.Device();
        // The same path as the mName usbAdapter gives the device.
        SerialPort.plug("/dev/bus/usb/001/002", station);
        Student a = runner("101", "男", "1");
        Student b = runner("102", "女", "2");
        Student c = runner("103", "男", "3");
        // MainActivity opens the USB link.
        Robolectric.buildActivity(MainActivity.class).setup();
        open();

        station.send(frame(0x62));
        waitFor(() -> Machine.getInstance().isTest);
        // Past the 1 s limit before any read is sent.
        idle(1100);
        station.send(card(1));
        waitFor(() -> a.getCurrentQs() == 1);

        // A tag read ending on a lone header byte.
        station.send(concat(card(2), (byte) 0xA5));
        waitFor(() -> b.getCurrentQs() == 1);
        // A tag read in two parts, the second followed by a stray byte, then the next tag read.
        byte[] third = card(3);
        station.send(Arrays.copyOf(third, 10));
        // USBGun's static buf being set shows the first 10 bytes are held.
        waitFor(() -> ReflectionHelpers.getStaticField(USBGun.class, "buf") != null);
        station.send(concat(Arrays.copyOfRange(third, 10, third.length), (byte) 0));
        waitFor(() -> c.getCurrentQs() == 1);
        // a's second read finishes him, and c still at 1 shows the split frame counted once.
        idle(10_100);
        station.send(card(1));
        waitFor(a::isFinish);
        assertEquals(1, c.getCurrentQs());
        // The USB link is kept through a static getter, so it is closed here for later tests.
        USBGun.getInstence(app).close();
    }

    @org.junit.Test
    public void usbPermissionRefusedReleasesTheReceiver() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // A link left by an earlier screen would be reused.
        USBGun.getInstence(app).close();
        UsbDevice adapter = usbAdapter(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The refusal carries the device and a false grant under the permission action; a receiver
        // exists for it before sending and none after.
        Intent refused = new Intent("cn.wch.wchusbdriver.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, adapter).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
        assertTrue(shadowOf(app).hasReceiverForIntent(refused));
        app.sendBroadcast(refused);
        idle(0);
        assertFalse(shadowOf(app).hasReceiverForIntent(refused));
    }

    @org.junit.Test
    public void doubleTapAddsLapAndMinusRemovesOne() throws Exception {
        Student a = runner("101", "男", "1");
        Student b = runner("102", "女", "2");
        // Entered without a sex: he runs the boys' laps, as the list and the scoring take him.
        Student c = runner("103", "", "3");
        Test test = open();
        click(test, R.id.btn_start);

        // Before the limit time has passed since the start, taps change nothing.
        idle(2000);
        doubleTap(test, 0);
        // At 2000 ms the 1.5 s delay has passed but not the 1 s limit after it, so the tap is
        // ignored.
        assertEquals(0, a.getCurrentQs());

        idle(600);
        doubleTap(test, 0);
        assertEquals(1, a.getCurrentQs());
        doubleTap(test, 2);
        assertEquals(1, c.getCurrentQs());
        // After one of two laps a is locked and his row shows 1.
        assertTrue(a.islock());
        assertEquals("1", text(row(test, 0), R.id.tv_quanshu));
        // A locked student's last lap is not taken by a double tap.
        idle(1100);
        doubleTap(test, 0);
        assertFalse(a.isFinish());

        // At 13.7 s since opening, about 12.2 s since the start, the tap finishes a with a 00:1x
        // result and both laps.
        idle(10_000);
        doubleTap(test, 0);
        assertTrue(a.isFinish());
        assertEquals(2, a.getCurrentQs());
        assertTrue(a.getResult(), a.getResult().matches("00:1\\d:\\d{3}"));

        // Minus: never below 0, and a finished student keeps his laps.
        row(test, 1).findViewById(R.id.tv_bianhao).performLongClick();
        // Long press on the row's number removes a lap; b at 0 stays at 0.
        assertEquals(0, b.getCurrentQs());
        idle(600);
        doubleTap(test, 1);
        assertEquals(1, b.getCurrentQs());
        row(test, 1).findViewById(R.id.tv_bianhao).performLongClick();
        assertEquals(0, b.getCurrentQs());
        assertEquals("0", text(row(test, 1), R.id.tv_quanshu));
        // a is finished, so the long press leaves his 2 laps.
        row(test, 0).findViewById(R.id.tv_bianhao).performLongClick();
        assertEquals(2, a.getCurrentQs());
    }

    @org.junit.Test
    public void backCancelsAfterConfirmAndResetsStudents() throws Exception {
        Student a = runner("101", "男", "1");
        Test test = open();
        click(test, R.id.btn_start);
        idle(2600);
        doubleTap(test, 0);
        assertEquals(1, a.getCurrentQs());

        // Enter does nothing; Back asks first, and 取消 keeps the test running.
        assertTrue(test.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        assertTrue(test.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        answerTip("是否取消当前测试？", R.id.btn_cancel);
        assertFalse(test.isFinishing());
        assertTrue(Machine.getInstance().isTest);

        // The back button asks the same question as the Back key.
        click(test, R.id.btn_back);
        answerTip("是否取消当前测试？", R.id.btn_sure);
        assertTrue(test.isFinishing());
        assertFalse(Machine.getInstance().isTest);
        // Cancelling resets each student: result back to 00:00.00, no laps, unlocked and detached
        // from its row, while the list still holds him.
        assertEquals("00:00.00", a.getResult());
        assertEquals(0, a.getCurrentQs());
        assertFalse(a.islock());
        assertNull(a.getUi());
        assertEquals(1, Machine.sTestStudents.size());
    }

    /** Clears the printer PrintUtil and SerialPrinter keep from an earlier test. */
    private static void forgetPrinter() throws Exception {
        // Both static fields are set to null so the next print opens the printer at the path this
        // test plugs.
        java.lang.reflect.Field iprint = PrintUtil.class.getDeclaredField("iprint");
        iprint.setAccessible(true);
        iprint.set(null, null);
        java.lang.reflect.Field print = zcp.hh.com.androidzcp.print.SerialPrinter.class.getDeclaredField("print");
        print.setAccessible(true);
        print.set(null, null);
    }

    /** MainActivity's start button: the test screen it opens, with one lap run and timed. */
    private Test runOneLapFromMain(MainActivity main) {
        // The Test screen is built from the intent MainActivity started, so it gets what
        // MainActivity passed; it is kept in controller for cancel or tearDown.
        main.findViewById(R.id.btn_start).performClick();
        idle(0);
        controller = Robolectric.buildActivity(Test.class, shadowOf(main).getNextStartedActivity()).setup();
        Test test = controller.get();
        click(test, R.id.btn_start);
        idle(2600);
        // One lap, tapped after the start delay and the limit.
        doubleTap(test, 0);
        return test;
    }

    private void cancel(Test test) {
        click(test, R.id.btn_back);
        answerTip("是否取消当前测试？", R.id.btn_sure);
        // Destroyed here and cleared so runOneLapFromMain can open another screen.
        controller.pause().stop().destroy();
        controller = null;
    }

    @org.junit.Test
    public void cancelledStudentsCanBeEnteredAgain() throws Exception {
        runner("101", "男", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        cancel(runOneLapFromMain(main));
        // After clearing the list the cancelled student is entered again; the list reaching one
        // shows he is accepted.
        main.findViewById(R.id.btn_clear).performClick();
        idle(0);
        ((EditText) main.findViewById(R.id.et_stunum)).setText("101");
        main.findViewById(R.id.btn_sure).performClick();
        waitFor(() -> Machine.sTestStudents.size() == 1);
    }

    @org.junit.Test
    public void rerunAfterACancelSavesOnlyItsOwnSplits() throws Exception {
        Machine.getInstance().setBoyCycles(1);
        // With a base station linked, manual laps keep their splits too.
        Machine.getInstance().isWoQi = true;
        runner("101", "男", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first run is cancelled and the second is saved with its one lap.
        cancel(runOneLapFromMain(main));
        Test test = runOneLapFromMain(main);
        click(test, R.id.btn_save);
        answerTip("测试已完成，是否保存成绩！", R.id.btn_sure);
        String splits = DbUtil.db.findById(Student.class, "101").getEveryTime();
        // One split with no comma means the cancelled run's split was not stored with the rerun's.
        assertTrue(splits, splits.matches("[^,]+"));
    }

    @org.junit.Test
    public void saveStoresResultsPrintsAndReturnsToMain() throws Exception {
        forgetPrinter();
        SerialPort.Device printer = new SerialPort.Device();
        SerialPort.plug("/dev/ttyS6", printer);
        Machine.getInstance().setPrintSerial("/dev/ttyS6");
        // Auto print on, with the printer plugged at ttyS6, prints after saving.
        Machine.getInstance().setAutoPrint(true);
        Machine.getInstance().setBoyCycles(1);
        Student a = runner("101", "男", "1");
        Student b = runner("102", "女", "2");
        runner("103", "女", "3");
        Robolectric.buildActivity(MainActivity.class).setup();
        Test test = open();
        click(test, R.id.btn_start);
        idle(2600);
        doubleTap(test, 0);
        idle(600);
        // b is a girl with two laps to run, so one tap leaves her unfinished; 103 is never tapped.
        doubleTap(test, 1);
        assertTrue(a.isFinish());
        String result = a.getResult();

        click(test, R.id.btn_save);
        // The message counts three students, two unfinished.
        answerTip("共测试3人,还有2人没有测试完成，是否保存成绩", R.id.btn_sure);

        Student saved = DbUtil.db.findById(Student.class, "101");
        assertEquals(result, saved.getResult());
        assertEquals("N", saved.getIsUpload());
        // Unfinished students are stored with coded results, 102 with a lap and 103 without, and
        // b's in-memory result matches.
        assertEquals("-1006", DbUtil.db.findById(Student.class, "102").getResult());
        assertEquals("-1002", DbUtil.db.findById(Student.class, "103").getResult());
        assertEquals("-1006", b.getResult());

        // Saving returns to MainActivity and empties the list.
        Intent next = shadowOf(test).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(test.isFinishing());
        assertTrue(Machine.sTestStudents.isEmpty());

        // Printing is not done on the main looper, so the test waits until the last student's
        // block appears in the GB2312-decoded output.
        waitFor(() -> new String(printer.written(), Charset.forName("GB2312")).contains("编号：103"));
        String printed = new String(printer.written(), Charset.forName("GB2312"));
        assertTrue(printed, printed.contains("测试项目：中长跑\n编号：101\n姓名：跑101\n测试结果：" + result));
        assertTrue(printed, printed.contains("测试结果：-1002"));
    }

    @org.junit.Test
    public void saveWritesScoresToTheStudentsCards() throws Exception {
        RfidThread.Module module = new RfidThread.Module();
        // The fake RFID module at ttyS3, with read card type 1 and score writing turned on.
        SerialPort.plug("/dev/ttyS3", module);
        Machine.getInstance().setRfidSerial("/dev/ttyS3");
        Machine.getInstance().setReadCardType(1);
        Machine.getInstance().setWriteScoreToCard(true);
        Machine.getInstance().setBoyCycles(1);
        Student a = runner("101", "男", "1");
        // MainActivity starts the card reader.
        Robolectric.buildActivity(MainActivity.class).setup();
        Test test = open();
        click(test, R.id.btn_start);
        idle(2600);
        doubleTap(test, 0);
        String res = a.getRes();
        // The score to write has two digits, a dot and two digits.
        assertTrue(res, res.matches("\\d\\d\\.\\d\\d"));

        click(test, R.id.btn_save);
        answerTip("测试已完成，是否保存成绩！", R.id.btn_sure);
        // The screen stays open after saving, waiting for a card.
        assertFalse(test.isFinishing());

        // The card's id sits in sector 1, blocks 0 and 1, ended by '?'.
        module.setBlock("A1B2C3D4", 1, 0, "101?".getBytes());
        module.putCard("A1B2C3D4");
        // Presenting the card finishes the screen; block 0 of sector 6 then holds the score,
        // trimmed of padding.
        waitFor(test::isFinishing);
        assertEquals(res, new String(module.getBlock("A1B2C3D4", 6, 0)).trim());
        assertEquals(MainActivity.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
    }

    @org.junit.Test
    public void nextGroupEnteredDuringTestBecomesTheNextList() throws Exception {
        runner("101", "男", "1");
        Student next = new Student();
        // Stored in the database but not in the current list.
        next.stuNum = "201";
        next.name = "下一组";
        next.setSex("女");
        DbUtil.db.saveOrUpdate(next);
        Test test = open();
        click(test, R.id.btn_start);

        click(test, R.id.btn_next);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText stuNum = dialog.findViewById(R.id.et_stunum);
        // Someone running now cannot join the next group.
        stuNum.setText("101");
        dialog.findViewById(R.id.btn_sure).performClick();
        String testing = RuntimeEnvironment.getApplication().getString(R.string.person_is_testing);
        // Waits for either the toast or a wrong addition, so the assertion after fails instead of
        // hanging.
        waitFor(() -> testing.equals(latestToast()) || Machine.sNextTestStudents.size() > 0);
        assertEquals(0, Machine.sNextTestStudents.size());
        stuNum.setText("201");
        dialog.findViewById(R.id.btn_sure).performClick();
        // 201 joins the next group while the current list keeps its one student.
        waitFor(() -> Machine.sNextTestStudents.size() == 1);
        assertEquals(1, Machine.sTestStudents.size());

        dialog.findViewById(R.id.btn_close).performClick();
        idle(0);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否保存为下一组?", text(ask.getWindow().getDecorView(), R.id.tv_tip));
        // Confirming saves the next group and closes both dialogs.
        ask.findViewById(R.id.button_confirm).performClick();
        idle(0);
        assertFalse(dialog.isShowing());

        click(test, R.id.btn_save);
        // With the test unfinished, save asks first; confirming finishes the screen.
        answerTip("当前测试未完成", R.id.btn_sure);
        assertTrue(test.isFinishing());
        // A new MainActivity takes the next group as its list and empties sNextTestStudents.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, Machine.sTestStudents.size());
        assertEquals("201", Machine.sTestStudents.get(0).stuNum);
        assertTrue(Machine.sNextTestStudents.isEmpty());
    }

    @org.junit.Test
    public void secondDisplayShowsRunnersAndLaps() throws Exception {
        // Adds the second display the presentation is shown on.
        ShadowDisplayManager.addDisplay("w480dp-h320dp");
        Student a = runner("101", "男", "1");
        runner("102", "女", "2");
        Test test = open();
        // The HDMI broadcast's state is a boolean; true shows scorePresentation.
        test.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", true));
        idle(0);
        Dialog board = test.scorePresentation;
        assertTrue(board.isShowing());
        View root = board.getWindow().getDecorView();
        assertEquals("中长跑成绩公示", text(root, R.id.tv_time));
        assertEquals("剩余圈", text(root, R.id.tv_qs));
        ListView list = board.findViewById(R.id.listview);
        // The board's adapter holds both runners.
        assertEquals(2, list.getAdapter().getCount());

        click(test, R.id.btn_start);
        idle(2600);
        doubleTap(test, 0);
        assertEquals(1, a.getCurrentQs());
        // The board updates on its own schedule, so the test polls until 101 shows one lap.
        waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Student s = (Student) list.getAdapter().getItem(i);
                if (s.stuNum.equals("101") && s.getCurrentQs() == 1) return true;
            }
            return false;
        });
        // A fresh row view for the first item reads 1 in both columns.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("1", text(first, R.id.tv_num));
        assertEquals("1", text(first, R.id.tv_qs));

        // A false state hides the board.
        test.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", false));
        idle(0);
        assertFalse(board.isShowing());
    }

    @org.junit.Test
    public void headsetPlugInShowsTheSecondDisplayToo() throws Exception {
        ShadowDisplayManager.addDisplay("w480dp-h320dp");
        runner("101", "男", "1");
        Test test = open();
        // The headset broadcast's state is an integer, 1 when plugged in.
        test.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 1));
        idle(0);
        assertTrue(test.scorePresentation != null && test.scorePresentation.isShowing());
    }
}
