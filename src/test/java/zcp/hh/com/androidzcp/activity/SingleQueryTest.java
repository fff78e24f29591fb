/*
 * Exercises the single-student lookup screen under Robolectric. Students are saved to the database
 * and the activity is built. Lookups are then driven by typed numbers, by an RFID module and by an
 * ID-card module plugged onto serial port paths, and each result is read back from the ListView
 * adapter. Printing is checked byte for byte, once on a serial printer device and once on a USB
 * printer device. Machine settings, the card reader presenter, both readers and the printer
 * statics are process-wide, so setUp resets the app and printer fields and tearDown closes the
 * readers and drops the callback. Many results land asynchronously, hence the waitFor polling.
 */
package zcp.hh.com.androidzcp.activity;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.serial.SerialPort;
import android.view.KeyEvent;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.hh.rfidlib.IdCardMsg;
import com.hh.rfidlib.RxShenfenReader;
import com.rxrfid.RfidThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zcp.hh.com.androidzcp.AppTestSupport;
import zcp.hh.com.androidzcp.Constant;
import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.presenter.ICCardReaderPresenter;
import zcp.hh.com.androidzcp.print.SerialPrinter;
import zcp.hh.com.androidzcp.util.DbUtil;
import zcp.hh.com.androidzcp.util.PrintUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static zcp.hh.com.androidzcp.AppTestSupport.latestToast;
import static zcp.hh.com.androidzcp.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SingleQueryTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
        // The printer is picked once per process; each test plugs its own.
        clearStatic(PrintUtil.class, "iprint");
        clearStatic(SerialPrinter.class, "print");
    }

    @After
    public void tearDown() {
        // Closing both readers and clearing the presenter callback keeps a reader started in one
        // test from delivering cards to a later test's screen.
        RfidThread.getInstance().close();
        RxShenfenReader.getInstance(RuntimeEnvironment.getApplication()).close();
        ICCardReaderPresenter.getInstance().setICCardCallBack(null);
    }

    /**
     * getDeclaredField sees private fields but only those declared on the given class itself; an
     * unknown name throws NoSuchFieldException and fails setUp.
     */
    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Builds the student through QueryTest's helper with fixed remaining fields, then sets the
     * card number and saves it so the screen's lookups can find it.
     */
    private static Student student(String stuNum, String name, String card, String result) throws Exception {
        Student s = QueryTest.student(stuNum, name, "男", result, "2026-05-01 09:12:00", "N");
        s.setCardNum(card);
        DbUtil.db.save(s);
        return s;
    }

    /**
     * Returns student numbers in adapter order; a ListView with no adapter yet yields an empty
     * list instead of failing, which lets waitFor poll before the first result arrives.
     */
    private static List<String> listed(SingleQuery screen) {
        Adapter adapter = ((ListView) screen.findViewById(R.id.listview)).getAdapter();
        List<String> nums = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            nums.add(((Student) adapter.getItem(i)).getStuNum());
        }
        return nums;
    }

    private static void search(SingleQuery screen, String stuNum) {
        ((AutoCompleteTextView) screen.findViewById(R.id.et_stuNum)).setText(stuNum);
        click(screen, R.id.btn_search);
    }

    /** ButterKnife takes the next click only after the main looper has run. */
    private static void click(SingleQuery screen, int id) {
        // Idling runs the tasks queued on the main looper, so results posted earlier have landed
        // before the click is performed.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(id).performClick();
    }

    @Test
    public void findsByNumberCardAndIdCard() throws Exception {
        // Card "0001234567" is the zero-padded decimal 1234567 that the card read below must
        // match; the second student's number is an ID number.
        student("101", "张三", "0001234567", "03:10.00");
        student("110101200001011234", "王五", "", "03:30.00");
        final SingleQuery screen = Robolectric.buildActivity(SingleQuery.class).setup().get();

        // By number, with the Enter key; the same number again is not listed twice.
        AutoCompleteTextView input = (AutoCompleteTextView) screen.findViewById(R.id.et_stuNum);
        // The number field's suggestion adapter holds one entry per saved student, so it counts 2
        // here.
        assertEquals(2, input.getAdapter().getCount());
        input.setText("101");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // After Enter, the row appears and the field is cleared; the repeat search of 101 must
        // leave the list at one entry.
        waitFor(() -> listed(screen).equals(Arrays.asList("101")));
        waitFor(() -> "".equals(input.getText().toString()));
        search(screen, "101");
        assertEquals(Arrays.asList("101"), listed(screen));

        // By card: the RFID module reads the card's serial number 0x0012D687 = 1234567.
        RfidThread.Module rfid = new RfidThread.Module();
        SerialPort.plug("/dev/ttyS3", rfid);
        Machine.getInstance().setRfidSerial("/dev/ttyS3");
        Machine.getInstance().setReadCardType(Constant.ReadCardType.READ_ICCARD_NUM);
        // Emptying the list first shows that the row below comes from the card read alone.
        click(screen, R.id.btn_empty);
        assertEquals(0, listed(screen).size());
        // The port and read type are set before reading starts, so this read goes through the
        // module on ttyS3.
        ICCardReaderPresenter.getInstance().startReadCard();
        rfid.putCard("0012D687");
        waitFor(() -> listed(screen).equals(Arrays.asList("101")));
        rfid.removeCard();

        // By ID card: the ID number is the student number.
        RxShenfenReader.Module idReader = new RxShenfenReader.Module();
        SerialPort.plug("/dev/ttyS5", idReader);
        Machine.getInstance().setInsideIdSerial("/dev/ttyS5");
        Machine.getInstance().setReadCardType(Constant.ReadCardType.READ_IDCARD_INSIDE);
        ICCardReaderPresenter.getInstance().startReadCard();
        // The swiped ID number equals the second student's number, so it is appended after 101 in
        // arrival order.
        idReader.swipe(new IdCardMsg("王五", "男", "110101200001011234"), null);
        waitFor(() -> listed(screen).equals(Arrays.asList("101", "110101200001011234")));

        // A row tap removes it, and its number can be found again.
        ((ListView) screen.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        assertEquals(Arrays.asList("110101200001011234"), listed(screen));
        // A number found again is appended after the remaining row, not put back at its old
        // position.
        search(screen, "101");
        waitFor(() -> listed(screen).equals(Arrays.asList("110101200001011234", "101")));
    }

    /** A number entered twice before the first lookup has landed is listed once. */
    @Test
    public void numberEnteredTwiceQuicklyIsListedOnce() throws Exception {
        student("101", "张三", "", "03:10.00");
        final SingleQuery screen = Robolectric.buildActivity(SingleQuery.class).setup().get();
        AutoCompleteTextView input = (AutoCompleteTextView) screen.findViewById(R.id.et_stuNum);
        input.setText("101");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The check runs once the field has cleared; a duplicate lookup would show as two "101"
        // rows.
        waitFor(() -> "".equals(input.getText().toString()));
        assertEquals(Arrays.asList("101"), listed(screen));
    }

    @Test
    public void unknownNumberCardOrIdCardIsReported() throws Exception {
        student("101", "张三", "0001234567", "03:10.00");
        final SingleQuery screen = Robolectric.buildActivity(SingleQuery.class).setup().get();

        // The empty-number toast is asserted without waiting, while the unknown number "999" goes
        // through a lookup whose not-found toast is polled for.
        search(screen, "");
        assertEquals("编号不能为空", latestToast());
        search(screen, "999");
        waitFor(() -> "未查询到该人员".equals(latestToast()));
        assertEquals(0, listed(screen).size());

        RfidThread.Module rfid = new RfidThread.Module();
        SerialPort.plug("/dev/ttyS3", rfid);
        Machine.getInstance().setRfidSerial("/dev/ttyS3");
        Machine.getInstance().setReadCardType(Constant.ReadCardType.READ_ICCARD_NUM);
        ICCardReaderPresenter.getInstance().startReadCard();
        // Listing 101 first shows that the failed card read below leaves existing rows in place.
        search(screen, "101");
        waitFor(() -> listed(screen).size() == 1);
        // Serial 0x63 is 99 in decimal, which matches no saved card, so the not-found toast
        // appears and the list keeps only 101.
        rfid.putCard("00000063");
        waitFor(() -> "未查询到该人员".equals(latestToast()));
        assertEquals(Arrays.asList("101"), listed(screen));
    }

    @Test
    public void printsEachListedStudentOnTheSerialPrinter() throws Exception {
        Student a = student("101", "张三", "", "03:10.00");
        Student b = student("102", "李四", "", "03:20.00");
        // Only the second student gets a score, so only its slip carries the score line; the first
        // slip omits that line entirely.
        b.resultScore = "85";
        DbUtil.db.update(b, "resultScore");
        SerialPort.Device printer = new SerialPort.Device();
        SerialPort.plug("/dev/ttyS6", printer);
        Machine.getInstance().setPrintSerial("/dev/ttyS6");
        // As MainActivity does at start.
        PrintUtil.getInstence(RuntimeEnvironment.getApplication());

        final SingleQuery screen = Robolectric.buildActivity(SingleQuery.class).setup().get();
        search(screen, "101");
        waitFor(() -> listed(screen).size() == 1);
        search(screen, "102");
        waitFor(() -> listed(screen).size() == 2);
        // Print writes one slip per listed student, in list order.
        click(screen, R.id.btn_print);

        // Text is GB2312-encoded, and on the serial printer each slip ends with four line feeds
        // followed by the same three-byte command.
        Charset gb = Charset.forName("GB2312");
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(("测试项目：中长跑\n编号：101\n姓名：张三\n测试结果：03:10.00\n测试日期：2026-05-01 09:12:00\n\n"
                + "考生签名;________\n\n\n\n").getBytes(gb));
        expected.write(new byte[]{0x1B, 0x64, 0x01});
        expected.write(("测试项目：中长跑\n编号：102\n姓名：李四\n测试结果：03:20.00\n得分：85\n测试日期：2026-05-01 09:12:00\n\n"
                + "考生签名;________\n\n\n\n").getBytes(gb));
        expected.write(new byte[]{0x1B, 0x64, 0x01});
        // Writing is asynchronous; waiting for at least the expected length and then comparing
        // exactly also catches any extra bytes written by then.
        waitFor(() -> printer.written().length >= expected.size());
        assertArrayEquals(expected.toByteArray(), printer.written());
    }
    @Test
    public void printsOnTheUsbPrinterWithoutASerialPrinter() throws Exception {
        student("101", "张三", "", "03:10.00");
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        UsbDevice device = QueryTest.usbDevice("/dev/bus/usb/001/003", 0x0FE6, 0x811E,
                new UsbInterface(0, 0, "printer", 7, 1, 2));
        // The true argument registers the device with permission granted, before PrintUtil is
        // created, which then reports it with the printer-found toast.
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        PrintUtil.getInstence(RuntimeEnvironment.getApplication());
        assertEquals("发现打印机设备", latestToast());

        final SingleQuery screen = Robolectric.buildActivity(SingleQuery.class).setup().get();
        search(screen, "101");
        waitFor(() -> listed(screen).size() == 1);
        click(screen, R.id.btn_print);
        byte[] expected = ("测试项目：中长跑\n编号：101\n姓名：张三\n测试结果：03:10.00\n测试日期：2026-05-01 09:12:00\n\n"
                + "考生签名;________\n\n\n\n").getBytes("GB2312");
        // Bytes sent to the USB printer are read back from the serial device registered under the
        // USB device name; unlike the serial output, this slip has no trailing three-byte command.
        SerialPort.Device printer = SerialPort.getDevice(device.getDeviceName());
        waitFor(() -> printer.written().length >= expected.length);
        assertArrayEquals(expected, printer.written());
    }
}
