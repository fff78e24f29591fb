/*
 * Covers the platforms whose upload runs through the uploader package. Each test points Machine at
 * a named PlatformServer route and saves rows with saved(). It then either presses
 * btn_upload_to_web on Setting or Query, or calls an uploader's saveWeb directly with a callback
 * that records every message. Results are checked through the final toast, the server's uploads,
 * rejections and request paths, the isUpload flag in the database and the loading dialog's state.
 * saved() is package-visible and SocketUploadTest reuses it.
 */
package zcp.hh.com.androidzcp.uploader;

import android.content.Context;
import android.net.ConnectivityManager;

import com.blankj.utilcode.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.PlatformServer;
import zcp.hh.com.androidzcp.AppTestSupport;
import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.activity.Setting;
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
 * Jobs 36 and 46 for the platforms UploadScorePresenter hands to an uploader/* class: the saved
 * results go to the platform stand-in. 1001 and 1002 are on its roster, 9999 is not.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
        // The token is static and would otherwise carry over from an earlier test;
        // taiZhouUnicomPostsEachRecord expects the login request to come first.
        TaiZhouUnicomSyncUtils.TOKEN = "";
        server = new PlatformServer(0).start();
        server.addStudent("1001", "张一", "男");
        server.addStudent("1002", "李二", "女");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A result row as Test.save leaves it. */
    static Student saved(String stuNum, String sex, String result) throws Exception {
        Student s = new Student();
        s.setStuNum(stuNum);
        s.setName("生" + stuNum);
        s.setSex(sex);
        // proName comes from the current Machine, so rows take whatever project the app is set to.
        s.setProName(Machine.getInstance().proName);
        s.setResult(result);
        s.setTime("2026-12-12 10:00:00");
        s.setIsUpload("N");
        // Rows are keyed by stuNum, as isUpload's findById shows, so saving the same number again
        // replaces that row instead of adding one.
        DbUtil.db.saveOrUpdate(s);
        return s;
    }

    private void usePlatform(String name) {
        Machine.getInstance().setPlatform(name);
        Machine.getInstance().setUrl(server.url(name));
        // Every platform gets the same mac, and its URL is the server route for its name.
        Machine.getInstance().setMac("DEV01");
    }

    /** Opens Setting, presses btn_upload_to_web and waits for a toast that starts with done. */
    static String uploadFromSetting(String done) throws Exception {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        setting.findViewById(R.id.btn_upload_to_web).performClick();
        // Toasts are not cleared here, so the prefix must differ from any toast an earlier call in
        // the same test left, or the wait ends at once; later calls use 上传失败 and 请连接 in that way.
        waitFor(() -> latestToast() != null && latestToast().startsWith(done));
        return latestToast();
    }

    private static String isUpload(String stuNum) throws Exception {
        return DbUtil.db.findById(Student.class, stuNum).getIsUpload();
    }

    @Test
    public void lePaoSignsTheFormAndWritesFlags() throws Exception {
        usePlatform("武汉乐跑");
        saved("1001", "男", "03:25:120");
        saved("9999", "女", "04:01:500");
        // 9999 is refused, so one row succeeds and one fails, and the dialog must already be
        // hidden once the toast is seen.
        assertEquals("上传成功:1,失败:1", uploadFromSetting("上传"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The score goes as minutes.seconds: 03:25:120 becomes 03.25.
        assertEquals("03.25", server.uploads("lepao").get(0).score);
        assertEquals("学生不存在", server.rejected("lepao").get(0).reason);
        // Only the accepted row's flag turns to Y; the refused one stays N.
        assertEquals("Y", isUpload("1001"));
        assertEquals("N", isUpload("9999"));
    }

    @Test
    public void leWangShowsThePlatformsAnswer() throws Exception {
        usePlatform("乐望");
        saved("1001", "男", "03:25:120");
        saved("1002", "女", "04:01:500");
        assertEquals("上传成功", uploadFromSetting("上传"));
        assertEquals(2, server.uploads("lewang").size());

        // 1001 and 1002 are still saved, so the second upload sends all three rows: two accepted
        // and 9999 refused, whatever their flags after the first upload.
        saved("9999", "女", "04:02:000");
        assertEquals("上传失败:成功2条,失败1条:9999(学生不存在)", uploadFromSetting("上传失败"));
    }

    /** Job 26: saving a timing run with no PC address uploads the group to the platform. */
    @Test
    public void savedRunGoesToPlatform() throws Exception {
        usePlatform("乐望");
        AppTestSupport.saveTimingRun();
        waitFor(() -> "上传成功".equals(latestToast()));
        assertEquals(2, server.uploads("lewang").size());
    }

    /** 无锡 pages by 30 and counts every record as uploaded, whatever the platform says. */
    @Test
    public void wuXiUploadsInPages() throws Exception {
        usePlatform("无锡");
        // 1001 and 1002 are already on the roster, so only 1003..1030 are added. The 30 roster
        // rows plus 9999 make 31, which at 30 a page gives two requests.
        for (int i = 1001; i <= 1030; i++) {
            if (i > 1002) {
                server.addStudent(String.valueOf(i), "生" + i, "男");
            }
            saved(String.valueOf(i), "男", "03:25:120");
        }
        saved("9999", "男", "03:30:000");
        // The toast is still 上传成功 even though 9999 is refused, as the rejection list below shows.
        assertEquals("上传成功", uploadFromSetting("上传"));
        assertEquals(2, server.requests("wuxi").size());
        assertEquals(30, server.uploads("wuxi").size());
        assertEquals("9999", server.rejected("wuxi").get(0).stuNum);
    }

    /** Job 46: Query's btn_upload_to_web sends the listed rows; 中教科昊 to its fixed upload host. */
    @Test
    public void zhongJiaoKeHaoFromQuery() throws Exception {
        server.stop();
        // The default server is replaced by one that also listens on the fixed 中教科昊 upload port;
        // only 1001 is put on this new roster.
        server = startWithUploadHost();
        server.addStudent("1001", "张一", "男");
        usePlatform("中教科昊");
        AppTestSupport.openQuery().findViewById(R.id.btn_upload_to_web).performClick();
        // With no rows saved yet, the empty-list toast is checked without waiting.
        assertEquals("没有数据,无需上传", latestToast());

        saved("1001", "男", "03:25:120");
        saved("9999", "女", "04:01:500");
        AppTestSupport.openQuery().findViewById(R.id.btn_upload_to_web).performClick();
        waitFor(() -> latestToast() != null && latestToast().startsWith("上传失败"));
        assertEquals("上传失败:成功1条,失败1条:9999(学生不存在)", latestToast());
        // The score goes in seconds: 03:25:120 becomes 205.0 (3×60+25).
        assertEquals("205.0", server.uploads("zjkh").get(0).score);
    }

    private static PlatformServer startWithUploadHost() throws Exception {
        // Same retry as SocketUploadTest: up to 51 attempts, 200 ms apart, while another run holds
        // the fixed port.
        for (int i = 0; ; i++) {
            try {
                return new PlatformServer(0, PlatformServer.ZJKH_UPLOAD_PORT).start();
            } catch (java.net.BindException e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /** 台州联通 logs in for a token, then posts one record at a time. */
    @Test
    public void taiZhouUnicomPostsEachRecord() throws Exception {
        usePlatform("台州联通");
        saved("1001", "男", "03:25:120");
        saved("9999", "女", "04:01:500");
        assertEquals("上传成功:1,失败:1", uploadFromSetting("上传"));
        assertEquals("/vision/login", server.requests("tz").get(0).path);
        // Three requests: the login, then one per record.
        assertEquals(3, server.requests("tz").size());
        // Here 03:25:120 arrives as 3.25.
        assertEquals(3.25, server.uploads("tz").get(0).seconds, 0.001);
    }

    /**
     * Every callback's message, in order: the progress lines, then the outcome; onFailed's is
     * marked "failed:", and onSuccessAndFailure's is followed by its failed set.
     */
    private static AbstractUploader.UploadCallBack record(List<String> shown) {
        return new AbstractUploader.UploadCallBack() {
            @Override
            public void onSuccess(String msg) {
                shown.add(msg);
            }

            @Override
            public void onFailed(String msg) {
                shown.add("failed:" + msg);
            }

            @Override
            public void onProcess(String msg) {
                shown.add(msg);
            }

            @Override
            public void onSuccessAndFailure(String msg, java.util.Set<String> failedSet) {
                shown.add(msg);
                // For example, a refused 9999 adds the line [9999] after the outcome message.
                shown.add(failedSet.toString());
            }
        };
    }

    /** A refused record's progress line carries the platform's reason; the upload fails naming it. */
    @Test
    public void taiZhouUnicomShowsTheRefusalReason() throws Exception {
        usePlatform("台州联通");
        List<String> shown = new ArrayList<>();
        // Calls the uploader directly, bypassing Setting and its dialog; the only row is 9999,
        // which is refused.
        new TaiZhouUnicomUploader().saveWeb(Arrays.asList(saved("9999", "女", "04:01:500")), record(shown));
        waitFor(() -> shown.contains("failed:上传失败"));
        assertTrue(shown.toString(), shown.contains("正在上传数据,共1条,上传失败:学生不存在"));
        assertTrue(shown.toString(), shown.contains("[9999]"));
    }

    /** 武汉乐跑 with every page refused: the paged upload fails. */
    @Test
    public void lePaoFailsWhenEveryPageIsRefused() throws Exception {
        usePlatform("武汉乐跑");
        List<Student> rows = new ArrayList<>();
        // This builds 51 rows numbered 9000..9050, none of them on the roster, so every page is
        // refused.
        for (int i = 0; i <= 50; i++) {
            rows.add(saved(String.valueOf(9000 + i), "男", "03:25:120"));
        }
        List<String> shown = new ArrayList<>();
        new LePaoUploader().saveWeb(rows, record(shown));
        waitFor(() -> shown.contains("failed:上传失败"));
    }

    @Test
    public void jianKangKuaiCheCountsThePlatformsFlags() throws Exception {
        usePlatform("健康快车");
        saved("1001", "男", "03:25:120");
        saved("9999", "女", "04:01:500");
        assertEquals("上传成功:1,失败:1", uploadFromSetting("上传"));
        // ExamEvent is expected to be E001, as for 中考 in UploadScorePresenterTest.
        assertEquals("E001", server.uploads("jkkc").get(0).record.getAsJsonObject().get("ExamEvent").getAsString());
        assertEquals("9999", server.rejected("jkkc").get(0).stuNum);
    }

    /** The demo channel signs with the SignCode kept in the preferences. */
    @Test
    public void jianKangKuaiCheDemoSendsTheChannelBody() throws Exception {
        usePlatform("健康快车演示");
        // The SignCode preference is put before the upload, and the first request's JSON body must
        // carry it as partnerDeviceId.
        SPUtils.getInstance().put("SignCode", "PARTNER-7");
        saved("1001", "男", "03:25:120");
        saved("1002", "女", "04:01:500");
        assertEquals("上传成功", uploadFromSetting("上传"));
        assertEquals(2, server.uploads("jkkcdemo").size());
        assertEquals("PARTNER-7", server.requests("jkkcdemo").get(0).json.getAsJsonObject().get("partnerDeviceId").getAsString());
    }

    /** 怡动数字体育 fetches its exam list first, then posts the DES-encrypted scores. */
    @Test
    public void yiDongDigitalEncryptsTheScores() throws Exception {
        usePlatform("怡动数字体育");
        saved("1001", "男", "03:25:120");
        saved("9999", "女", "04:01:500");
        assertEquals("上传失败:成功1条,失败1条:9999(学生不存在)", uploadFromSetting("上传失败"));
        // 03:25:120 arrives as 205.12 s: 3×60+25, plus 120 ms as .12.
        assertEquals(205.12, server.uploads("ydd").get(0).seconds, 0.001);
    }

    /** No network, no URL, the platform down, and 领康 which has no uploader and says nothing. */
    @Test
    public void messagesWhenUploadCannotRun() throws Exception {
        saved("1001", "男", "03:25:120");
        Machine.getInstance().setUrl("http://127.0.0.1:" + server.getPort() + "/none");
        // After freshApp no platform is set, and the URL leads nowhere; only the row-count toast
        // shows. Idling the main looper lets any pending toast run before the toast is checked
        // again.
        uploadFromSetting("已查询到数据1条");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("已查询到数据1条", latestToast());

        Machine.getInstance().setPlatform("上海金教");
        Machine.getInstance().setUrl("http://127.0.0.1:" + server.getPort() + "/none");
        assertEquals("该平台未开发,无法上传", uploadFromSetting("该平台"));

        usePlatform("乐望");
        server.stop();
        // The server is stopped, so 乐望 reports a network error; the test only requires the toast
        // to be non-empty.
        assertTrue(uploadFromSetting("网络错误,上传失败").length() > 0);
        String down = Machine.getInstance().url;
        Machine.getInstance().setPlatform("台州联通");
        Machine.getInstance().setUrl(down);
        // 台州联通 against the same dead address fails at its token step and must close its dialog.
        uploadFromSetting("获取Token异常");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Machine.getInstance().setUrl("");
        // With no URL, Setting refuses before any upload starts.
        assertEquals("请配置服务器地址", uploadFromSetting("请"));
        // Query does not check the URL: the upload gives up and its loading dialog closes.
        AppTestSupport.openQuery().findViewById(R.id.btn_upload_to_web).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network, Setting asks for a connection and opens the system settings
        // screen, which is checked through the next started activity's action.
        assertEquals("请连接网络", uploadFromSetting("请连接"));
        assertEquals("android.settings.SETTINGS",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }
}
