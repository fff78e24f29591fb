/*
 * Robolectric tests of the Welcome launch screen. Each case resets app state, may grant storage
 * permissions and set the first-run flag on the Machine singleton, then builds the activity and
 * checks where it leads. On a first run the screen probes the devices plugged into SerialPort,
 * logs each one it finds, stores its port on Machine, and then asks whether to check the starter
 * gun. On a later run it opens MainActivity, and without permissions it finishes with a toast.
 */
package zcp.hh.com.androidzcp.activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.serial.SerialPort;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.R;

import static org.junit.Assert.assertEquals;
import static zcp.hh.com.androidzcp.AppTestSupport.latestToast;
import static zcp.hh.com.androidzcp.AppTestSupport.resetApp;
import static zcp.hh.com.androidzcp.AppTestSupport.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    /**
     * Every test starts from reset app state, so the first-run flag, device ports and toasts from
     * one case cannot leak into the next.
     */
    @Before
    public void setUp() throws Exception {
        resetApp();
    }

    /**
     * Grants the two storage permissions on the shadow application; a test that skips this takes
     * the denied path shown in deniedPermissionClosesWelcome.
     */
    private static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void startsMainActivityAfterPermissions() {
        grantStorage();
        Machine.getInstance().setFirstRun(false);
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        // Advances the main looper by 600 ms of simulated time so that work Welcome posts with a
        // delay runs before the started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Welcome must also finish itself, so Back from MainActivity does not return to it.
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void deniedPermissionClosesWelcome() {
        // No permissions are granted here, so setup alone leads to the denial toast and finish.
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        assertEquals("permission deny", latestToast());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void firstRunFindsDevicesAndGun() throws Exception {
        grantStorage();
        // This model has fixed serial ports, so the stand-in devices sit at known paths.
        ShadowBuild.setModel("rk3566_r");
        // Each device answers only the probe it expects and returns null for anything else, so a
        // probe sent to the wrong port finds nothing; the replies are asserted only through the
        // port names that end up in the log.
        SerialPort.plug("/dev/ttyS3", new SerialPort.Device() {
            @Override
            protected byte[] answer(byte[] data) {
                return (data[0] & 0xff) == 0xC0 ? new byte[]{(byte) 0xC0, 0, 1} : null;
            }
        });
        SerialPort.plug("/dev/ttyS5", new SerialPort.Device() {
            @Override
            protected byte[] answer(byte[] data) {
                return (data[0] & 0xff) == 0xAA ? new byte[]{-86, -86, -86, -106, 105, 0, 4, 0, 0, -112, 0} : null;
            }
        });
        SerialPort.plug("/dev/ttyS6", new SerialPort.Device() {
            @Override
            protected byte[] answer(byte[] data) {
                return Arrays.equals(data, new byte[]{0x10, 0x04, 0x01}) ? new byte[]{0x12} : null;
            }
        });
        // The gun answers no probe; it only sends data after the gun check is confirmed.
        SerialPort.Device gun = new SerialPort.Device();
        SerialPort.plug("/dev/ttyS7", gun);
        Machine.getInstance().setFirstRun(true);

        ActivityController<Welcome> controller = Robolectric.buildActivity(Welcome.class).setup();
        final Welcome welcome = controller.get();
        // On a first run the auto-check panel is visible while the ports are probed.
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.rl_auto_check).getVisibility());
        // Polls until the gun-check question is showing, which happens only after the port probing
        // has finished.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        String log = ((TextView) welcome.findViewById(R.id.tv_result)).getText().toString();
        assertTrue(log, log.contains("找到RFID模块,串口:/dev/ttyS3"));
        assertTrue(log, log.contains("找到内置身份证读卡器,串口:/dev/ttyS5"));
        assertTrue(log, log.contains("找到打印机,串口:/dev/ttyS6"));
        // Besides the log text, each found port must be stored on Machine.
        assertEquals("/dev/ttyS3", Machine.getInstance().rfidSerial);
        assertEquals("/dev/ttyS5", Machine.getInstance().insideIdSerial);
        assertEquals("/dev/ttyS6", Machine.getInstance().printSerial);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否检测发令枪", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // Confirming the dialog starts the gun check; idling runs the click's posted work, and the
        // real-time sleep gives that check time to begin before the gun sends.
        dialog.findViewById(R.id.button_confirm).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(300);
        gun.send("RunStart".getBytes());
        // The gun is recognised only after it sends the bytes "RunStart", and its port is then
        // stored on Machine.
        waitFor(() -> "/dev/ttyS7".equals(Machine.getInstance().gunSerial));
        // Either opening the next activity or finishing counts as leaving the screen here.
        waitFor(() -> shadowOf(welcome).getNextStartedActivity() != null || welcome.isFinishing());
        assertEquals("找到发令枪,串口:/dev/ttyS7", latestToast());
    }

    @Test
    public void cancellingGunCheckOpensMainActivity() throws Exception {
        grantStorage();
        ShadowBuild.setModel("rk3566_r");
        Machine.getInstance().setFirstRun(true);
        // No devices are plugged in this case, so every probe fails and the log reports that no
        // RFID module was found.
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        String log = ((TextView) welcome.findViewById(R.id.tv_result)).getText().toString();
        assertTrue(log, log.contains("未找到RFID模块"));
        // Cancelling the gun question skips the gun check and opens MainActivity at once, with no
        // looper idle needed first.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void startCommandMountsTheSdCardWhereTheBackupFolderIsMade() throws Exception {
        // Running the start command directly must leave the backup folder as a directory on
        // external storage, so the storage is usable when the command returns.
        new zcp.hh.com.androidzcp.StartApp.Host().run();
        assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "数据备份").isDirectory());
    }
}
