/*
 * Robolectric tests of MainActivity, the screen where students are put on vests before a run. Each
 * test seeds DbUtil.db and the Machine settings, starts the activity and drives it by typing,
 * clicks, key events, broadcasts, EventBus messages, or simulated serial, USB and socket devices.
 * Results are read from Machine.sTestStudents, the list adapter, the latest toast and the next
 * started activity. setUp resets the app, pairs three vests with start vest 1 and count 3, and
 * stores student 1001. Inputs handled on background threads are checked with waitFor rather than
 * asserted right after the action.
 */
package zcp.hh.com.androidzcp.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.serial.SerialPort;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.blankj.utilcode.util.SPUtils;
import com.hh.rfidlib.IdCardMsg;
import com.hh.rfidlib.RxShenfenReader;
import com.hh.rfidlib.RxUSBShenfenReader;
import com.iflytek.speech.SpeechSynthesizer;
import com.rxrfid.RfidThread;

import io.reactivex.disposables.CompositeDisposable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.simple.eventbus.EventBus;

import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import zcp.hh.com.androidzcp.AppTestSupport;
import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.presenter.ICCardReaderPresenter;
import zcp.hh.com.androidzcp.util.DbUtil;
import zcp.hh.com.androidzcp.util.HhReader;
import zcp.hh.com.androidzcp.util.NotificationUtil;
import zcp.hh.com.androidzcp.zhiwen.FinMsg;
import zcp.hh.com.androidzcp.zhiwen.Finger;
import zcp.hh.com.androidzcp.zhiwen.FingerUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zcp.hh.com.androidzcp.AppTestSupport.latestToast;
import static zcp.hh.com.androidzcp.AppTestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by start() or by a test that builds the activity itself; tearDown destroys it only when
     * set.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
        // Fingers live in FingerUtil.db, apart from DbUtil.db, and are cleared so a finger saved
        // by one test cannot match in another.
        FingerUtil.db.delete(Finger.class);
        // Three vests with count 3 are the sizes the batch tests trace. For example, btn_all from
        // 1001 fills exactly vests 1 to 3.
        AppTestSupport.pairVests(3);
        Machine.getInstance().setStartVest("1");
        Machine.getInstance().setPersonCount(3);
        save("1001", "张三", "男");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The lifecycle is wound down in order, pause then stop then destroy, the reverse of
            // setup.
            controller.pause().stop().destroy();
        }
        ICCardReaderPresenter.getInstance().stopReadCard();
        // Devices plugged by one test are removed so the next test's readers find only the ports
        // it plugs itself.
        SerialPort.unplugAll();
    }

    /**
     * saveOrUpdate keys on the student number (findById(Student.class, "1001") relies on that).
     * Tests that set more fields and save again therefore update the same row.
     */
    private static Student save(String stuNum, String name, String sex) throws Exception {
        Student s = new Student();
        s.setStuNum(stuNum);
        s.setName(name);
        s.setSex(sex);
        DbUtil.db.saveOrUpdate(s);
        return s;
    }

    private void start() {
        // setup has already run onCreate and onResume, so form defaults such as et_bianhao from
        // the start vest are readable at once.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs what the click posted to the main looper, such as toasts and dialogs;
        // results produced on other threads still need waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Student listed(int i) {
        // Index order is entry order, so listed(0) is the first student added.
        return Machine.sTestStudents.get(i);
    }

    private static void waitForToast(final String text) throws InterruptedException {
        try {
            // If waitFor gives up with an AssertionError, assertEquals reports the expected text
            // beside the toast actually shown.
            waitFor(() -> text.equals(latestToast()));
        } catch (AssertionError e) {
            assertEquals(text, latestToast());
        }
    }

    @Test
    public void typedNumberTakesFirstFreeVestFromStartVest() throws Exception {
        // With start vest 2 of vests 1 to 3, the first entry gets vest 2, and the form then
        // advances to number 1002 and vest 3.
        Machine.getInstance().setStartVest("2");
        Machine.getInstance().setAllowTemp(true);
        start();
        assertEquals("2", field(R.id.et_bianhao).getText().toString());

        field(R.id.et_stunum).setText("1001");
        click(R.id.btn_sure);
        waitFor(() -> Machine.sTestStudents.size() == 1);
        assertEquals("1001", listed(0).stuNum);
        assertEquals("2", listed(0).getBianhao());
        assertEquals("1002", field(R.id.et_stunum).getText().toString());
        assertEquals("3", field(R.id.et_bianhao).getText().toString());
        // The spoken text is name and sex joined without a space, for example 张三男.
        assertTrue(SpeechSynthesizer.spoken().contains("张三男"));

        // 1002 is not stored: with temporary tests allowed it is added as a temporary student.
        click(R.id.btn_sure);
        waitFor(() -> Machine.sTestStudents.size() == 2);
        assertEquals("1002", listed(1).stuNum);
        assertEquals("临时", listed(1).name);
        assertEquals("3", listed(1).getBianhao());
        assertEquals(2, ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void singleEntryRefusals() throws Exception {
        save("1002", "李四", "女");
        start();
        // An empty number field is refused at once, so a plain assertEquals with no wait is
        // enough.
        click(R.id.btn_sure);
        assertEquals("学号不能为空", latestToast());

        field(R.id.et_stunum).setText("1001");
        click(R.id.btn_sure);
        waitFor(() -> Machine.sTestStudents.size() == 1);
        field(R.id.et_stunum).setText("1001");
        click(R.id.btn_sure);
        waitForToast("该人员已录入");

        // 9999 is not stored, and temporary students are off by default, so it is refused.
        field(R.id.et_stunum).setText("9999");
        click(R.id.btn_sure);
        waitForToast("未开启允许临时学号");

        // The tested refusal is synchronous, unlike the lookup-based ones above that need
        // waitForToast.
        Machine.testedStuNumSet.add("1002");
        field(R.id.et_stunum).setText("1002");
        click(R.id.btn_sure);
        assertEquals("该人员已测试", latestToast());

        // Allowing retest lifts the tested refusal, which lets the in-progress check on
        // sTestIntputSet refuse 1002 instead.
        Machine.sTestIntputSet.add("1002");
        Machine.getInstance().setAllowRetest(true);
        click(R.id.btn_sure);
        waitForToast("该人员正在测试");
        // Every refusal left the list unchanged, so only 1001 from the first add remains.
        assertEquals(1, Machine.sTestStudents.size());
    }

    @Test
    public void formParametersAreCheckedOnEveryAdd() throws Exception {
        // A count of 10 is above the three paired vests, so the clamp can be seen.
        Machine.getInstance().setPersonCount(10);
        start();
        // The laps check runs before any lookup, so no student is added while the field holds
        // "3a".
        field(R.id.et_quanshu_boy).setText("3a");
        field(R.id.et_stunum).setText("1001");
        click(R.id.btn_sure);
        assertEquals("男生圈数错误，只能为数字", latestToast());

        // An unknown start vest is reset to the first one, a count above the vests is cut to them.
        field(R.id.et_quanshu_boy).setText("3");
        // Vest 7 is not among the paired vests 1 to 3, so entry falls back to vest 1. The count 10
        // is cut to 3, both in the form and in Machine.
        field(R.id.et_bianhao).setText("7");
        click(R.id.btn_sure);
        waitFor(() -> Machine.sTestStudents.size() == 1);
        assertEquals("1", listed(0).getBianhao());
        assertEquals("3", field(R.id.et_count).getText().toString());
        assertEquals(3, Machine.getInstance().personCount);

        // Count 1 with one student already listed means the list is full.
        field(R.id.et_count).setText("1");
        field(R.id.et_stunum).setText("1002");
        click(R.id.btn_sure);
        assertEquals("录入人员已满", latestToast());

        // With an empty vest-to-card map, the add is refused until the vests are self-checked.
        Machine.getInstance().setBianHaoAndCardMap(new TreeMap<String, String>());
        click(R.id.btn_sure);
        assertEquals("请先自检背心号", latestToast());
        assertEquals(1, Machine.sTestStudents.size());
    }

    @Test
    public void btnAllFromAListedNumberFillsTheFreeVestsWithTheFollowingNumbers() throws Exception {
        // Only 1001 and 1003 are stored. Starting from listed 1001, the batch keeps it on vest 1,
        // adds unknown 1002 as temporary on vest 2 and 1003 on vest 3. The number field then
        // advances to 1004.
        save("1003", "王五", "女");
        Machine.getInstance().setAllowTemp(true);
        start();
        field(R.id.et_stunum).setText("1001");
        click(R.id.btn_sure);
        waitFor(() -> Machine.sTestStudents.size() == 1);
        field(R.id.et_stunum).setText("1001");
        click(R.id.btn_all);
        waitFor(() -> Machine.sTestStudents.size() == 3 && "1004".equals(field(R.id.et_stunum).getText().toString()));
        assertEquals("1001 1 张三", listed(0).stuNum + " " + listed(0).getBianhao() + " " + listed(0).name);
        assertEquals("1002 2 临时", listed(1).stuNum + " " + listed(1).getBianhao() + " " + listed(1).name);
        assertEquals("1003 3 王五", listed(2).stuNum + " " + listed(2).getBianhao() + " " + listed(2).name);
    }

    @Test
    public void batchStopsAtAnUnknownNumberWithoutTemporaryTests() throws Exception {
        // Without temporary tests, the batch adds 1001 and stops at unknown 1002.
        start();
        field(R.id.et_stunum).setText("1001");
        click(R.id.btn_all);
        waitForToast("不允许临时人员测试");
        assertEquals(1, Machine.sTestStudents.size());
        assertEquals("1001", listed(0).stuNum);
    }

    @Test
    public void btnGroupAddsTheChosenClass() throws Exception {
        // Each student is saved once, then saved again after setting school, grade and class,
        // which updates the same row.
        Student a = save("2001", "甲", "男");
        a.setSchool("一中");
        a.setGrade("初二");
        a.setClazz("1班");
        DbUtil.db.saveOrUpdate(a);
        Student b = save("2002", "乙", "女");
        b.setSchool("一中");
        b.setGrade("初二");
        b.setClazz("1班");
        DbUtil.db.saveOrUpdate(b);
        start();
        // The picks go school, then grade, then class; after that the name list holds the two
        // students of 一中 初二 1班 but not 1001, which has no class.
        click(R.id.btn_group);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((ListView) dialog.findViewById(R.id.lv_school)).performItemClick(null, 0, 0);
        ((ListView) dialog.findViewById(R.id.lv_grade)).performItemClick(null, 0, 0);
        ((ListView) dialog.findViewById(R.id.lv_clazz)).performItemClick(null, 0, 0);
        assertEquals(2, ((ListView) dialog.findViewById(R.id.lv_name)).getAdapter().getCount());
        // cb_all selects every name; confirming adds them in list order on vests 1 and 2 and
        // dismisses the dialog.
        dialog.findViewById(R.id.cb_all).performClick();
        dialog.findViewById(R.id.btn_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(2, Machine.sTestStudents.size());
        assertEquals("2001 1", listed(0).stuNum + " " + listed(0).getBianhao());
        assertEquals("2002 2", listed(1).stuNum + " " + listed(1).getBianhao());
    }

    @Test
    public void cardOnTheRfidReaderAddsItsStudent() throws Exception {
        Student s = save("3001", "刷卡", "男");
        s.setCardNum("0001234567");
        DbUtil.db.saveOrUpdate(s);
        RfidThread.Module module = new RfidThread.Module();
        // The module is plugged on the same port that rfidSerial names, so the activity's reader
        // opens this simulated device.
        SerialPort.plug("/dev/ttyS3", module);
        Machine.getInstance().setRfidSerial("/dev/ttyS3");
        Machine.getInstance().setReadCardType(2);
        start();
        // The card read here is matched to the student stored with card number 0001234567.
        module.putCard("0012D687");
        waitFor(() -> Machine.sTestStudents.size() == 1);
        assertEquals("3001", listed(0).stuNum);
        assertEquals("1", listed(0).getBianhao());
    }

    @Test
    public void unknownCardIsSavedAsTemporaryOnlyWhenAllowed() throws Exception {
        RfidThread.Module module = new RfidThread.Module();
        SerialPort.plug("/dev/ttyS3", module);
        Machine.getInstance().setRfidSerial("/dev/ttyS3");
        Machine.getInstance().setReadCardType(2);
        start();
        // Without temporary tests, an unknown card only shows its ten-digit number as a toast;
        // 0000000A shows as 0000000010.
        module.putCard("0000000A");
        waitForToast("0000000010");
        assertEquals(0, Machine.sTestStudents.size());

        Machine.getInstance().setAllowTemp(true);
        // The card is taken off and, after a pause, put back, so the same card is presented as a
        // fresh read.
        module.removeCard();
        Thread.sleep(400);
        module.putCard("0000000A");
        waitFor(() -> Machine.sTestStudents.size() == 1);
        assertEquals("0000000010 临时", listed(0).stuNum + " " + listed(0).name);
        // The temporary student is stored with 0000000010 as both its number and its card number.
        assertEquals("0000000010", DbUtil.db.findById(Student.class, "0000000010").cardNum);
    }

    @Test
    public void idCardAddsItsStudentOrANewTemporaryOne() throws Exception {
        Student s = save("4001", "王五", "男");
        s.shenfenzheng = "110101200001011234";
        DbUtil.db.saveOrUpdate(s);
        RxShenfenReader.Module reader = new RxShenfenReader.Module();
        SerialPort.plug("/dev/ttyS5", reader);
        Machine.getInstance().setInsideIdSerial("/dev/ttyS5");
        Machine.getInstance().setReadCardType(3);
        start();
        // A known ID number selects its stored student; an unknown one below becomes a temporary
        // student keyed by the ID number, with grade 临时.
        reader.swipe(new IdCardMsg("王五", "男", "110101200001011234"), null);
        waitFor(() -> Machine.sTestStudents.size() == 1);
        assertEquals("4001", listed(0).stuNum);

        reader.swipe(new IdCardMsg("赵六", "女", "110101200002022345"), null);
        waitFor(() -> Machine.sTestStudents.size() == 2);
        assertEquals("110101200002022345", listed(1).stuNum);
        assertEquals("临时", DbUtil.db.findById(Student.class, "110101200002022345").grade);
    }

    @Test
    public void fingerprintMatchAddsTheStudentOfThatFinger() throws Exception {
        // Finger 7 is linked to student 1001; finger 8 has no row.
        FingerUtil.db.saveOrUpdate(new Finger(7, "1001"));
        start();
        // A message with code 1 shows its text as a toast right away. The match messages with code
        // 0 look up the finger number they carry.
        EventBus.getDefault().post(new FinMsg(1, "指纹模块未连接", FinMsg.CMD_MATCH, 0));
        assertEquals("指纹模块未连接", latestToast());
        EventBus.getDefault().post(new FinMsg(0, "", FinMsg.CMD_MATCH, 8));
        waitForToast("未匹配到该指纹");
        EventBus.getDefault().post(new FinMsg(0, "", FinMsg.CMD_MATCH, 7));
        waitFor(() -> Machine.sTestStudents.size() == 1);
        assertEquals("1001", listed(0).stuNum);
    }

    @Test
    public void encryptedCodeAddsItsStudent() throws Exception {
        // The AESCODE preference makes the activity decrypt what is typed into the number field.
        SPUtils.getInstance().put("AESCODE", true);
        start();
        // The record is URL-encoded, encrypted with AES/CBC/PKCS5Padding under the 16-byte key and
        // IV, then Base64-encoded; the activity must undo these steps in reverse order.
        String plain = URLEncoder.encode("[0|一中|5001|赵六|0|0|初二]", "UTF-8");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec("YOUR_AES_IV_16B_".getBytes(StandardCharsets.UTF_8)));
        String code = Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        EditText stunum = field(R.id.et_stunum);
        stunum.setText(code);
        // Pressing Enter in the number field submits it without btn_sure.
        stunum.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> Machine.sTestStudents.size() == 1);
        Student s = listed(0);
        // The record's fields come out as number 5001, name 赵六, sex 女, grade 初二 and school 一中.
        assertEquals("5001 赵六 女 初二 一中", s.stuNum + " " + s.name + " " + s.sex + " " + s.grade + " " + s.school);
    }

    /** A scanner's "//number/" frame enters the number; with no closing slash the rest is taken. */
    @Test
    public void scannerFrameEntersItsNumber() throws Exception {
        start();
        EditText stunum = field(R.id.et_stunum);
        // "//1001" has no closing slash, so the text after the leading slashes is taken as the
        // number.
        stunum.setText("//1001");
        stunum.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> Machine.sTestStudents.size() == 1);
        assertEquals("1001", listed(0).stuNum);
    }

    @Test
    public void rowTapDeletesLongPressSwitchesSexClearEmpties() throws Exception {
        Student a = new Student();
        // This object is not saved itself; it shares number 1001 with the row from setUp, which
        // the sex switch later updates.
        a.setStuNum("1001");
        a.setName("张三");
        a.setSex("男");
        a.setBianhao("1");
        Student b = save("1002", "李四", "女");
        b.setBianhao("2");
        // Students queued in sNextTestStudents before start are the ones the list shows, and they
        // end up in sTestStudents, whose size drops to 1 after the delete.
        Machine.sNextTestStudents.add(a);
        Machine.sNextTestStudents.add(b);
        start();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());

        // Tapping position 1 (1002) opens a confirm dialog; the student is deleted only when the
        // confirm button is pressed.
        list.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.button_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Machine.sTestStudents.size());
        assertEquals("已删除人员:1002 李四", latestToast());

        // The long-press listener is called directly with a null view; the positive answer
        // switches 男 to 女 in the list entry, the visible row and the database.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("女", listed(0).sex);
        assertEquals("女", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.tv_sex)).getText().toString());
        assertEquals("女", DbUtil.db.findById(Student.class, "1001").sex);

        click(R.id.btn_clear);
        assertEquals(0, Machine.sTestStudents.size());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void startButtonResetsEachStudentAndOpensTest() throws Exception {
        start();
        // Starting with no students is refused.
        click(R.id.btn_start);
        assertEquals("请先录入人员", latestToast());

        Student boy = new Student();
        boy.setStuNum("1001");
        boy.setSex("男");
        Student girl = new Student();
        girl.setStuNum("1002");
        girl.setSex("女");
        // These students go straight into sTestStudents, bypassing the form's checks.
        Machine.sTestStudents.add(boy);
        Machine.sTestStudents.add(girl);
        // The boys' and girls' lap counts are copied into each student by sex and into Machine,
        // and the current lap is reset to 0.
        field(R.id.et_quanshu_boy).setText("5");
        field(R.id.et_quanshu_girl).setText("4");
        click(R.id.btn_start);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(zcp.hh.com.androidzcp.activity.Test.class.getName(), next.getComponent().getClassName());
        assertEquals(5, boy.getQuanshu());
        assertEquals(4, girl.getQuanshu());
        assertEquals(0, boy.getCurrentQs());
        assertEquals(5, Machine.getInstance().boyCycles);
        assertEquals(4, Machine.getInstance().girlsCycles);
    }

    @Test
    public void hostCommandBroadcastAddsANumberAndStartsTheTest() throws Exception {
        start();
        // The broadcast's EXTRA_TEXT is read as a command: a number is entered like a typed one,
        // and "start" presses start.
        activity.sendBroadcast(new Intent("com.tcl.navigator.hostchart").putExtra(Intent.EXTRA_TEXT, "1001"));
        waitFor(() -> Machine.sTestStudents.size() == 1);
        assertEquals("1001", listed(0).stuNum);

        activity.sendBroadcast(new Intent("com.tcl.navigator.hostchart").putExtra(Intent.EXTRA_TEXT, "start"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(zcp.hh.com.androidzcp.activity.Test.class.getName(), next.getComponent().getClassName());
        // With the laps fields left untouched, the student gets 1 lap.
        assertEquals(1, listed(0).getQuanshu());
    }

    @Test
    public void savedStudentsCountAsTestedUnlessRetestIsAllowed() throws Exception {
        // The stored timing run makes 1001 count as tested until retest is allowed.
        AppTestSupport.saveTimingRun();
        start();
        field(R.id.et_stunum).setText("1001");
        click(R.id.btn_sure);
        assertEquals("该人员已测试", latestToast());
        Machine.getInstance().setAllowRetest(true);
        click(R.id.btn_sure);
        waitFor(() -> Machine.sTestStudents.size() == 1);
    }

    @Test
    public void usbIdReaderIsOpenedOnlyWhenChosen() throws Exception {
        Student s = save("4001", "王五", "男");
        s.shenfenzheng = "110101200001011234";
        DbUtil.db.saveOrUpdate(s);
        IdCardMsg card = new IdCardMsg("王五", "男", "110101200001011234");
        start();
        // The USB reader's static instance is read by reflection. Before the option is on, either
        // no instance exists or it does not accept the swipe.
        RxUSBShenfenReader usb = ReflectionHelpers.getStaticField(RxUSBShenfenReader.class, "instance");
        assertTrue(usb == null || !usb.swipe(card, null));
        // The first activity is destroyed before a second one starts with the USB option on;
        // tearDown then destroys the second.
        controller.pause().stop().destroy();

        Machine.getInstance().setUseUsbReadId(true);
        start();
        usb = ReflectionHelpers.getStaticField(RxUSBShenfenReader.class, "instance");
        assertTrue(usb.swipe(card, null));
        waitFor(() -> Machine.sTestStudents.size() == 1);
        assertEquals("4001", listed(0).stuNum);
    }

    @Test
    public void readerBoardOnTtyS2ReadsCardsWhenNoRfidModuleWasFound() throws Exception {
        Student s = save("3001", "刷卡", "男");
        s.setCardNum("0001234567");
        DbUtil.db.saveOrUpdate(s);
        // The board answers INIT with an empty frame and READID with card 00 12 D6 87.
        SerialPort.plug("/dev/ttyS2", new SerialPort.Device() {
            @Override
            protected byte[] answer(byte[] data) {
                if (Arrays.equals(data, HhReader.READID)) {
                    return new byte[]{2, 0, 0, 0, 4, 0x00, 0x12, (byte) 0xD6, (byte) 0x87, 0, 3};
                }
                // Every other command gets null. No ttyS3 module and no rfidSerial are set here,
                // so cards can only come from this board.
                return Arrays.equals(data, HhReader.INIT) ? new byte[]{2, 0, 0, 0, 0, 0, 3} : null;
            }
        });
        Machine.getInstance().setReadCardType(2);
        start();
        waitFor(() -> Machine.sTestStudents.size() == 1);
        assertEquals("3001", listed(0).stuNum);
    }

    @Test
    public void stalledReaderBoardIsRestartedEachTimeByItsWatchdog() throws Exception {
        // The board answers INIT, which each new reader sends, but never READID.
        AtomicInteger inits = new AtomicInteger();
        SerialPort.plug("/dev/ttyS2", new SerialPort.Device() {
            @Override
            protected byte[] answer(byte[] data) {
                if (!Arrays.equals(data, HhReader.INIT)) {
                    return null;
                }
                // Each reader sends one INIT, so a count of 3 means the first reader plus two
                // restarts.
                inits.incrementAndGet();
                return new byte[]{2, 0, 0, 0, 0, 0, 3};
            }
        });
        Machine.getInstance().setReadCardType(2);
        start();
        // The first polling thread is captured before any restart so it can be checked for
        // stopping afterwards.
        Thread firstPoller = ReflectionHelpers.getStaticField(HhReader.class, "thread");
        HhReader.getInstance().checkstart();
        // The watchdog reads the app's clock, which runs here as the main looper idles.
        for (int i = 0; i < 400 && inits.get() < 3; i++) {
            Thread.sleep(50);
            AppTestSupport.idle(250);
        }
        assertTrue("restarts: " + (inits.get() - 1), inits.get() >= 3);
        // A restart must replace the old reader rather than add one, so the first poller has to
        // end within 5 s.
        firstPoller.join(5000);
        assertFalse("the first reader still polls", firstPoller.isAlive());
        CompositeDisposable watchdog = ReflectionHelpers.getStaticField(HhReader.class, "disposables");
        // Watchdog subscriptions must settle at one, showing that restarts do not pile up
        // watchdogs.
        waitFor(() -> watchdog.size() == 1);
        ((HhReader) ReflectionHelpers.getStaticField(HhReader.class, "reader")).close();
    }

    @Test
    public void baseStationHangingUpShowsItDisconnected() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Permissions are granted and first run is off, so Welcome moves on to MainActivity, whose
        // intent is used to build the controller.
        Machine.getInstance().setFirstRun(false);
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        AppTestSupport.idle(600);
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
        Socket station = AppTestSupport.connectBaseStation();
        // A keep-alive frame (type 09) shows the station connected.
        station.getOutputStream().write(new byte[]{(byte) 0xA5, 0x09, 5, 0x09, 0, 1, 0, 0});
        waitFor(() -> "长跑设备已连接".equals(connectionShown()));
        // Closing the socket from the station side must turn the notification text back to
        // disconnected.
        station.close();
        waitFor(() -> "长跑设备未连接".equals(connectionShown()));
    }

    /** The text of the connection notification, once NotificationUtil has built it. */
    private static String connectionShown() {
        Notification shown = ReflectionHelpers.getStaticField(NotificationUtil.class, "notification");
        // The notification is null until first built; returning null then keeps waitFor polling.
        return shown == null ? null : String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void zijianSettingAndQueryAreReachable() {
        start();
        List<String> opened = new ArrayList<>();
        for (int id : new int[]{R.id.btn_zijian, R.id.btn_setting, R.id.btn_query}) {
            click(id);
            // getNextStartedActivity consumes the intent, so each turn reads the activity its own
            // click started; short names are relative to the package.
            opened.add(shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
        }
        assertEquals("[.activity.ZiJian, .activity.Setting, .activity.Query]", opened.toString());
    }
}
