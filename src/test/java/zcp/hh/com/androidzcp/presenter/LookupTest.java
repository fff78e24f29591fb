/*
 * Robolectric tests of how MainActivity looks up a student it does not hold. Each test starts a
 * PlatformServer on port 0 with two students, one of them with a card number, then points Machine
 * at it for one platform and builds the activity. A lookup is started either by typing into
 * et_stunum and pressing btn_sure, or by placing a card on an RFID module plugged into SerialPort.
 * The student returned is appended to Machine.sTestStudents.
 */
package zcp.hh.com.androidzcp.presenter;

import android.os.Looper;
import android.widget.EditText;

import android.serial.SerialPort;

import com.rxrfid.RfidThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import server.PlatformServer;
import zcp.hh.com.androidzcp.AppTestSupport;
import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.activity.MainActivity;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.util.DbUtil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static zcp.hh.com.androidzcp.AppTestSupport.latestToast;
import static zcp.hh.com.androidzcp.AppTestSupport.waitFor;

/**
 * The entry screen asks the platform for a student it does not hold: by number (菁菁达人, 无锡)
 * or by the card on the reader (乐望); the student the stand-in returns is added to the list.
 */
@RunWith(RobolectricTestRunner.class)
public class LookupTest {
    private PlatformServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
        AppTestSupport.pairVests(2);
        Machine.getInstance().setStartVest("1");
        Machine.getInstance().setPersonCount(2);
        server = new PlatformServer(0).start();
        server.addStudent("1001", "张三", "男").cardNum = "0001234567";
        server.addStudent("1002", "李四", "女");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The card reader and serial devices are shared across tests, so they are stopped and
        // unplugged here along with the server.
        ICCardReaderPresenter.getInstance().stopReadCard();
        SerialPort.unplugAll();
        server.stop();
    }

    private void start(String platform) {
        Machine.getInstance().setPlatform(platform);
        // server.url takes the platform name, so each platform is served on its own path of the
        // same server.
        Machine.getInstance().setUrl(server.url(platform));
        Machine.getInstance().setMac("DEV01");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Types a number and presses 确定. */
    private void enter(String number) {
        // Clearing toasts first means a waitFor on latestToast sees only what this entry caused.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.et_stunum)).setText(number);
        activity.findViewById(R.id.btn_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertListed(int i, String stuNum, String name, String sex) {
        Student s = Machine.sTestStudents.get(i);
        // The three fields are compared as one string, so a failure shows all of them together.
        assertEquals(stuNum + " " + name + " " + sex, s.stuNum + " " + s.getName() + " " + s.getSex());
    }

    @Test
    public void testHyLooksUpTheNumber() throws Exception {
        start("菁菁达人");
        enter("9999");
        // An unknown number only shows a toast and adds nobody; the next entry is then the first
        // student in the list.
        waitFor(() -> "未找到学生".equals(latestToast()));
        enter("1002");
        waitFor(() -> Machine.sTestStudents.size() == 1);
        assertListed(0, "1002", "李四", "女");
        assertEquals("1", Machine.sTestStudents.get(0).getBianhao());
    }

    @Test
    public void testWuXiLooksUpTheCode() throws Exception {
        start("无锡");
        enter("p01001p1");
        waitFor(() -> Machine.sTestStudents.size() == 1);
        assertEquals("1001 张三", Machine.sTestStudents.get(0).stuNum + " " + Machine.sTestStudents.get(0).getName());
        enter("p09999p1");
        waitFor(() -> "未找到学生".equals(latestToast()));
        // A failed lookup leaves the student added earlier in place.
        assertEquals(1, Machine.sTestStudents.size());
    }

    /** 乐望 reads cards by number: a card the table lacks is asked of the platform and kept. */
    @Test
    public void testLeWangLooksUpTheCard() throws Exception {
        RfidThread.Module module = new RfidThread.Module();
        SerialPort.plug("/dev/ttyS3", module);
        Machine.getInstance().setRfidSerial("/dev/ttyS3");
        // Read-card type 2 together with the RFID port makes the activity read cards from the
        // plugged module.
        Machine.getInstance().setReadCardType(2);
        start("乐望");
        module.putCard("0012D687");
        waitFor(() -> Machine.sTestStudents.size() == 1);
        // 乐望 sends the sex as "1" (boy) or "0", kept as it came
        assertListed(0, "1001", "张三", "1");
        // The card number returned by the platform is also saved with the student in the local
        // database.
        assertEquals("0001234567", DbUtil.db.findById(Student.class, "1001").getCardNum());
    }
}
