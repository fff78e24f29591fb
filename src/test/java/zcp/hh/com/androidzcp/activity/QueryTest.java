/*
 * Tests the Query screen under Robolectric. Saved Student rows are listed and filtered through a
 * spinner, cleared one at a time or all together, backed up into StudentCOPY and deleted, and
 * exported as Excel files either to a local folder or to a simulated USB flash disk. setUp records
 * the names already in the export folder, so newExports and tearDown handle only the files a test
 * created. The helpers read the title, the list adapter and the latest dialog, and wait on the
 * asynchronous spinner and list updates. UsbDisk shadows UsbDeviceConnection so that libaums finds
 * a mass-storage device backed by an in-memory FAT32 image, which a test can also set to refuse
 * writes.
 */
package zcp.hh.com.androidzcp.activity;

import android.app.Dialog;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileInputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jxl.Sheet;
import jxl.Workbook;
import zcp.hh.com.androidzcp.AppTestSupport;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.util.DbUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zcp.hh.com.androidzcp.AppTestSupport.latestToast;
import static zcp.hh.com.androidzcp.AppTestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class QueryTest {
    /** Where the export writes (the path is fixed in ExportToExcelPresenter). */
    private static final File EXPORT_DIR = new File("/sdcard/测试数据");
    /**
     * Holds the names of the files already in EXPORT_DIR before the test. setUp fills it and
     * newExports reads it, so files left by earlier runs are neither counted nor deleted.
     */
    private final Set<String> exportedBefore = new HashSet<>();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
        // list() returns null while the folder does not exist. The set then stays empty and every
        // later file counts as new.
        String[] old = EXPORT_DIR.list();
        if (old != null) {
            exportedBefore.addAll(Arrays.asList(old));
        }
    }

    @After
    public void tearDown() {
        for (File f : newExports()) {
            f.delete();
        }
    }

    /**
     * Builds an unsaved Student with the six fields these tests filter and export on. Every other
     * field keeps its default.
     */
    static Student student(String stuNum, String name, String sex, String result, String time, String upload) {
        Student s = new Student();
        s.setStuNum(stuNum);
        s.setName(name);
        s.setSex(sex);
        s.setResult(result);
        s.setTime(time);
        s.setIsUpload(upload);
        return s;
    }

    private static String title(Query query) {
        return ((TextView) query.findViewById(R.id.tv_query_title)).getText().toString();
    }

    /**
     * Returns the student numbers in adapter order, so an assertion on the result checks both
     * which rows are shown and their order.
     */
    private static List<String> listed(Query query) {
        Adapter adapter = ((ListView) query.findViewById(R.id.listview)).getAdapter();
        List<String> nums = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            nums.add(((Student) adapter.getItem(i)).getStuNum());
        }
        return nums;
    }

    private static void select(final Query query, String item) throws Exception {
        final Spinner spinner = (Spinner) query.findViewById(R.id.sp_select_date);
        // The spinner's items can arrive after the screen opens, so this waits for the item to
        // exist before looking up its index.
        waitFor(() -> indexOf(spinner, item) >= 0);
        ListView listview = (ListView) query.findViewById(R.id.listview);
        // The current adapter is kept so that the wait below ends only once the list holds a
        // different adapter object. The caller then reads the filtered rows, not the old ones.
        final Adapter before = listview.getAdapter();
        spinner.setSelection(indexOf(spinner, item));
        waitFor(() -> listview.getAdapter() != before);
    }

    /**
     * Compares the text with each spinner item using equals and returns -1 when none matches. A
     * non-String item never matches.
     */
    private static int indexOf(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Presses btn_sure on the most recently shown dialog, so it must come right after the action
     * that opened the confirmation.
     */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_sure).performClick();
    }

    private static Student find(String stuNum) throws Exception {
        // Reads the row straight from the database by its id, the student number. This shows the
        // stored value, not what the list displays.
        return DbUtil.db.findById(Student.class, stuNum);
    }

    /**
     * Returns the files in EXPORT_DIR whose names were not recorded in setUp. If listFiles returns
     * null because the folder is missing, the result is an empty list.
     */
    private List<File> newExports() {
        List<File> files = new ArrayList<>();
        File[] all = EXPORT_DIR.listFiles();
        if (all != null) {
            for (File f : all) {
                if (!exportedBefore.contains(f.getName())) {
                    files.add(f);
                }
            }
        }
        return files;
    }

    private static void pick(String item) {
        Dialog pop = ShadowDialog.getLatestDialog();
        ListView lv = (ListView) pop.findViewById(R.id.listview);
        for (int i = 0; i < lv.getCount(); i++) {
            if (item.equals(lv.getItemAtPosition(i))) {
                // Clicks with a real row view from the adapter and the adapter's item id, so the
                // listener receives the same arguments a tap would give.
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getItemIdAtPosition(i));
                return;
            }
        }
        // If no row text equals the label, the test fails here with that label in the message.
        throw new AssertionError("no item " + item);
    }

    @Test
    public void listsSavedResultsFilteredByDateAndUploadState() throws Exception {
        // 101 is uploaded, 102 is not, 103 holds a cleared score (00:00.00) and 104 an empty one.
        // The list is expected to show only 101 and 102, with 101 first even though 102 was saved
        // first.
        DbUtil.db.save(student("102", "李四", "女", "03:20.00", "2026-05-02 10:30:00", "N"));
        DbUtil.db.save(student("101", "张三", "男", "03:10.00", "2026-05-01 09:12:00", "Y"));
        DbUtil.db.save(student("103", "王五", "男", "00:00.00", "2026-04-30 08:00:00", "N"));
        DbUtil.db.save(student("104", "赵六", "男", "", "2026-04-29 08:00:00", "N"));

        Query query = AppTestSupport.openQuery();
        assertEquals(Arrays.asList("101", "102"), listed(query));
        assertEquals("查询结果:2条", title(query));
        ListView listview = (ListView) query.findViewById(R.id.listview);
        View row = listview.getAdapter().getView(0, null, listview);
        assertEquals("张三", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("03:10.00", ((TextView) row.findViewById(R.id.tv_result)).getText().toString());

        // Only scored rows give a date; the two upload labels sort after the dates.
        Spinner spinner = (Spinner) query.findViewById(R.id.sp_select_date);
        // The spinner fills later than the list. Its five entries are a blank first item, the two
        // dates and the two upload labels.
        waitFor(() -> spinner.getCount() == 5);
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i));
        }
        assertEquals(Arrays.asList("", "2026-05-01", "2026-05-02", "已上传", "未上传"), items);

        // 2026-05-01 matches the date part of 101's time only, so a single row remains and the
        // title count drops to 1.
        select(query, "2026-05-01");
        assertEquals(Arrays.asList("101"), listed(query));
        assertEquals("查询结果:1条", title(query));

        // The upload filter leaves out cleared and empty scores.
        select(query, "未上传");
        assertEquals(Arrays.asList("102"), listed(query));
        assertEquals("查询结果:1条", title(query));

        select(query, "已上传");
        assertEquals(Arrays.asList("101"), listed(query));
    }

    @Test
    public void clearsOneResultAllResultsThenBacksUpAndEmptiesTheTable() throws Exception {
        DbUtil.db.save(student("101", "张三", "男", "03:10.00", "2026-05-01 09:12:00", "N"));
        DbUtil.db.save(student("102", "李四", "女", "03:20.00", "2026-05-02 10:30:00", "N"));
        DbUtil.db.save(student("103", "王五", "男", "03:30.00", "2026-05-02 10:40:00", "N"));
        final Query query = AppTestSupport.openQuery();
        final ListView listview = (ListView) query.findViewById(R.id.listview);

        // Row 1 of the list 101, 102, 103 is 102. After confirmation its result is reset to
        // 00:00.00 rather than deleted: find still returns it, and the list drops it because
        // cleared scores are not shown.
        listview.performItemClick(null, 1, 1);
        confirm();
        waitFor(() -> "查询结果:2条".equals(title(query)));
        assertEquals(Arrays.asList("101", "103"), listed(query));
        assertEquals("00:00.00", find("102").getResult());
        assertEquals("03:10.00", find("101").getResult());

        // btn_res clears every remaining listed result the same way, so the title reaches 0 rows
        // while the rows stay in the table.
        query.findViewById(R.id.btn_res).performClick();
        confirm();
        waitFor(() -> "查询结果:0条".equals(title(query)));
        assertEquals("00:00.00", find("101").getResult());
        assertEquals("00:00.00", find("103").getResult());

        // 104 is saved behind the screen's back and never listed. It still shows up in StudentCOPY
        // with its 04:00.00, so btn_del copies the whole table before emptying it. The title then
        // returns to the bare 查询.
        DbUtil.db.save(student("104", "赵六", "男", "04:00.00", "2026-05-03 10:40:00", "N"));
        query.findViewById(R.id.btn_del).performClick();
        confirm();
        waitFor(() -> "查询".equals(title(query)));
        assertEquals(0, DbUtil.db.selector(Student.class).count());
        // Reads the backup with raw SQL ordered by student number and joins each row as "number
        // result" for a single list comparison.
        Cursor cursor = DbUtil.db.execQuery("select stuNum, result from StudentCOPY order by stuNum");
        List<String> copy = new ArrayList<>();
        while (cursor.moveToNext()) {
            copy.add(cursor.getString(0) + " " + cursor.getString(1));
        }
        cursor.close();
        assertEquals(Arrays.asList("101 00:00.00", "102 00:00.00", "103 00:00.00", "104 04:00.00"), copy);
    }

    @Test
    public void exportsArmyTemplateToLocalFile() throws Exception {
        // 李四 has 2 lap times out of 3 laps. The export pads the missing third lap with 00:00.00
        // and reports 3 - 2 = 1 lap remaining, while 张三's three times give 0. The group value
        // fills the 年龄 column.
        Student a = student("2", "李四", "女", "05:10.00", "2026-05-01 09:12:00", "N");
        a.setGroup("19");
        a.setProName("3000米");
        a.setQuanshu(3);
        a.setEveryTime("01:40.00,03:25.00");
        DbUtil.db.save(a);
        Student b = student("1", "张三", "男", "04:50.00", "2026-05-01 09:12:00", "N");
        b.setGroup("20");
        b.setProName("3000米");
        b.setQuanshu(3);
        b.setEveryTime("01:30.00,03:10.00,04:50.00");
        DbUtil.db.save(b);
        Query query = AppTestSupport.openQuery();

        query.findViewById(R.id.btn_export).performClick();
        pick("部队模板");
        waitFor(() -> "导出成功".equals(latestToast()));

        List<File> files = newExports();
        assertEquals(1, files.size());
        // The name is 中长跑 followed by a 4-digit, 2-digit, 2-digit date, an underscore and six
        // digits, ending in .xls.
        assertEquals(true, files.get(0).getName().matches("中长跑\\d{4}_\\d{2}_\\d{2}_\\d{6}\\.xls"));
        Workbook book = Workbook.getWorkbook(files.get(0));
        Sheet sheet = book.getSheet("Sheet1");
        assertEquals(Arrays.asList("姓名", "性别", "年龄", "编号", "项目名称", "第1圈", "第2圈", "第3圈", "剩余圈数", "总用时"),
                row(sheet, 0));
        // 张三 (number 1) comes before 李四 (number 2) although 李四 was saved first.
        assertEquals(Arrays.asList("张三", "男", "20", "1", "3000米", "01:30.00", "03:10.00", "04:50.00", "0", "04:50.00"),
                row(sheet, 1));
        assertEquals(Arrays.asList("李四", "女", "19", "2", "3000米", "01:40.00", "03:25.00", "00:00.00", "1", "05:10.00"),
                row(sheet, 2));
        // One header row plus the two students.
        assertEquals(3, sheet.getRows());
        book.close();
    }

    @Test
    public void usualTemplateWithoutUdiskSaysSo() throws Exception {
        DbUtil.db.save(student("1", "张三", "男", "04:50.00", "2026-05-01 09:12:00", "N"));
        Query query = AppTestSupport.openQuery();
        query.findViewById(R.id.btn_export).performClick();
        pick("常规模板");
        // Checked without waitFor: the missing U-disk is reported as soon as the template is
        // picked, and nothing is written locally.
        assertEquals("未找到U盘", latestToast());
        assertEquals(0, newExports().size());
    }

    @Test
    @Config(shadows = UsbDisk.class)
    public void exportsUsualTemplateToUdisk() throws Exception {
        // resultScore 85 fills the 得分 column. 张三 has none, so his cell is an empty string. 王五's
        // 00:00.00 is the cleared score that the filter removes.
        Student a = student("2", "李四", "女", "03:20.56", "2026-05-01 09:12:00", "N");
        a.resultScore = "85";
        DbUtil.db.save(a);
        DbUtil.db.save(student("1", "张三", "男", "03:10.00", "2026-05-01 09:12:00", "N"));
        DbUtil.db.save(student("3", "王五", "男", "00:00.00", "2026-05-01 09:12:00", "N"));
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // Registers the disk, with permission granted, before the screen opens.
        UsbDisk.plug(usb);
        Query query = AppTestSupport.openQuery();
        // The export takes what the list shows: this filter leaves out the cleared score.
        select(query, "未上传");

        query.findViewById(R.id.btn_export).performClick();
        pick("常规模板");
        waitFor(() -> "导出成功".equals(latestToast()));

        List<File> files = newExports();
        assertEquals(1, files.size());
        Workbook book = Workbook.getWorkbook(files.get(0));
        Sheet sheet = book.getSheet("student");
        assertEquals(Arrays.asList("学籍号", "项目名称", "测试成绩", "姓名", "性别", "得分"), row(sheet, 0));
        // TIMETYPE is off: the result is cut to minutes.seconds.
        assertEquals(Arrays.asList("1", "中长跑", "03.10", "张三", "男", ""), row(sheet, 1));
        // 03:20.56 becomes 03.20: the colon turns into a dot and the hundredths are dropped.
        assertEquals(Arrays.asList("2", "中长跑", "03.20", "李四", "女", "85"), row(sheet, 2));
        assertEquals(3, sheet.getRows());
        book.close();

        // The same file, copied to the root of the U-disk, read back through libaums.
        UsbMassStorageDevice device = UsbMassStorageDevice.getMassStorageDevices(RuntimeEnvironment.getApplication())[0];
        // init drives the SCSI commands through the shadowed connection. Since image is static, it
        // sees the data the export wrote over an earlier connection.
        device.init();
        // The loop keeps the last root entry whose name equals the local file's. If no entry
        // matches, copy stays null.
        UsbFile copy = null;
        for (UsbFile f : device.getPartitions().get(0).getFileSystem().getRootDirectory().listFiles()) {
            if (f.getName().equals(files.get(0).getName())) {
                copy = f;
            }
        }
        InputStream in = new UsbFileInputStream(copy);
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reading stops at the first call that returns 0 or less.
        for (int n; (n = in.read(buffer)) > 0; ) {
            got.write(buffer, 0, n);
        }
        in.close();
        device.close();
        // The copy on the disk must match the local export byte for byte.
        assertArrayEquals(Files.readAllBytes(files.get(0).toPath()), got.toByteArray());
    }

    /** A U-disk that takes no writes: the export shows the error, not 导出成功. */
    @Test
    @Config(shadows = UsbDisk.class)
    public void usualTemplateOnAFailingUdiskShowsTheError() throws Exception {
        DbUtil.db.save(student("1", "张三", "男", "03:10.00", "2026-05-01 09:12:00", "N"));
        UsbDisk.plug((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE));
        // Set after plug, because plug resets the flag to false.
        UsbDisk.failWrites = true;
        Query query = AppTestSupport.openQuery();
        query.findViewById(R.id.btn_export).performClick();
        pick("常规模板");
        // Waits until the progress toast 数据正在导出 is replaced. The final toast carries the write
        // error text.
        waitFor(() -> !"数据正在导出".equals(latestToast()));
        assertTrue(latestToast(), latestToast().startsWith("Could not write to device"));
    }

    /** A USB device with one configuration holding the interface. */
    static UsbDevice usbDevice(String name, int vendorId, int productId, UsbInterface intf) {
        // A single configuration with id 1 that holds only the given interface.
        UsbConfiguration config = new UsbConfiguration(1, "config", 0, 100);
        config.setInterfaces(new UsbInterface[]{intf});
        return new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, "maker", "product", "1.0",
                new UsbConfiguration[]{config}, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
    }

    /**
     * A USB flash disk for libaums: a mass-storage device whose connection answers the SCSI
     * commands of the bulk-only transport from an in-memory FAT32 image.
     */
    @Implements(UsbDeviceConnection.class)
    public static class UsbDisk {
        /**
         * 512-byte sectors times 4096 sectors gives a 2,097,152-byte image.
         */
        private static final int SECTOR = 512;
        private static final int SECTORS = 4096;
        /**
         * Static, so every connection object serves the same bytes and writes survive into later
         * connections. plug replaces it with a fresh image.
         */
        static byte[] image;
        /** Set to refuse every WRITE(10) command. */
        static boolean failWrites;
        /** What the host reads next: the data phase, then the status; a read ends at a phase's end. */
        private final ArrayDeque<ByteBuffer> in = new ArrayDeque<>();
        /**
         * Non-null between a WRITE(10) command and the end of its data. While it is set, OUT
         * transfers are treated as data, not as commands.
         */
        private ByteArrayOutputStream writing;
        private long writeLba;
        private int writeLength;
        /**
         * The tag of the last command wrapper, echoed back in its status.
         */
        private int tag;

        /** Attaches a freshly formatted disk, with permission granted. */
        static void plug(UsbManager usb) {
            image = format();
            failWrites = false;
            // Interface class 8 (mass storage), subclass 6 (SCSI transparent) and protocol 80
            // (0x50, bulk-only), which is what libaums looks for.
            UsbInterface intf = new UsbInterface(0, 0, "disk", 8, 6, 80);
            // One bulk IN endpoint (0x81, whose direction bit 0x80 bulkTransfer tests) and one
            // bulk OUT endpoint (0x02), each with 512-byte packets.
            intf.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, 2, 512, 0), new UsbEndpoint(0x02, 2, 512, 0)});
            UsbDevice device = usbDevice("/dev/bus/usb/001/002", 0x0781, 0x5567, intf);
            // The true argument grants permission for the device.
            shadowOf(usb).addOrUpdateUsbDevice(device, true);
        }

        /** A FAT32 volume over the whole disk: 1 sector per cluster, one FAT, root in cluster 2. */
        private static byte[] format() {
            // Boot sector fields: 512 bytes per sector at 11, 1 sector per cluster at 13, 32
            // reserved sectors at 14, 1 FAT at 16, media byte at 21, total sectors at 32, 32
            // sectors per FAT at 36, root cluster 2 at 44 and the FSInfo sector 1 at 48.
            ByteBuffer b = ByteBuffer.allocate(SECTOR * SECTORS).order(ByteOrder.LITTLE_ENDIAN);
            b.put(0, (byte) 0xEB).put(1, (byte) 0x58).put(2, (byte) 0x90);
            b.putShort(11, (short) SECTOR).put(13, (byte) 1).putShort(14, (short) 32).put(16, (byte) 1);
            b.put(21, (byte) 0xF8).putInt(32, SECTORS).putInt(36, 32).putInt(44, 2).putShort(48, (short) 1);
            putText(b, 71, "UDISK      ");
            putText(b, 82, "FAT32   ");
            b.put(510, (byte) 0x55).put(511, (byte) 0xAA);
            // FSInfo in sector 1. The data area starts after 32 reserved and 32 FAT sectors, so
            // 4096 - 64 = 4032 clusters exist. The free count is 4031 because cluster 2 holds the
            // root, which is why the next free cluster is 3.
            int info = SECTOR;
            b.putInt(info, 0x41615252).putInt(info + 484, 0x61417272);
            b.putInt(info + 488, SECTORS - 64 - 1).putInt(info + 492, 3).putInt(info + 508, 0xAA550000);
            // The FAT starts at sector 32 (byte 16384). Entries 0 and 1 are reserved, and entry 2
            // ends the root's one-cluster chain. The all-zero root cluster is an empty directory.
            int fat = 32 * SECTOR;
            b.putInt(fat, 0x0FFFFFF8).putInt(fat + 4, 0x0FFFFFFF).putInt(fat + 8, 0x0FFFFFFF);
            return b.array();
        }

        /**
         * Stores each char as one byte, its low 8 bits, so only ASCII text is written as given.
         * The callers pad the label to 11 and the type to 8 characters.
         */
        private static void putText(ByteBuffer b, int at, String text) {
            for (int i = 0; i < text.length(); i++) {
                b.put(at + i, (byte) text.charAt(i));
            }
        }

        /**
         * Claiming, releasing and closing always succeed and keep no state, so the image outlives
         * every connection.
         */
        @Implementation
        protected boolean claimInterface(UsbInterface intf, boolean force) {
            return true;
        }

        @Implementation
        protected boolean releaseInterface(UsbInterface intf) {
            return true;
        }

        @Implementation
        protected void close() {
        }

        /** GET MAX LUN: one unit. */
        @Implementation
        protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
            // Writes 0, the highest LUN index (one unit), into the first byte and reports the
            // whole requested length as transferred.
            if (buffer != null && length > 0) {
                buffer[0] = 0;
            }
            return length;
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // The overload without an offset delegates with offset 0.
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }

        @Implementation
        protected synchronized int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            if (endpoint.getDirection() == 0x80) {
                // IN: takes the head phase and copies at most length bytes. Any rest is pushed
                // back to the front, so no read crosses from data into status. For a 1-sector
                // READ(10) the host gets 512 data bytes, then the 13 status bytes. An empty queue
                // gives 0.
                ByteBuffer phase = in.poll();
                if (phase == null) {
                    return 0;
                }
                int n = Math.min(length, phase.remaining());
                phase.get(buffer, offset, n);
                if (phase.hasRemaining()) {
                    in.push(phase);
                }
                return n;
            }
            // OUT data for a pending write. Once writeLength bytes have arrived, exactly that many
            // go into the image at writeLba*512, and bytes beyond it are dropped. For example, 2
            // sectors at LBA 100 give 1024 bytes copied to offset 51200, then the status is
            // queued.
            if (writing != null) {
                writing.write(buffer, offset, length);
                if (writing.size() >= writeLength) {
                    System.arraycopy(writing.toByteArray(), 0, image, (int) (writeLba * SECTOR), writeLength);
                    writing = null;
                    status();
                }
                return length;
            }
            // Slicing makes the offsets relative to the wrapper. The tag sits at 4, the data
            // length at 8, the direction flag (bit 7) at 12, and the 16-byte command block starts
            // at 15. The command block keeps the default big-endian order that SCSI fields use.
            ByteBuffer cbw = ByteBuffer.wrap(buffer, offset, length).slice().order(ByteOrder.LITTLE_ENDIAN);
            tag = cbw.getInt(4);
            int dataLength = cbw.getInt(8);
            boolean toHost = (cbw.get(12) & 0x80) != 0;
            ByteBuffer cb = ByteBuffer.wrap(buffer, offset + 15, 16).slice();
            // Drops any unread phases of an earlier command, so each command starts with an empty
            // queue.
            in.clear();
            switch (cb.get(0) & 0xff) {
                case 0x25: // READ CAPACITY
                    // Answers with the last LBA, 4095, and the 512-byte block length.
                    offer(ByteBuffer.allocate(8).putInt(0, SECTORS - 1).putInt(4, SECTOR));
                    break;
                case 0x28: // READ(10)
                    // The LBA is in bytes 2 to 5 and the unsigned sector count in bytes 7 and 8.
                    // The answer wraps the image itself, so reads see earlier writes. For example,
                    // LBA 32 with count 1 returns bytes 16384 to 16895, the FAT sector.
                    offer(ByteBuffer.wrap(image, cb.getInt(2) * SECTOR, (cb.getShort(7) & 0xffff) * SECTOR));
                    break;
                case 0x2A: // WRITE(10): the data follows
                    if (failWrites) {
                        // The command transfer itself fails. No data phase or status is queued.
                        return -1;
                    }
                    writeLba = cb.getInt(2);
                    writeLength = (cb.getShort(7) & 0xffff) * SECTOR;
                    writing = new ByteArrayOutputStream();
                    // No status yet: it is queued once the data has arrived.
                    return length;
                default: // INQUIRY (a direct-access device), TEST UNIT READY, ...: zeros
                    // Any other command gets zero bytes of the requested length when data flows to
                    // the host, and no data phase otherwise, followed by the status.
                    offer(ByteBuffer.allocate(toHost ? dataLength : 0));
                    break;
            }
            status();
            return length;
        }

        private void offer(ByteBuffer phase) {
            // Empty phases are skipped, so a command without data goes straight to its status. The
            // slice gives the queued buffer its own position starting at the current one.
            if (phase.hasRemaining()) {
                in.add(phase.slice());
            }
        }

        /** The command status wrapper: passed. */
        private void status() {
            // The 13-byte status wrapper carries its signature and the tag copied from the
            // command. The residue and status bytes stay 0, which means passed.
            offer(ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN).putInt(0, 0x53425355).putInt(4, tag));
        }
    }

    /**
     * Reads every sheet-wide column of row r as the cell's display text, so numbers come back as
     * the strings shown in the cells.
     */
    static List<String> row(Sheet sheet, int r) {
        List<String> cells = new ArrayList<>();
        for (int c = 0; c < sheet.getColumns(); c++) {
            cells.add(sheet.getCell(c, r).getContents());
        }
        return cells;
    }
}
