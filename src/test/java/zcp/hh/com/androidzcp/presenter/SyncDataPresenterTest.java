/*
 * Robolectric tests of the sync button on Setting for several platforms. Each test starts a
 * PlatformServer with a two-student roster, points Machine at it with a platform name, URL, device
 * id and school number 1, then presses btn_sync. Depending on the platform, the sync runs at once
 * or through a dialog where the user picks a school, date, session or event from popup lists. The
 * helpers wait for dialogs and toasts, because the work runs asynchronously, and check the saved
 * students in the local database. Repeated syncs check that rows are replaced rather than doubled,
 * and that an empty or refused reply is reported.
 */
package zcp.hh.com.androidzcp.presenter;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import common.lib.utils.RefreshUtils;
import server.PlatformServer;
import server.RosterStudent;
import zcp.hh.com.androidzcp.AppTestSupport;
import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.activity.Setting;
import zcp.hh.com.androidzcp.dialog.HuaianDialog;
import zcp.hh.com.androidzcp.dialog.HuiXueDialog;
import zcp.hh.com.androidzcp.dialog.ListPopDialog;
import zcp.hh.com.androidzcp.dialog.SelectExamDataAndEventDialog;
import zcp.hh.com.androidzcp.dialog.SyncBySchoolDialog;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.entity.taizhouunicom.TaiZhouUnicomSyncUtils;
import zcp.hh.com.androidzcp.util.DbUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zcp.hh.com.androidzcp.AppTestSupport.latestToast;
import static zcp.hh.com.androidzcp.AppTestSupport.waitFor;

