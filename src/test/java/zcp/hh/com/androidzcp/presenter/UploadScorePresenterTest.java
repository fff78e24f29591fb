/*
 * Drives the Setting screen's web upload end to end under Robolectric. Each test picks a platform
 * name on the Machine singleton and points its URL at that name's route on a local PlatformServer.
 * It saves Student rows through DbUtil, clicks btn_upload_to_web, then polls with waitFor until
 * the expected toast, the server's recorded uploads or the RefreshUtils loading dialog settle. A
 * new server with roster students 1001 and 1002 is started before each test and stopped after it,
 * so any other number, such as 9999, is refused. Most platforms report through a toast; 中考 instead
 * leaves its outcome as the loading dialog's text, which text() reads back.
 */
package zcp.hh.com.androidzcp.presenter;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import common.lib.utils.RefreshUtils;
import server.PlatformServer;
import zcp.hh.com.androidzcp.AppTestSupport;
import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.activity.Setting;
import zcp.hh.com.androidzcp.activity.Test;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.util.DbUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zcp.hh.com.androidzcp.AppTestSupport.latestToast;
import static zcp.hh.com.androidzcp.AppTestSupport.waitFor;

/**
 * Job 36 for the platforms UploadScorePresenter uploads to itself: Setting's 上传成绩 button sends
 * the saved results to the platform stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadScorePresenterTest {
    /**
     * Device mac written by platform(); saved() also stores it as each row's school, so rows made
     * by saved() belong to this device.
     */
    private static final String MAC = "DEV01";
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
        // Every test gets a new server instance, so uploads, requests and rejections recorded in
        // one test are not seen by another.
        server = new PlatformServer(0).start();
        // Only these two numbers are on the roster; the refusal and paging tests rely on any other
        // stuNum being rejected with 学生不存在.
        server.addStudent("1001", "张三", "男");
        server.addStudent("1002", "李四", "女");
    }

    @After
    public void tearDown() {
        server.stop();
        // The RFID reader is reached through getInstance(), a process-wide instance, so it is
        // closed here as well to keep it from carrying into the next test.
        com.rxrfid.RfidThread.getInstance().close();
    }

    /**
     * The name decides which upload the app runs, and server.url(name) gives a route per name, so
     * server.uploads(name) and server.requests(name) hold only that platform's traffic.
     */
    private void platform(String name) {
        Machine m = Machine.getInstance();
        m.setPlatform(name);
        m.setUrl(server.url(name));
        m.setMac(MAC);
    }

    /** A result as a finished timing run leaves it (Student.msssdf, the time it ended). */
    private static Student saved(String stuNum, String sex, String result) throws Exception {
        Student s = new Student();
        s.setStuNum(stuNum);
        s.setName("学生" + stuNum);
        s.setSex(sex);
        // The school is the device mac; the 运动世界 test relies on this to keep other schools' rows
        // out of the upload.
        s.setSchool(MAC);
        s.setResult(result);
        s.setTime("2026-12-12 10:00:00");
        s.setIsUpload("N");
        DbUtil.db.save(s);
        return s;
    }

    /**
     * Order matters: assertTwoArrived expects 1001 first and 1002 second in the server's upload
     * list.
     */
    private static void savedTwo() throws Exception {
        saved("1001", "男", "03:25:120");
        saved("1002", "女", "04:10:500");
    }

    /** Opens Setting and presses 上传成绩 (btn_upload_to_web). */
    private static void upload() {
        // Clears Robolectric's recorded toasts first, so the waits after this click look only at
        // what this upload shows.
        ShadowToast.reset();
        // A new Setting activity is built on every call; setup() takes it through create, start
        // and resume so the button can be clicked.
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        setting.findViewById(R.id.btn_upload_to_web).performClick();
    }

    private static void waitForToast(String text) throws InterruptedException {
        // waitFor signals a timeout with an AssertionError; it is rethrown naming the awaited and
        // the last seen toast, so a failure shows what the screen actually said.
        try {
            waitFor(() -> text.equals(latestToast()));
        } catch (AssertionError e) {
            throw new AssertionError("wanted toast " + text + ", last was " + latestToast());
        }
    }

    /** The upload's loading dialog: the last one shown. */
    private static Dialog loading() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the newest dialog is a RefreshUtils, so calling this after some other
        // dialog has appeared gives an assertion error rather than a wrong answer.
        assertTrue(dialog instanceof RefreshUtils);
        return dialog;
    }

    /** The loading dialog's text (it keeps its last text once hidden). */
    private static String text(Dialog dialog) {
        android.view.ViewGroup content = dialog.findViewById(android.R.id.content);
        // Assumes the content view's first child is a TextView; any other layout throws
        // ClassCastException here.
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    /**
     * Worked numbers: 03:25:120 must arrive as 205 s (3×60+25, with the .120 inside the 0.2
     * tolerance) and 04:10:500 as 250 s (4×60+10, with the .5 inside 0.6).
     */
    private void assertTwoArrived(String platform) {
        assertEquals(2, server.uploads(platform).size());
        assertEquals("1001", server.uploads(platform).get(0).stuNum);
        assertEquals(205, server.uploads(platform).get(0).seconds, 0.2);
        assertEquals("1002", server.uploads(platform).get(1).stuNum);
        assertEquals(250, server.uploads(platform).get(1).seconds, 0.6);
    }

    @org.junit.Test
    public void testRuiZhiHeUpload() throws Exception {
        platform("瑞致和");
        savedTwo();
        upload();
        waitForToast("数据上传成功");
        assertTwoArrived("瑞致和");
        // record is the JSON the server kept for that student, so fields the app sent can be
        // checked directly.
        assertEquals("9", server.uploads("瑞致和").get(0).record.getAsJsonObject().get("examEvent").getAsString());
        // The toast alone does not prove that the dialog closed, so that is awaited as well.
        waitFor(() -> !loading().isShowing());
    }

    @org.junit.Test
    public void testHuiXueUpload() throws Exception {
        platform("成长记忆");
        savedTwo();
        upload();
        waitForToast("数据上传成功");
        assertTwoArrived("成长记忆");
        waitFor(() -> !loading().isShowing());
    }

    @org.junit.Test
    public void testWuHanUpload() throws Exception {
        platform("武汉");
        savedTwo();
        upload();
        waitForToast("数据上传成功");
        assertTwoArrived("武汉");
        assertEquals("03:25:120", server.uploads("武汉").get(0).score);
    }

    @org.junit.Test
    public void testZhongKaoUpload() throws Exception {
        platform("中考");
        savedTwo();
        upload();
        // 中考 shows no toast. The wait is therefore on the server holding both records and on the
        // dialog being hidden; the outcome is then read from the dialog's text, which it keeps
        // after hiding.
        waitFor(() -> server.uploads("中考").size() == 2 && !loading().isShowing());
        assertTwoArrived("中考");
        JsonObject first = server.uploads("中考").get(0).record.getAsJsonObject();
        // For 中考 the keys are capitalised, ExamEvent and DeviceNo, unlike 瑞致和's examEvent;
        // DeviceNo carries the mac.
        assertEquals("E001", first.get("ExamEvent").getAsString());
        assertEquals(MAC, first.get("DeviceNo").getAsString());
        assertEquals("数据上传成功", text(loading()));
    }

    @org.junit.Test
    public void testYunDongShiJieUpload() throws Exception {
        platform("运动世界");
        savedTwo();
        // Only the results this device's school (its mac) holds are sent.
        Student other = saved("1003", "男", "03:30:000");
        other.setSchool("OTHER");
        // The 1003 row is moved to another school after saving, and only the school column is
        // named in the update.
        DbUtil.db.update(other, "school");
        upload();
        waitForToast("共2条数据,上传成功");
        assertTwoArrived("运动世界");
        // Two records arrive in two requests: 运动世界 posts each record on its own, and the 1003 row
        // is not among them.
        assertEquals(2, server.requests("运动世界").size());
    }

    @org.junit.Test
    public void testWuHanHuiBoUpload() throws Exception {
        platform("武汉慧搏");
        savedTwo();
        upload();
        waitForToast("数据上传成功");
        assertTwoArrived("武汉慧搏");
    }

    @org.junit.Test
    public void testNanJingSmartSportsUpload() throws Exception {
        platform("南京智体");
        savedTwo();
        upload();
        waitForToast("数据上传成功");
        assertTwoArrived("南京智体");
    }

    @org.junit.Test
    public void testGuangZhouDianXinUpload() throws Exception {
        platform("广州电信");
        savedTwo();
        upload();
        waitForToast("数据上传成功");
        assertTwoArrived("广州电信");
        waitFor(() -> !loading().isShowing());
    }

    @org.junit.Test
    public void testMiXiuUpload() throws Exception {
        platform("米修体育");
        // The school number is set before the upload, and the first request's JSON body is checked
        // for it as schoolId.
        Machine.getInstance().setSchoolNum("S1");
        savedTwo();
        upload();
        waitForToast("数据上传成功");
        assertTwoArrived("米修体育");
        assertEquals("S1", server.requests("米修体育").get(0).json.getAsJsonObject().get("schoolId").getAsString());
    }

    @org.junit.Test
    public void testJingJingDaRenUpload() throws Exception {
        platform("菁菁达人");
        savedTwo();
        upload();
        waitForToast("上传成功");
        assertTwoArrived("菁菁达人");
        waitFor(() -> !loading().isShowing());
    }

    /** 上海金教 and 上海璨高 have no uploader: the app says so; 领康 stays silent. */
    @org.junit.Test
    public void testPlatformsNotDevelopedSaySo() throws Exception {
        savedTwo();
        // Each undeveloped platform is tried in turn with the same saved rows; upload() clears the
        // toasts, so the second name must show its own message.
        for (String name : new String[]{"上海金教", "上海\u74a8高"}) {
            Machine.getInstance().setPlatform(name);
            Machine.getInstance().setUrl(server.url("hubei"));
            upload();
            waitForToast("该平台未开发,无法上传");
        }
        Machine.getInstance().setPlatform("领康");
        Machine.getInstance().setUrl(server.url("hubei"));
        upload();
        // 领康 is expected to show only the row count. The 500 ms wait gives any later toast time to
        // appear; the toast is then checked to be unchanged and the server to have had no request.
        waitForToast("已查询到数据2条");
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals("已查询到数据2条", latestToast());
        assertTrue(server.requests("hubei").isEmpty());
    }

    /** A result the platform refuses: each platform's own message reaches the screen. */
    @org.junit.Test
    public void testRefusalsAreShown() throws Exception {
        // 1001 is on the roster and 9999 is not, so every platform should report one success and
        // one failure; the same two rows serve every case in the loop.
        saved("1001", "男", "03:25:120");
        saved("9999", "男", "03:40:000");
        // The common summary gives the counts, then each refused number with the server's reason
        // in brackets; 成长记忆 adds a prefix and 运动世界 uses its own wording.
        String summary = "成功1条,失败1条:9999(学生不存在)";
        String[][] cases = {
                {"瑞致和", summary},
                {"成长记忆", "数据上传失败：" + summary},
                {"武汉", summary},
                {"武汉慧搏", summary},
                {"南京智体", summary},
                {"广州电信", summary},
                {"米修体育", summary},
                {"菁菁达人", summary},
                {"运动世界", "共2条数据,上传成功1条,上传失败1条:9999:学生不存在"},
        };
        for (String[] c : cases) {
            platform(c[0]);
            upload();
            waitForToast(c[1]);
        }
        platform("中考");
        upload();
        // 中考 again reports in the dialog, so the wait is on the server's single rejection and the
        // hidden dialog; the dialog then shows the reason alone.
        waitFor(() -> server.rejected("中考").size() == 1 && !loading().isShowing());
        assertEquals("学生不存在", text(loading()));
    }

    /** With the platform down, each upload ends: the loading dialog closes and the error shows. */
    @org.junit.Test
    public void testPlatformDownEndsTheUpload() throws Exception {
        savedTwo();
        String[][] cases = {
                {"瑞致和", "ERR"},
                {"成长记忆", "ERR:"},
                {"武汉", "java.lang.IllegalStateException"},
                {"中考", null},
                {"运动世界", "网络错误,上传失败:"},
                {"武汉慧搏", "数据上传失敗"},
                {"南京智体", "网络异常,请检查网络后再试."},
                {"广州电信", "网络错误:"},
                {"米修体育", "上传失败，网络异常:"},
                {"菁菁达人", null},
        };
        // The URLs are taken while the server is still up and it is stopped afterwards, so every
        // platform points at an address where nothing listens any more.
        List<String> urls = new ArrayList<>();
        for (String[] c : cases) {
            urls.add(server.url(c[0]));
        }
        server.stop();
        // The mac is set once here because platform() is not used in this loop.
        Machine.getInstance().setMac(MAC);
        for (int i = 0; i < cases.length; i++) {
            String[] c = cases[i];
            Machine.getInstance().setPlatform(c[0]);
            Machine.getInstance().setUrl(urls.get(i));
            upload();
            // Waiting for the dialog to appear first means the next wait cannot pass on the
            // previous case's dialog, which is already hidden.
            waitFor(() -> loading().isShowing());
            try {
                // A null prefix means only the closing is checked; String.valueOf keeps a missing
                // toast from throwing.
                waitFor(() -> !loading().isShowing() && (c[1] == null || String.valueOf(latestToast()).startsWith(c[1])));
            } catch (AssertionError e) {
                throw new AssertionError(c[0] + ": toast " + latestToast() + ", dialog " + loading().isShowing());
            }
            if (c[0].equals("中考")) {
                // 中考's failure appears in the dialog text, which is expected to start with ERR.
                assertTrue(text(loading()), text(loading()).startsWith("ERR"));
            }
        }
        // 菁菁达人 needs its upload address after the ';'.
        Machine.getInstance().setPlatform("菁菁达人");
        Machine.getInstance().setUrl("http://127.0.0.1:1/hy/student");
        upload();
        waitFor(() -> "ip地址不能为空".equals(latestToast()) && !loading().isShowing());
    }

    /**
     * Pages: 中考 20 results a request, 瑞致和 and 成长记忆 300, 武汉 500. 武汉's first page is
     * refused and its last taken: the refusal is not followed by a success toast.
     */
    @org.junit.Test
    public void testPagesAreThePlatformsPageSize() throws Exception {
        // Each case is {platform, page size}; saving page+1 rows yields exactly one full page and
        // one page of a single record.
        Object[][] cases = {{"中考", 20}, {"瑞致和", 300}, {"成长记忆", 300}, {"武汉", 500}};
        List<Student> rows = new ArrayList<>();
        // This makes 501 rows: indexes 0..499 get numbers 2000..2499, none of them on the roster,
        // and index 500 gets 1001. Only 武汉's case, with page 500, saves the 1001 row, and that row
        // goes alone in the second request.
        for (int i = 0; i <= 500; i++) {
            Student s = new Student();
            s.setStuNum(i == 500 ? "1001" : String.valueOf(2000 + i));
            s.setSex("男");
            s.setResult("03:25:120");
            s.setTime("2026-12-12 10:00:00");
            rows.add(s);
        }
        for (Object[] c : cases) {
            int page = (Integer) c[1];
            // The table is emptied before each case so earlier rows are not sent again; subList(0,
            // page + 1) saves rows 0..page, e.g. 21 rows for 中考's 20.
            DbUtil.db.delete(Student.class);
            DbUtil.db.save(rows.subList(0, page + 1));
            platform((String) c[0]);
            upload();
            waitFor(() -> server.requests((String) c[0]).size() == 2 && !loading().isShowing());
            assertEquals(page, records(server.requests((String) c[0]).get(0)).size());
            assertEquals(1, records(server.requests((String) c[0]).get(1)).size());
        }
        // This is the toast from the last case, 武汉: its first page of 500 unknown rows gives
        // 成功0条,失败500条, and no success toast follows the accepted second page.
        assertTrue(latestToast(), latestToast().startsWith("成功0条,失败500条"));
    }

    /** Job 26: a saved run goes to 成长记忆 through uploadHuiXue, and the screen closes when it is done. */
    @org.junit.Test
    public void testSavedRunGoesToHuiXue() throws Exception {
        platform("成长记忆");
        Test test = AppTestSupport.saveTimingRun();
        // The upload started by the saved run is awaited through two records reaching 成长记忆 and the
        // Test screen finishing.
        waitFor(() -> server.uploads("成长记忆").size() == 2 && test.isFinishing());
        assertEquals("数据上传成功", latestToast());
        assertEquals("1002", server.uploads("成长记忆").get(1).stuNum);
    }

    /** Job 26: a saved run goes to 武汉 through SyncDataPresenter. */
    @org.junit.Test
    public void testSavedRunGoesToWuHan() throws Exception {
        platform("武汉");
        AppTestSupport.saveTimingRun();
        waitForToast("数据上传成功");
        assertEquals(2, server.uploads("武汉").size());
        // Only a positive time is required, because the run's values are set by AppTestSupport
        // rather than here.
        assertTrue(server.uploads("武汉").get(0).seconds > 0);
    }


    /** The score records of a request: the JSON body, or the JSON in a form field, or its request[]. */
    private static JsonArray records(PlatformServer.Req r) {
        // The candidates are the JSON body and every form value that starts like JSON; a value
        // that starts with { or [ but does not parse makes parseString throw.
        List<JsonElement> found = new ArrayList<>();
        found.add(r.json);
        for (String v : r.form.values()) {
            if (v.startsWith("{") || v.startsWith("[")) {
                found.add(JsonParser.parseString(v));
            }
        }
        // Null candidates are skipped. The first JSON array found is returned; otherwise the first
        // object with a request member gives that member's array.
        for (JsonElement e : found) {
            if (e != null && e.isJsonArray()) {
                return e.getAsJsonArray();
            }
            if (e != null && e.isJsonObject() && e.getAsJsonObject().has("request")) {
                return e.getAsJsonObject().getAsJsonArray("request");
            }
        }
        throw new AssertionError("no records in " + r);
    }
}
