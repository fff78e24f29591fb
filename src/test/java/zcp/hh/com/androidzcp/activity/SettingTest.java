package zcp.hh.com.androidzcp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.AppCompatSpinner;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.xutils.ex.DbException;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import server.PcServer;
import zcp.hh.com.androidzcp.AppTestSupport;
import zcp.hh.com.androidzcp.Constant;
import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.dialog.LepaoSet;
import zcp.hh.com.androidzcp.entity.PlatformItem;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.util.DbUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static zcp.hh.com.androidzcp.AppTestSupport.latestToast;
import static zcp.hh.com.androidzcp.AppTestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    private ActivityController<Setting> controller;
    private Setting setting;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
        DbUtil.db.execNonQuery("Drop table if exists StudentCOPY");
    }

    private void open() {
        controller = Robolectric.buildActivity(Setting.class).setup();
        setting = controller.get();
    }

    /** Closes the screen, forgets the loaded settings as a new process would, and opens it again. */
    private void restart() throws Exception {
        controller.pause().stop().destroy();
        AppTestSupport.resetApp();
        open();
    }

    private <T extends View> T view(int id) {
        return setting.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Picks a row of the showing pop-up list (PopDialog, PlatformSelectDialog). */
    private static void pickInList(int position) {
        ListView list = latestDialog().findViewById(R.id.listview);
        list.performItemClick(null, position, position);
        idle();
    }

    /** Picks the named platform in the showing platform list. */
    private static void pickPlatform(String name) {
        List<PlatformItem> items = Constant.getPlatformItems();
        for (int i = 0; i < items.size(); i++) {
            if (name.equals(items.get(i).name)) {
                pickInList(i);
                return;
            }
        }
        throw new AssertionError("no platform " + name);
    }

    /** Picks an entry of the showing U-disk chooser. */
    private static void choose(String label) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        List<String> items = new ArrayList<>();
        for (CharSequence item : shadowOf(dialog).getItems()) {
            items.add(item.toString());
        }
        int index = items.indexOf(label);
        assertTrue(label + " not in " + items, index >= 0);
        dialog.getListView().performItemClick(null, index, index);
        idle();
    }

    private static File storage(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    private static void writeXls(File file, String[]... rows) throws Exception {
        WritableWorkbook wb = Workbook.createWorkbook(file);
        WritableSheet sheet = wb.createSheet("学生", 0);
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length; c++) {
                sheet.addCell(new Label(c, r, rows[r][c]));
            }
        }
        wb.write();
        wb.close();
    }

    /** btn_import, the template, then the file in the chooser. */
    private void importFile(String template, String fileName) {
        click(R.id.btn_import);
        List<String> templates = Arrays.asList("常规模板", "国标小初高模板", "国标大学模板", "部队模板");
        pickInList(templates.indexOf(template));
        choose(fileName);
    }

    private static Student student(String stuNum) {
        try {
            return DbUtil.db.findById(Student.class, stuNum);
        } catch (DbException e) {
            throw new AssertionError(e);
        }
    }

    private static long count() {
        try {
            return DbUtil.db.selector(Student.class).count();
        } catch (DbException e) {
            throw new AssertionError(e);
        }
    }

    private static Student saved(String stuNum, String name, String grade, String group, String result) throws Exception {
        Student s = new Student();
        s.setStuNum(stuNum);
        s.setName(name);
        s.setSex("男");
        s.setGrade(grade);
        s.setClazz("1班");
        s.setGroup(group);
        s.setResult(result);
        DbUtil.db.save(s);
        return s;
    }

    /** Job 38: each test setting is stored and shown again after a restart. */
    @Test
    public void testSettingsAreShownAgainAfterRestart() throws Exception {
        open();
        type(R.id.et_time, "15");
        click(R.id.btn_save);
        AppCompatSpinner spinner = view(R.id.sp_select_project);
        int index = -1;
        for (int i = 0; i < spinner.getCount(); i++) {
            if ("1500米跑".equals(spinner.getItemAtPosition(i))) {
                index = i;
            }
        }
        spinner.setSelection(index);
        idle();
        click(R.id.rb_xindao3);
        click(R.id.rb_old);
        for (int id : new int[]{R.id.sw_timetype, R.id.sw_broadcast, R.id.sw_autostart, R.id.sw_atnow,
                R.id.cb_print, R.id.cb_wifi, R.id.cb_allow_temp, R.id.cb_allow_retest, R.id.cb_camera}) {
            click(id);
        }
        view(R.id.btn_set).performLongClick();
        assertEquals("关闭双击加圈功能", latestToast());

        assertEquals(15, Machine.getInstance().limit);
        assertEquals("1500米跑", Machine.getInstance().proName);
        assertEquals(3, Machine.getInstance().channel);
        assertFalse(SPUtils.getInstance().getBoolean("DOUBLECLICK", true));

        restart();
        assertEquals("15", ((EditText) view(R.id.et_time)).getText().toString());
        assertEquals("1500米跑", ((AppCompatSpinner) view(R.id.sp_select_project)).getSelectedItem());
        assertEquals(R.id.rb_xindao3, ((android.widget.RadioGroup) view(R.id.rg_xindao)).getCheckedRadioButtonId());
        assertEquals(R.id.rb_old, ((android.widget.RadioGroup) view(R.id.rg_cardtype)).getCheckedRadioButtonId());
        for (int id : new int[]{R.id.sw_timetype, R.id.sw_broadcast, R.id.sw_autostart,
                R.id.cb_print, R.id.cb_wifi, R.id.cb_allow_temp, R.id.cb_allow_retest, R.id.cb_camera}) {
            assertTrue(setting.getResources().getResourceEntryName(id), ((CompoundButton) view(id)).isChecked());
        }
        // ATNOW starts on, so the one tap turned it off.
        assertFalse(((CompoundButton) view(R.id.sw_atnow)).isChecked());
        assertTrue(Machine.getInstance().isAutoPrint && Machine.getInstance().isAllowTemp
                && Machine.getInstance().isAllowRetest);
        view(R.id.btn_set).performLongClick();
        assertEquals("打开双击加圈功能", latestToast());
        assertTrue(SPUtils.getInstance().getBoolean("DOUBLECLICK", false));
    }

    /** Job 39: the read-card choices and the advanced switches of the long-press dialog. */
    @Test
    public void testCardReadingSettings() throws Exception {
        open();
        click(R.id.rb_read_idcard_inside);
        assertEquals(3, Machine.getInstance().getReadCardType());
        click(R.id.rb_read_idcard_usb);
        assertTrue(Machine.getInstance().useUsbReadId);
        // Writing scores to the card needs the card content, turning it off goes back to the number.
        click(R.id.cb_write_score_to_card);
        assertTrue(Machine.getInstance().isWriteScoreToCard);
        assertEquals(1, Machine.getInstance().getReadCardType());
        click(R.id.cb_write_score_to_card);
        assertEquals(2, Machine.getInstance().getReadCardType());
        click(R.id.rb_read_iccard_content);

        view(R.id.btn_hard_recheck).performLongClick();
        idle();
        Dialog lepao = latestDialog();
        ListView list = lepao.findViewById(R.id.listview);
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("高低位转换", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        ((CompoundButton) row.findViewById(R.id.sw_check)).toggle();
        View hex = list.getAdapter().getView(3, null, list);
        assertTrue(((CompoundButton) hex.findViewById(R.id.sw_check)).isChecked());
        ((CompoundButton) hex.findViewById(R.id.sw_check)).toggle();
        lepao.findViewById(R.id.btn_save).performClick();
        assertFalse(lepao.isShowing());
        assertTrue(SPUtils.getInstance().getBoolean("HIGH2LOW", false));
        assertFalse(SPUtils.getInstance().getBoolean("HEX2TEN", true));

        restart();
        assertEquals(R.id.rb_read_iccard_content,
                ((android.widget.RadioGroup) view(R.id.rg_read_card_type)).getCheckedRadioButtonId());
        assertTrue(((CompoundButton) view(R.id.rb_read_idcard_usb)).isChecked());
        assertFalse(((CompoundButton) view(R.id.cb_write_score_to_card)).isChecked());
        view(R.id.btn_hard_recheck).performLongClick();
        idle();
        list = latestDialog().findViewById(R.id.listview);
        assertTrue(((CompoundButton) list.getAdapter().getView(2, null, list).findViewById(R.id.sw_check)).isChecked());
        assertFalse(((CompoundButton) list.getAdapter().getView(3, null, list).findViewById(R.id.sw_check)).isChecked());
    }

    /** A held press on btn_hard_recheck opens only LepaoSet; saving it untouched keeps its four switches. */
    @Test
    public void testLepaoSetAloneKeepsSwitches() throws Exception {
        SPUtils.getInstance().put("ID2STUNUM", true);
        open();
        View recheck = view(R.id.btn_hard_recheck);
        recheck.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        recheck.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog lepao = latestDialog();
        assertTrue(lepao instanceof LepaoSet);
        lepao.findViewById(R.id.btn_save).performClick();
        SPUtils sp = SPUtils.getInstance();
        assertEquals(Arrays.asList(true, false, false, true), Arrays.asList(sp.getBoolean("ID2STUNUM", false),
                sp.getBoolean("AESCODE", false), sp.getBoolean("HIGH2LOW", false), sp.getBoolean("HEX2TEN", true)));
    }

    /** Job 40: device number and PC address are saved; the screen shows the device id and version. */
    @Test
    public void testDeviceIdentityAndSocketAddress() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6071");
        open();
        assertEquals("5a1b2c3d4e5f6071", ((TextView) view(R.id.tv_onlyId)).getText().toString());
        assertTrue(((TextView) view(R.id.tv_title)).getText().toString().startsWith("设置 V:"));
        type(R.id.et_mac, "ZCP-07");
        click(R.id.btn_savemac);
        assertEquals("保存成功", latestToast());
        type(R.id.et_ip, "127.0.0.1");
        click(R.id.btn_saveip);
        assertEquals("保存成功", latestToast());

        restart();
        assertEquals("ZCP-07", Machine.getInstance().mac);
        assertEquals("127.0.0.1", Machine.getInstance().socketServer);
        assertEquals("ZCP-07", ((EditText) view(R.id.et_mac)).getText().toString());
        assertEquals("127.0.0.1", ((EditText) view(R.id.et_ip)).getText().toString());
    }

    /** The limit, the IP and the device number refuse bad input with the code's messages. */
    @Test
    public void testBadFieldValuesAreRefused() throws Exception {
        open();
        String[][] limits = {{"2", "设置值过小，请设置为大于等于3秒"}, {"3a", "数据不合法"},
                {"99999999999", "数据超出范围"}, {"", setting.getString(R.string.str35)}};
        for (String[] limit : limits) {
            type(R.id.et_time, limit[0]);
            click(R.id.btn_save);
            assertEquals(limit[0], limit[1], latestToast());
        }
        type(R.id.et_time, "3");
        click(R.id.btn_save);
        assertEquals(3, Machine.getInstance().limit);

        type(R.id.et_ip, "192.168.1");
        click(R.id.btn_saveip);
        assertEquals("无效的IP地址", latestToast());
        type(R.id.et_ip, " ");
        click(R.id.btn_saveip);
        assertEquals("IP地址为空", latestToast());
        type(R.id.et_mac, "");
        click(R.id.btn_savemac);
        assertEquals("保存MAC地址不能为空", latestToast());
        assertEquals("", Machine.getInstance().socketServer);
        assertEquals("", Machine.getInstance().mac);
    }

    /** Job 31: five taps open the platform list; the chosen platform's server and school are stored. */
    @Test
    public void testChoosePlatformAndServer() throws Exception {
        open();
        for (int i = 0; i < 5; i++) {
            click(R.id.tv_platform);
        }
        ListView list = latestDialog().findViewById(R.id.listview);
        assertEquals(Constant.getPlatformItems().size(), list.getAdapter().getCount());
        pickPlatform("健康快车");

        Dialog config = latestDialog();
        assertEquals("健康快车", ((TextView) config.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, config.findViewById(R.id.ll_school).getVisibility());
        ((EditText) config.findViewById(R.id.et_server_url)).setText("http://127.0.0.1:8062/jkkc-sports/partner");
        ((EditText) config.findViewById(R.id.et_school_no)).setText("3301");
        config.findViewById(R.id.btn_confirm).performClick();
        idle();
        assertFalse(config.isShowing());

        restart();
        assertEquals("健康快车", Machine.getInstance().platform);
        assertTrue(Machine.getInstance().isShowSchool);
        assertEquals("http://127.0.0.1:8062/jkkc-sports/partner", Machine.getInstance().url);
        assertEquals("3301", Machine.getInstance().schoolNum);
        assertEquals("http://127.0.0.1:8062/jkkc-sports/partner", SPUtils.getInstance().getString("健康快车"));
    }

    /** A pause over 3 s restarts the tap count; btn_config_platform edits the current platform. */
    @Test
    public void testPlatformTapsAndConfigButton() throws Exception {
        open();
        for (int i = 0; i < 4; i++) {
            click(R.id.tv_platform);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        click(R.id.tv_platform);
        assertNull(ShadowDialog.getLatestDialog());
        for (int i = 0; i < 4; i++) {
            click(R.id.tv_platform);
        }
        pickPlatform("中考");
        Dialog config = latestDialog();
        assertEquals(View.GONE, config.findViewById(R.id.ll_school).getVisibility());
        config.findViewById(R.id.btn_cancel).performClick();
        idle();
        assertEquals("中考", Machine.getInstance().platform);
        assertEquals("", Machine.getInstance().url);

        click(R.id.btn_config_platform);
        config = latestDialog();
        assertEquals("中考", ((TextView) config.findViewById(R.id.tv_title)).getText().toString());
        ((EditText) config.findViewById(R.id.et_server_url)).setText("http://127.0.0.1/zk");
        config.findViewById(R.id.btn_confirm).performClick();
        assertEquals("http://127.0.0.1/zk", Machine.getInstance().url);
    }

    /** Job 34: each of the four templates reads its own columns into the Student table. */
    @Test
    public void testImportStudentsFromExcel() throws Exception {
        writeXls(storage("常规.xls"),
                new String[]{"姓名", "学号", "卡号", "性别", "年级", "班级", "学籍号", "教学班", "组号"},
                new String[]{"张一", "1001", "C1", "男", "初三", "1班", "X1", "甲组", "G1"},
                new String[]{"李二", "1002", "C2", "女", "初三", "2班", "X2", "乙组", "G2"});
        writeXls(storage("小初高.xls"),
                new String[]{"年级", "", "班级", "学号", "", "姓名", "性别", "", "", "卡号", "组", "组号"},
                new String[]{"初二", "x", "3班", "2001", "x", "王三", "男", "x", "x", "C3", "丙组", "G3"});
        writeXls(storage("大学.xls"),
                new String[]{"年级", "", "班级", "学号", "", "姓名", "性别", "", "", "", "", "卡号", "组", "组号"},
                new String[]{"大一", "x", "4班", "3001", "x", "赵四", "女", "x", "x", "x", "x", "C4", "丁组", "G4"});
        writeXls(storage("部队.xls"),
                new String[]{"姓名", "编号", "卡号", "性别", "组", "单位", "组号"},
                new String[]{"钱五", "4001", "C5", "男", "戊组", "一连", "G5"});
        open();

        importFile("常规模板", "常规.xls");
        waitFor(() -> "数据导入成功，共2条".equals(latestToast()));
        Student s = student("1002");
        assertEquals(Arrays.asList("李二", "C2", "女", "初三", "2班", "X2", "乙组", "G2", "中长跑"),
                Arrays.asList(s.getName(), s.getCardNum(), s.getSex(), s.getGrade(), s.getClazz(), s.getXueji(),
                        s.getGroup(), s.getGroupId(), s.getSchool()));

        importFile("国标小初高模板", "小初高.xls");
        waitFor(() -> "数据导入成功，共1条".equals(latestToast()) && student("2001") != null);
        s = student("2001");
        assertEquals(Arrays.asList("王三", "C3", "男", "初二", "3班", "丙组", "G3"),
                Arrays.asList(s.getName(), s.getCardNum(), s.getSex(), s.getGrade(), s.getClazz(), s.getGroup(), s.getGroupId()));

        importFile("国标大学模板", "大学.xls");
        waitFor(() -> student("3001") != null);
        s = student("3001");
        assertEquals(Arrays.asList("赵四", "C4", "女", "大一", "4班", "丁组", "G4"),
                Arrays.asList(s.getName(), s.getCardNum(), s.getSex(), s.getGrade(), s.getClazz(), s.getGroup(), s.getGroupId()));

        importFile("部队模板", "部队.xls");
        waitFor(() -> student("4001") != null);
        s = student("4001");
        assertEquals(Arrays.asList("钱五", "C5", "男", "一连", "一连", "戊组", "G5"),
                Arrays.asList(s.getName(), s.getCardNum(), s.getSex(), s.getGrade(), s.getClazz(), s.getGroup(), s.getGroupId()));
        assertEquals(5, count());
    }

    /**
     * Rows without a number are dropped, known students are updated without their group or
     * result while new ones in the same sheet are added, and bad files are reported without a
     * crash.
     */
    @Test
    public void testImportRulesAndBadFiles() throws Exception {
        saved("1001", "旧名", "初一", "旧组", "03:30.00");
        writeXls(storage("更新.xls"),
                new String[]{"姓名", "学号", "卡号", "性别", "年级", "班级", "学籍号", "教学班", "组号"},
                new String[]{"新名", "1001", "C9", "女", "初二", "5班", "X9", "新组", "G9"},
                new String[]{"无号", "", "C8", "男", "初二", "5班", "X8", "新组", "G8"},
                new String[]{"新生", "1003", "C3", "男", "初二", "5班", "X3", "新组", "G3"});
        writeXls(storage("小初高无号.xls"), new String[]{"年级", "", "班级", "学号"},
                new String[]{"初二", "x", "3班", "2001"}, new String[]{"初二", "x", "3班", ""});
        writeXls(storage("大学无号.xls"), new String[]{"年级", "", "班级", "学号"},
                new String[]{"大一", "x", "4班", ""}, new String[]{"大一", "x", "4班", "3001"},
                new String[]{"大一", "x", "4班", "3002"});
        writeXls(storage("空.xls"), new String[]{"姓名", "学号"});
        writeXls(storage("无学号.xls"), new String[]{"姓名", "编号"}, new String[]{"孙六", ""});
        try (FileOutputStream out = new FileOutputStream(storage("新格式.xlsx"))) {
            out.write("PK\u0003\u0004 not a BIFF workbook".getBytes("UTF-8"));
        }
        writeXls(storage("消失.xls"), new String[]{"姓名", "学号"}, new String[]{"周七", "7001"});
        open();

        importFile("常规模板", "更新.xls");
        waitFor(() -> "数据更新完成，共2条".equals(latestToast()));
        Student s = student("1001");
        assertEquals(Arrays.asList("新名", "C9", "女", "初二", "5班", "X9", "旧组", "03:30.00"),
                Arrays.asList(s.getName(), s.getCardNum(), s.getSex(), s.getGrade(), s.getClazz(), s.getXueji(),
                        s.getGroup(), s.getResult()));
        assertEquals("新生", student("1003").getName());
        assertEquals(2, count());
        importFile("国标小初高模板", "小初高无号.xls");
        waitFor(() -> "数据导入成功，共1条".equals(latestToast()) && student("2001") != null);
        importFile("国标大学模板", "大学无号.xls");
        waitFor(() -> "数据导入成功，共2条".equals(latestToast()) && student("3002") != null);
        assertEquals(5, count());

        importFile("常规模板", "空.xls");
        waitFor(() -> "Excel内容为空".equals(latestToast()));
        importFile("部队模板", "无学号.xls");
        waitFor(() -> "数据解释为空，导入失败".equals(latestToast()));
        importFile("常规模板", "新格式.xlsx");
        waitFor(() -> latestToast() != null && latestToast().contains("Unable to recognize OLE stream"));

        click(R.id.btn_import);
        pickInList(0);
        assertTrue(storage("消失.xls").delete());
        choose("消失.xls");
        idle();
        waitFor(() -> latestToast() != null && latestToast().contains("消失.xls"));
        assertEquals(5, count());
        assertFalse(setting.isFinishing());
    }

    /** Job 35: the files of the chosen folder are copied into the photo folder. */
    @Test
    public void testImportPhotos() throws Exception {
        File dir = storage("头像");
        assertTrue(new File(dir, "子目录").mkdirs());
        for (String name : new String[]{"1001.jpg", "1002.jpg"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                out.write(("photo " + name).getBytes("UTF-8"));
            }
        }
        File old = new File(Constant.PHOTOPATH, "1001.jpg");
        assertTrue(old.getParentFile().mkdirs() || old.getParentFile().isDirectory());
        try (FileOutputStream out = new FileOutputStream(old)) {
            out.write("an older, longer photo".getBytes("UTF-8"));
        }
        open();

        click(R.id.btn_syncfile);
        choose("头像/");
        choose("选择此文件夹");
        waitFor(() -> "已复制2".equals(latestToast()));
        assertArrayEquals("photo 1001.jpg".getBytes("UTF-8"), java.nio.file.Files.readAllBytes(old.toPath()));
        assertTrue(new File(Constant.PHOTOPATH, "1002.jpg").isFile());
        assertFalse(new File(Constant.PHOTOPATH, "子目录").exists());
    }

    /** Two files that cannot be copied end the import with the first failure, and nothing else is raised. */
    @Test
    public void testImportPhotosWithTwoFailedCopies() throws Exception {
        File dir = storage("坏头像");
        assertTrue(dir.mkdirs());
        java.nio.file.Files.createSymbolicLink(new File(dir, "1001.jpg").toPath(), new File(dir, "gone1").toPath());
        java.nio.file.Files.createSymbolicLink(new File(dir, "1002.jpg").toPath(), new File(dir, "gone2").toPath());
        List<Throwable> undelivered = new ArrayList<>();
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(undelivered::add);
        // The copy runs at once on the choice, so both failures have happened when it returns.
        io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(scheduler -> io.reactivex.schedulers.Schedulers.trampoline());
        try {
            open();
            click(R.id.btn_syncfile);
            choose("坏头像/");
            choose("选择此文件夹");
            waitFor(() -> latestToast() != null && latestToast().contains("No such file"));
            assertEquals(new ArrayList<Throwable>(), undelivered);
        } finally {
            io.reactivex.plugins.RxJavaPlugins.setErrorHandler(null);
            io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(null);
        }
    }

    /** The photo folder itself is refused as the source. */
    @Test
    public void testPhotoFolderIsRefusedAsSource() throws Exception {
        File photos = new File(Constant.PHOTOPATH);
        // PHOTOPATH was fixed when the app first ran in this JVM; the chooser starts where it lies.
        ShadowEnvironment.setExternalStorageDirectory(photos.getParentFile().getParentFile().toPath());
        assertTrue(photos.mkdirs() || photos.isDirectory());
        for (File f : photos.listFiles()) {
            assertTrue(f.delete());
        }
        assertTrue(new File(photos, "1001.jpg").createNewFile());
        open();

        click(R.id.btn_syncfile);
        choose("lingkangsports/");
        choose("photos/");
        choose("选择此文件夹");
        waitFor(() -> "目录为头像保存目录".equals(latestToast()));
        assertEquals(1, photos.list().length);
    }

    /** Job 33: btn_export loads the PC software's students. */
    @Test
    public void testDownloadStudentsFromPc() throws Exception {
        PcServer pc = startPcServer();
        try {
            pc.addStudent("5001", "吴八", "男").clazz = "3班";
            pc.addStudent("5002", "郑九", "女");
            Machine.getInstance().setSocketServer("127.0.0.1");
            open();
            click(R.id.btn_export);
            waitFor(() -> "同步成功,共2人".equals(latestToast()));
            assertEquals(Arrays.asList(PcServer.REQ_STUDENT_LIST), pc.requests());
            Student s = student("5002");
            assertEquals(Arrays.asList("郑九", "女", "测试学校", "九年级"),
                    Arrays.asList(s.getName(), s.getSex(), s.getSchool(), s.getGrade()));
            assertEquals("3班", student("5001").getClazz());
        } finally {
            pc.stop();
        }
    }

    /** Without an address nothing is asked; with the PC software down the connection error shows. */
    @Test
    public void testDownloadFromPcErrors() throws Exception {
        open();
        click(R.id.btn_export);
        assertEquals("Socket地址未配置", latestToast());
        Machine.getInstance().setSocketServer("127.0.0.1");
        click(R.id.btn_export);
        waitFor(() -> latestToast() != null && latestToast().startsWith("Socket Connect Exception"));
        assertEquals(0, count());
    }

    private static PcServer startPcServer() throws Exception {
        // The port is fixed by the app; wait while another run still holds it.
        for (int i = 0; ; i++) {
            try {
                return new PcServer(PcServer.PORT, -1).start();
            } catch (java.net.BindException e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /** Job 41: fake students, fixed results, deleting the temporary ones and restoring a backup. */
    @Test
    public void testDatabaseMaintenance() throws Exception {
        saved("S1", "真学生", "初三", "甲组", "00:00.00");
        open();
        // The confirmation is an AppCompat dialog: stands for AppTheme descending from
        // Theme.AppCompat, which res/values/styles.xml does not do yet.

        view(R.id.btn_cs).performLongClick();
        idle();
        ((android.support.v7.app.AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("插入成功", latestToast());
        assertEquals(1001, count());
        List<Student> fake = DbUtil.db.selector(Student.class).where("grade", "=", "临时").findAll();
        assertEquals(1000, fake.size());
        for (Student s : fake) {
            int num = Integer.parseInt(s.getStuNum());
            assertTrue(num >= 1000 && num <= 1999);
            assertTrue(s.getResult(), s.getResult().matches("0[34]:[0-5]\\d\\.\\d\\d"));
        }

        click(R.id.btn_creatscore);
        waitFor(() -> "数据生成成功".equals(latestToast()));
        assertEquals(1001, DbUtil.db.selector(Student.class).where("result", "=", "03:42:000").count());

        // The backup Query leaves before it clears the table.
        DbUtil.db.execNonQuery("create table StudentCOPY as SELECT * FROM Student");
        click(R.id.btn_del);
        latestDialog().findViewById(R.id.btn_sure).performClick();
        waitFor(() -> count() == 1);
        assertEquals("真学生", student("S1").getName());

        click(R.id.btn_hf);
        latestDialog().findViewById(R.id.btn_sure).performClick();
        waitFor(() -> "数据恢复到上次删除操作之前".equals(latestToast()));
        assertEquals(1001, count());
    }

    /** A restore without a backup table reports the failure and keeps the students. */
    @Test
    public void testRestoreWithoutBackupKeepsStudents() throws Exception {
        saved("S1", "真学生", "初三", "甲组", "03:30.00");
        open();
        click(R.id.btn_hf);
        latestDialog().findViewById(R.id.btn_sure).performClick();
        waitFor(() -> latestToast() != null && latestToast().contains("StudentCOPY"));
        assertEquals(1, count());
    }

    /** Job 4: the hardware check restarts the app into Welcome's first-run check. */
    @Test
    public void testHardwareRecheckRestartsIntoFirstRunCheck() throws Exception {
        Machine.getInstance().setFirstRun(false);
        open();
        click(R.id.btn_hard_recheck);
        Dialog confirm = latestDialog();
        assertEquals(setting.getString(R.string.ui_restart_app),
                ((TextView) confirm.findViewById(R.id.tv_title)).getText().toString());
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            confirm.findViewById(R.id.button_confirm).performClick();
            fail("the app did not end its process");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(Welcome.class.getName(), next.getComponent().getClassName());
        assertTrue(setting.isFinishing());

        AppTestSupport.resetApp();
        assertTrue(Machine.getInstance().isFirstRun);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Welcome welcome = Robolectric.buildActivity(Welcome.class, next).setup().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.rl_auto_check).getVisibility());
        // The check ends with the gun dialog; waiting for it keeps its threads out of later tests.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog() != null);
    }

    /** Job 42: Setting is opened from the main screen and opens the other screens and apps. */
    @Test
    public void testOpensOtherScreensAndApps() throws Exception {
        Machine.getInstance().setFirstRun(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_setting).performClick();
        Intent toSetting = shadowOf(main).getNextStartedActivity();
        assertEquals(Setting.class.getName(), toSetting.getComponent().getClassName());

        controller = Robolectric.buildActivity(Setting.class, toSetting).setup();
        setting = controller.get();
        click(R.id.btn_single);
        assertEquals(SingleQuery.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        click(R.id.btn_set);
        assertEquals("com.android.settings.Settings",
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        click(R.id.btn_file);
        assertEquals("未找到文件管理器", latestToast());
        click(R.id.btn_cs);
        assertEquals("您还没有安装其他体测应用", latestToast());
        assertNull(shadowOf(setting).getNextStartedActivity());

        PackageInfo other = new PackageInfo();
        other.packageName = "com.lingkang.lksingle";
        shadowOf(setting.getPackageManager()).installPackage(other);
        click(R.id.btn_cs);
        assertEquals("com.lingkang.lksingle.activity.WelComeActivity",
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        click(R.id.btn_query);
        assertEquals(Query.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setting.isFinishing());
    }
}