/**
 * Job 32: Setting's 同步 button (btn_sync) downloads the chosen platform's students from its
 * stand-in, through the platform's own dialog where it has one. The PC download (job 33) is in
 * SettingTest.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncDataPresenterTest {
    private PlatformServer server;
    private Setting setting;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
        // The token is a static field, so it is reset here to stop one test's login from carrying
        // over into the next.
        TaiZhouUnicomSyncUtils.TOKEN = "";
        server = new PlatformServer(0).start();
        // The first student gets a card number and the second a class, so both fields can be
        // checked after a sync.
        server.addStudent("1001", "张三", "男").cardNum = "A1";
        server.addStudent("1002", "李四", "女").clazz = "2班";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void platform(String name) {
        Machine m = Machine.getInstance();
        m.setPlatform(name);
        m.setUrl(server.url(name));
        m.setMac("DEV01");
        m.setSchoolNum("1");
    }

    /** Presses 同步 on Setting (opened once per test). */
    private void sync() {
        ShadowToast.reset();
        // JUnit builds a fresh test instance for each test, so Setting is built once per test and
        // later presses reuse the same screen.
        if (setting == null) {
            setting = Robolectric.buildActivity(Setting.class).setup().get();
        }
        setting.findViewById(R.id.btn_sync).performClick();
    }

    private static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(latestToast()));
    }

    private static <T extends Dialog> T dialog(Class<T> type) throws InterruptedException {
        // Waits for the latest shown dialog to be of the requested type, not just any dialog,
        // because a popup list or a loading dialog may be on top.
        waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Taps a row of the popup list shown last. */
    private static void pick(int position) throws InterruptedException {
        ListView list = dialog(ListPopDialog.class).findViewById(R.id.listview);
        // The row view is created from the adapter, so the click handler receives a real view for
        // that position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Idles first: ButterKnife drops a second click until the looper has run. */
    private static void click(Dialog dialog, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowToast.reset();
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long count() throws Exception {
        // Counts every Student row in the local database; used to show that a repeated sync
        // replaces rows instead of adding them.
        return DbUtil.db.selector(Student.class).count();
    }

    private static Student student(String stuNum) throws Exception {
        return DbUtil.db.findById(Student.class, stuNum);
    }

    private static void assertStudent(String stuNum, String name, String sex) throws Exception {
        Student s = student(stuNum);
        assertEquals(Arrays.asList(name, sex), Arrays.asList(s.getName(), s.getSex()));
    }

    /** A repeated download replaces the rows it brought before. */
    private void renameFirst() {
        server.getRoster().get(0).name = "张三丰";
    }

    /** A second sync through the school list updates the renamed student; an empty roster is refused. */
    private void resyncBySchoolThenEmpty(String done) throws Exception {
        renameFirst();
        sync();
        pick(0);
        waitForToast(done);
        // The count stays at 2 after the rename, so the resync updated the existing rows.
        assertEquals(2, count());
        assertStudent("1001", "张三丰", "男");
        server.setRoster(new ArrayList<RosterStudent>());
        sync();
        waitForToast("学校数据为空");
    }

    @Test
    public void testRuiZhiHeSync() throws Exception {
        platform("瑞致和");
        sync();
        waitForToast("同步成功");
        assertEquals(2, count());
        assertStudent("1002", "李四", "女");
        // The roster sends class "2班", and after the sync the saved class reads "九年级2班", with the
        // grade in front.
        assertEquals("九年级2班", student("1002").getClazz());
        renameFirst();
        sync();
        waitForToast("同步成功");
        assertEquals(2, count());
        assertStudent("1001", "张三丰", "男");
        server.setRoster(new ArrayList<RosterStudent>());
        sync();
        waitForToast("没有数据返回");
        // An empty reply leaves the rows saved earlier untouched.
        assertEquals(2, count());
    }

    @Test
    public void testHuiXueSync() throws Exception {
        platform("成长记忆");
        sync();
        HuiXueDialog dialog = dialog(HuiXueDialog.class);
        click(dialog, R.id.btn_get);
        // Pressing get before a school is chosen is refused with a toast and no request.
        assertEquals("学校不能为空，不能同步数据", latestToast());
        click(dialog, R.id.tv_school);
        pick(0);
        assertEquals("测试学校", ((TextView) dialog.findViewById(R.id.tv_school)).getText().toString());
        click(dialog, R.id.btn_get);
        waitForToast("同步成功,共2人");
        assertStudent("1001", "张三", "男");
        renameFirst();
        click(dialog, R.id.btn_get);
        waitForToast("同步成功,共2人");
        assertEquals(2, count());
        assertStudent("1001", "张三丰", "男");
    }

    /** 中考 sends date + session and the event; without an event the platform refuses. */
    @Test
    public void testZhongKaoSync() throws Exception {
        platform("中考");
        sync();
        HuaianDialog dialog = dialog(HuaianDialog.class);
        click(dialog, R.id.tv_time);
        DatePickerDialog picker = dialog(DatePickerDialog.class);
        // DatePicker months count from zero, so the field shows one more than the month passed
        // here.
        picker.updateDate(2026, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("20260305", ((TextView) dialog.findViewById(R.id.tv_time)).getText().toString());
        ((RadioButton) dialog.findViewById(R.id.btn_AM)).setChecked(true);
        click(dialog, R.id.btn_get);
        // Without an event the platform refuses the request and nothing is saved.
        waitForToast("找不到项目");
        assertEquals(0, count());
        click(dialog, R.id.tv_pro);
        pick(0);
        click(dialog, R.id.btn_get);
        // Only one of the two students is returned for the chosen event.
        waitForToast("同步成功,共1人");
        assertEquals(1, count());
        assertStudent("1001", "张三", "男");
        assertEquals("20260305AM",
                server.requests("中考").get(1).param("sportsexam").replaceAll(".*\"ExamDate\":\"(\\w+)\".*", "$1"));
    }

    /** 中考's dialog starts on today's date, as the picker writes it. */
    @Test
    public void testZhongKaoStartsOnToday() throws Exception {
        platform("中考");
        String before = today();
        sync();
        String shown = ((TextView) dialog(HuaianDialog.class).findViewById(R.id.tv_time)).getText().toString();
        // Accepting the date from before or after the click covers a test that runs across
        // midnight.
        assertTrue(shown, shown.equals(before) || shown.equals(today()));
    }

    private static String today() {
        // Locale.ROOT keeps the digits ASCII whatever the default locale is.
        return new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.ROOT).format(new java.util.Date());
    }

    /** 健康快车: date, session, room and event; the dialog closes once the students are saved. */
    @Test
    public void testJianKangKuaiCheSync() throws Exception {
        platform("健康快车");
        sync();
        SelectExamDataAndEventDialog dialog = dialog(SelectExamDataAndEventDialog.class);
        click(dialog, R.id.btn_get);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_select_project), latestToast());
        click(dialog, R.id.tv_pro);
        pick(0);
        assertEquals("800米跑", ((TextView) dialog.findViewById(R.id.tv_pro)).getText().toString());
        ((RadioButton) dialog.findViewById(R.id.btn_PM)).setChecked(true);
        click(dialog, R.id.btn_get);
        waitForToast("同步成功,共1人");
        assertStudent("1002", "李四", "女");
        assertEquals(1, count());
        // This dialog closes itself after saving, unlike the others that stay open for another
        // download.
        assertFalse(dialog.isShowing());
        // The event picked from the popup is sent in the ExamEvent field of the JSON body.
        assertEquals("E002", server.requests("健康快车").get(0).json.getAsJsonObject().get("ExamEvent").getAsString());
    }

    /** 健康快车's date stays yyyyMMdd when the date picker is opened and cancelled. */
    @Test
    public void testJianKangKuaiCheDateAfterCancelledPicker() throws Exception {
        platform("健康快车");
        String before = today();
        sync();
        SelectExamDataAndEventDialog dialog = dialog(SelectExamDataAndEventDialog.class);
        click(dialog, R.id.tv_time);
        // Cancelling the picker must leave the field in yyyyMMdd form.
        dialog(DatePickerDialog.class).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = ((TextView) dialog.findViewById(R.id.tv_time)).getText().toString();
        assertTrue(shown, shown.equals(before) || shown.equals(today()));
    }

    @Test
    public void testTaiZhouUnicomSync() throws Exception {
        platform("台州联通");
        sync();
        dialog(SyncBySchoolDialog.class);
        pick(0);
        waitForToast("已同步学生2个");
        // the progress was shown in the loading dialog, which is gone at the end
        RefreshUtils loading = null;
        // Keeps the last loading dialog that was shown; if none was shown, loading stays null and
        // the next line fails the test.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            loading = d instanceof RefreshUtils ? (RefreshUtils) d : loading;
        }
        assertFalse(loading.isShowing());
        assertStudent("1002", "李四", "女");
        // The school chosen from the popup list is saved on each student.
        assertEquals("测试学校", student("1002").getSchool());
        resyncBySchoolThenEmpty("已同步学生2个");
    }

    @Test
    public void testZhongJiaoKeHaoSync() throws Exception {
        platform("中教科昊");
        sync();
        dialog(SyncBySchoolDialog.class);
        pick(0);
        waitForToast("同步成功");
        assertStudent("1002", "李四", "女");
        resyncBySchoolThenEmpty("同步成功");
    }

    /** 乐望 posts the signed list request; its students are saved. */
    @Test
    public void testLeWangSync() throws Exception {
        platform("乐望");
        sync();
        waitForToast("同步成功,共2人");
        assertEquals("李四", student("1002").getName());
        assertEquals("/api/Device/getStudentList", server.requests("乐望").get(0).path);
    }

    /** 怡动数字体育 sends only the students not yet confirmed; an unknown school is refused. */
    @Test
    public void testYiDongDigitalSync() throws Exception {
        platform("怡动数字体育");
        sync();
        waitForToast("同步设置完成");
        assertEquals(2, count());
        assertStudent("1001", "张三", "男");
        // The student list is asked for the configured school.
        String list = server.requests("怡动数字体育").stream().filter(r -> r.path.equals("/getStudentList"))
                .findFirst().get().json.getAsJsonObject().get("data").getAsString();
        // The request body is encrypted, so the test server's own static decrypt method is called
        // through reflection to read it.
        String sent = org.robolectric.util.ReflectionHelpers.callStaticMethod(Class.forName("server.OwnPlatforms$YiDong"),
                "decrypt", org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, list));
        assertEquals("1", new com.google.gson.Gson().fromJson(sent, com.google.gson.JsonObject.class).get("schoolId").getAsString());
        // A second sync gets nothing new, because the students were already confirmed, and the
        // count stays at 2.
        sync();
        waitForToast(RuntimeEnvironment.getApplication().getString(R.string.msg_sync_is_empty));
        assertEquals(2, count());
        // A school number the server does not know is refused with a toast.
        Machine.getInstance().setSchoolNum("9");
        sync();
        waitForToast("学校不存在");
    }
}
