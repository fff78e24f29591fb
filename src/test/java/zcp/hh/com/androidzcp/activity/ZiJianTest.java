/*
 * Robolectric tests of the ZiJian screen, which pairs vest numbers with card numbers. The helpers
 * seed Machine's vest-to-card map, build the activity, read the list adapter's rows as "vest=card"
 * text, and drive the edit dialog. Cards reach the list either as base-station tag frames written
 * to a socket or as SmartCard.Card events posted on EventBus, and only while the tbtn_zijian
 * toggle is on. Edits, deletions, duplicate checks and saving are then checked against the rows
 * and against the map stored on Machine.
 */
package zcp.hh.com.androidzcp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.List;
import java.util.TreeMap;

import org.simple.eventbus.EventBus;

import uk.co.ribot.easyadapter.EasyAdapter;
import zcp.hh.com.androidzcp.AppTestSupport;
import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.entity.ZijianItem;
import zcp.hh.com.androidzcp.woqi.SmartCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zcp.hh.com.androidzcp.AppTestSupport.latestToast;
import static zcp.hh.com.androidzcp.AppTestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class ZiJianTest {
    /**
     * Set only by tests that build ZiJian; tearDown shuts down whichever controllers and socket a
     * test created.
     */
    private ActivityController<ZiJian> controller;
    private ActivityController<MainActivity> main;
    private ZiJian zijian;
    private Socket baseStation;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
    }

    @After
    public void tearDown() throws IOException {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
        if (baseStation != null) {
            baseStation.close();
        }
    }

    /**
     * Takes alternating vest and card strings, such as "1","00000257","2","00000770"; an odd count
     * throws on the missing card. The TreeMap orders the pairs by vest string before they reach
     * Machine.
     */
    private void start(String... vestCardPairs) throws InterruptedException {
        TreeMap<String, String> map = new TreeMap<>();
        for (int i = 0; i < vestCardPairs.length; i += 2) {
            map.put(vestCardPairs[i], vestCardPairs[i + 1]);
        }
        Machine.getInstance().setBianHaoAndCardMap(map);
        controller = Robolectric.buildActivity(ZiJian.class).setup();
        zijian = controller.get();
        // Rows are filled asynchronously, so the helper waits until there is one row per pair
        // before any test touches the list.
        waitFor(() -> rows().size() == vestCardPairs.length / 2);
    }

    @SuppressWarnings("unchecked")
    private List<ZijianItem> rows() {
        ListView list = (ListView) zijian.findViewById(R.id.listview);
        // Reads the adapter's own items rather than the visible child views, so rows that are off
        // screen are included.
        return ((EasyAdapter<ZijianItem>) list.getAdapter()).getItems();
    }

    private String shown() {
        StringBuilder sb = new StringBuilder();
        for (ZijianItem item : rows()) {
            sb.append(item.bianhao).append('=').append(item.card).append(' ');
        }
        // Produces text such as "1=00000257 2=00000770"; trim drops the trailing space.
        return sb.toString().trim();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps row i and answers the edit dialog with this vest and card. */
    private Dialog edit(int row, String vest, String card) {
        ListView list = (ListView) zijian.findViewById(R.id.listview);
        list.performItemClick(null, row, 0);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_vest_num)).setText(vest);
        ((EditText) dialog.findViewById(R.id.et_card_num)).setText(card);
        dialog.findViewById(R.id.btn_confirm).performClick();
        idle();
        return dialog;
    }

    /** A base station frame (A5 09, length, type 04, node, data, CRC-XModem) for one tag read. */
    private static byte[] tagFrame(int tag, boolean lowBattery) {
        // Bytes 4 and 6 stay zero. The tag goes big-endian into bytes 7 and 8, so tag 0x0302 shows
        // up as card 00000770, its decimal value padded to eight digits. Bit 0x80 of byte 9 marks
        // a low battery.
        byte[] f = new byte[22];
        f[0] = (byte) 0xA5;
        f[1] = 0x09;
        f[2] = 19;
        f[3] = 0x04;
        f[5] = 1;
        f[7] = (byte) (tag >> 8);
        f[8] = (byte) tag;
        f[9] = (byte) (lowBattery ? 0x80 : 0);
        // A CRC-16 with polynomial 0x1021 and an initial value of 0, fed most significant bit
        // first over bytes 3 to 19, so the header bytes A5 09 and the length are left out.
        int crc = 0;
        for (int i = 3; i < 20; i++) {
            for (int bit = 7; bit >= 0; bit--) {
                boolean c15 = (crc & 0x8000) != 0;
                crc = (crc << 1) & 0xffff;
                if (c15 ^ ((f[i] >> bit & 1) == 1)) {
                    crc ^= 0x1021;
                }
            }
        }
        // The CRC is stored high byte first in the last two bytes.
        f[20] = (byte) (crc >> 8);
        f[21] = (byte) crc;
        return f;
    }

    private void send(byte[]... frames) throws IOException {
        // All frames go out in one flush, so the screen may receive several frames in a single
        // read.
        OutputStream out = baseStation.getOutputStream();
        for (byte[] f : frames) {
            out.write(f);
        }
        out.flush();
    }

    @Test
    public void tagFramesFromTheBaseStationAddNewCardsSortedAndNumbered() throws Exception {
        Machine.getInstance().setBianHaoAndCardMap(new TreeMap<String, String>());
        // The path through MainActivity's button also checks that it starts ZiJian; the captured
        // intent is then used to build ZiJian.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.btn_zijian).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ZiJian.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(ZiJian.class, intent).setup();
        zijian = controller.get();

        baseStation = AppTestSupport.connectBaseStation();
        // With the toggle off a tag is not added.
        send(tagFrame(0x0302, false));
        // isWoQi turning true shows that the first frame has been received, so the zero-row check
        // that follows is not just racing the socket.
        waitFor(() -> Machine.getInstance().isWoQi);
        assertEquals(0, rows().size());

        zijian.findViewById(R.id.tbtn_zijian).performClick();
        // Tag 0x0302 is sent twice but gives only one row. The rows are sorted by card (257, 512,
        // 770) and numbered 1 to 3, so the low-battery tag 0x0101 ends up as row 0.
        send(tagFrame(0x0302, false), tagFrame(0x0101, true), tagFrame(0x0302, false), tagFrame(0x0200, false));
        waitFor(() -> rows().size() == 3);
        assertEquals("1=00000257 2=00000512 3=00000770", shown());
        assertEquals("电量低", rows().get(0).dianliang);
        assertEquals("正常", rows().get(2).dianliang);
    }

    @Test
    public void rowTapEditsVestAndCardLongPressDeletes() throws Exception {
        start("1", "00000257", "2", "00000770");
        // Vest 0 is refused and the dialog stays open, so the same dialog is reused for the next
        // attempts.
        Dialog dialog = edit(0, "0", "00000257");
        assertEquals("背心号不能为0", latestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_vest_num)).setText("a1");
        dialog.findViewById(R.id.btn_confirm).performClick();
        idle();
        assertEquals("参数只能是数字", latestToast());
        ((EditText) dialog.findViewById(R.id.et_vest_num)).setText("5");
        ((EditText) dialog.findViewById(R.id.et_card_num)).setText("00000999");
        dialog.findViewById(R.id.btn_confirm).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // The edited row keeps its place; editing replaces row 0 without sorting or renumbering
        // the list.
        assertEquals("5=00000999 2=00000770", shown());

        ListView list = (ListView) zijian.findViewById(R.id.listview);
        // Calls the long-click listener directly for position 1, which opens a confirm dialog; the
        // row goes only when that dialog is confirmed.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        idle();
        assertEquals("5=00000999", shown());
        // The deleted card can be read in again.
        zijian.findViewById(R.id.tbtn_zijian).performClick();
        EventBus.getDefault().post(new SmartCard.Card("00000770"));
        idle();
        // Adding a card rebuilds the numbering: the rows are re-sorted by card and numbered from
        // 1, so the vest 5 set earlier becomes vest 2.
        assertEquals("1=00000770 2=00000999", shown());
    }

    @Test
    public void saveStoresTheVestToCardMapThatARestartReadsBack() throws Exception {
        start("1", "00000257", "2", "00000770");
        edit(0, "7", "00000257");
        zijian.findViewById(R.id.btn_sure).performClick();
        waitFor(() -> zijian.isFinishing());
        // Saving replaces Machine's map with the edited pairs; the toString order comes from
        // sorting the vest strings.
        assertEquals("{2=00000770, 7=00000257}", Machine.getInstance().bianHaoAndCardMap.toString());

        // A restart reads Machine again from the preferences.
        Field instance = Machine.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the private static instance forces the next getInstance to build Machine anew
        // from the stored preferences.
        instance.set(null, null);
        assertEquals("{2=00000770, 7=00000257}", Machine.getInstance().bianHaoAndCardMap.toString());
    }

    @Test
    public void duplicateVestsOrCardsAreHighlightedAndRefused() throws Exception {
        start("1", "00000257", "2", "00000770");
        ListView list = (ListView) zijian.findViewById(R.id.listview);
        // Setting row 1 to vest 1 duplicates row 0's vest; the duplicate is marked with a red
        // background on the vest cell of row 1.
        edit(1, "1", "00000770");
        idle();
        assertEquals(Color.RED, ((ColorDrawable) list.getChildAt(1).findViewById(R.id.tv_bianhao).getBackground()).getColor());
        zijian.findViewById(R.id.btn_sure).performClick();
        waitFor(() -> "背心号不能重复，保存失败".equals(latestToast()));
        assertEquals("{1=00000257, 2=00000770}", Machine.getInstance().bianHaoAndCardMap.toString());
        // A refused save leaves the stored map unchanged, keeps the screen open and keeps the save
        // button visible.
        assertFalse(zijian.isFinishing());
        assertEquals(View.VISIBLE, zijian.findViewById(R.id.btn_sure).getVisibility());

        // Row 1 now has card 00000257, the same as row 0; the duplicate card is marked in yellow
        // on row 0.
        edit(1, "2", "00000257");
        idle();
        assertEquals(Color.YELLOW, ((ColorDrawable) list.getChildAt(0).findViewById(R.id.tv_xuehao).getBackground()).getColor());
        zijian.findViewById(R.id.btn_sure).performClick();
        waitFor(() -> "卡号不能重复，保存失败".equals(latestToast()));
        assertFalse(zijian.isFinishing());
        assertEquals("{1=00000257, 2=00000770}", Machine.getInstance().bianHaoAndCardMap.toString());
        // After a refused save, cards are read in again.
        zijian.findViewById(R.id.tbtn_zijian).performClick();
        EventBus.getDefault().post(new SmartCard.Card("00000999"));
        idle();
        assertEquals(3, rows().size());
    }
}
