/*
 * Checks the TCP upload to the PC software. A PcServer is bound on the port the app uses and given
 * roster students 1001 and 1002. Each test triggers a send from Setting, Query or a saved timing
 * run, then polls pc.results() and the latest toast. Rows come from UploadTest.saved, so they
 * carry the machine's proName and isUpload N.
 */
package zcp.hh.com.androidzcp.uploader;

import android.Manifest;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.TreeMap;

import server.PcServer;
import zcp.hh.com.androidzcp.AppTestSupport;
import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.activity.Setting;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.util.DbUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zcp.hh.com.androidzcp.AppTestSupport.latestToast;
import static zcp.hh.com.androidzcp.AppTestSupport.waitFor;

/** Jobs 37, 46 and 26: results go to the PC software (its stand-in) over TCP 54321. */
@RunWith(RobolectricTestRunner.class)
public class SocketUploadTest {
    private PcServer pc;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
        // The loop runs until pc is set: up to 51 bind attempts with 200 ms sleeps between them,
        // about 10 s in all. The 51st BindException is rethrown, and any other exception fails
        // setup at once.
        for (int i = 0; pc == null; i++) {
            // The port is fixed by the app; wait while another run still holds it.
            try {
                pc = new PcServer(PcServer.PORT, -1).start();
            } catch (java.net.BindException e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        pc.addStudent("1001", "张一", "男");
        pc.addStudent("1002", "李二", "女");
    }

    @After
    public void tearDown() {
        pc.stop();
    }

    /** Job 37: Setting's btn_upload_to_socket; without an address, and with the PC software down. */
    @Test
    public void settingSendsResultsToPc() throws Exception {
        UploadTest.saved("1001", "男", "03:25:120");
        UploadTest.saved("1002", "女", "04:01:500");
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        setting.findViewById(R.id.btn_upload_to_socket).performClick();
        // With no socket address the toast is checked straight after the click, without waiting,
        // so it must be shown synchronously.
        assertEquals("请配置Socket地址", latestToast());

        Machine.getInstance().setSocketServer("127.0.0.1");
        setting.findViewById(R.id.btn_upload_to_socket).performClick();
        // Waits for both the toast and the second record, so the checks below see both results.
        waitFor(() -> "上传成功".equals(latestToast()) && pc.results().size() == 2);
        JsonObject girl = pc.results().get(1).record.getAsJsonObject();
        assertEquals("102", girl.get("projectCode").getAsString());
        // The second result is 1002's: 04:01:500 is sent as 04.01, minutes and seconds with the
        // milliseconds dropped.
        assertEquals("04.01", girl.get("result").getAsString());
        assertEquals("1002", girl.get("studentNum").getAsString());

        pc.stop();
        // With the PC server stopped the send cannot connect; the toast must start with 发送异常 and
        // contain the connect exception text.
        setting.findViewById(R.id.btn_upload_to_socket).performClick();
        waitFor(() -> latestToast().startsWith("发送异常"));
        assertTrue(latestToast(), latestToast().contains("Socket Connect Exception"));
    }

    /** Job 46: Query's btn_upload_to_socket sends the listed rows. */
    @Test
    public void querySendsListedRowsToPc() throws Exception {
        UploadTest.saved("1001", "男", "03:25:120");
        Machine.getInstance().setSocketServer("127.0.0.1");
        AppTestSupport.openQuery().findViewById(R.id.btn_upload_to_socket).performClick();
        waitFor(() -> "上传成功".equals(latestToast()) && pc.results().size() == 1);
        // 1001's row gives projectCode 101, where the girl in the Setting test gave 102.
        assertEquals("101", pc.results().get(0).record.getAsJsonObject().get("projectCode").getAsString());
    }

    /** Job 26: saving a timing run with a PC address set sends the group to the PC software. */
    @Test
    public void savedRunGoesToPc() throws Exception {
        Machine.getInstance().setSocketServer("127.0.0.1");
        AppTestSupport.saveTimingRun();
        waitFor(() -> pc.results().size() == 2);
        assertEquals("1001", pc.results().get(0).stuNum);
        // Only a positive time is required, because the run's values are set by AppTestSupport.
        assertTrue(pc.results().get(0).seconds > 0);
    }
}
