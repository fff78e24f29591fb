/*
 * Drives a USB printer: it finds an attached device with one fixed product id and vendor id, gets
 * the user's USB permission, opens a USBPrinting connection wrapped by a Pos, and writes byte
 * payloads to it. init registers a broadcast receiver for permission replies and for attach and
 * detach events, then probes the devices already attached. Each print method turns its input into
 * bytes held in sendData. If permission is already held, it opens the connection and writes at
 * once. Otherwise it requests permission, and the receiver writes the held bytes when the grant
 * arrives. Detaching the printer or calling stop clears device and closes the connection, and the
 * next open builds a fresh USBPrinting.
 */
package zcp.hh.com.androidzcp.print;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.lvrenyang.io.Pos;
import com.lvrenyang.io.USBPrinting;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.util.PrintUtil;

public class UsbPrinter implements Iprint {
    public UsbPrinter(Context context) {
        // Field initializers run before this body, so usbReceiver already exists when init
        // registers it.
        init(context);
    }

    /**
     * All three handled actions act only on devices whose product and vendor ids match the fixed
     * pair used throughout this class; other devices are ignored.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice mdevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    //用户允许打开SYSTEM USB设备
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (mdevice != null && mdevice.getProductId() == 33054 && mdevice.getVendorId() == 4070) {
                            // On a grant, a device already chosen by probe or attach is kept; the
                            // granted device is adopted only when none is set.
                            if (device == null) {
                                device = mdevice;
                            }
                            if (openUsb(mUsbManager, device)) {
                                ToastUtils.showShort("获取权限成功");
                                // Bytes queued by a print call that had to wait for permission are
                                // sent here. They are cleared only after a complete write, so a
                                // failed write leaves them to be retried on the next grant.
                                if (sendData != null) {
                                    if (!write(sendData)) {
                                        ToastUtils.showShort("您还没有连接打印机");
                                    } else {
                                        sendData = null;
                                    }
                                }
                            } else {
                                ToastUtils.showShort("获取权限失败");
                            }
                        }
                    } else {
                        //用户不允许USB访问设备
                        ToastUtils.showShort("用户不允许USB访问设备");
                    }
                }
            }
            //拨出的时候
            else if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                //获取设备信息
                UsbDevice mDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (mDevice != null && mDevice.getProductId() == 33054 && mDevice.getVendorId() == 4070) {
                    // Clearing device makes print(List) and print(Student) return early until a
                    // matching device is attached or probed again.
                    stopUsb();
                    Log.e("移除", "移除");
                }
            }
            //插入的时候
            else if (action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                UsbDevice mDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (mDevice != null) {
                    if (mDevice.getProductId() == 33054 && mDevice.getVendorId() == 4070) {
                        // Unlike the grant path, an attach always replaces the current device.
                        device = mDevice;
                        if (mUsbManager.hasPermission(device)) {
                            if (openUsb(mUsbManager, device))
                                ToastUtils.showShort("重新连接成功");
                            else
                                ToastUtils.showShort("重新连接失败");
                        } else {
                            // The user's answer comes back as an ACTION_USB_PERMISSION broadcast
                            // to this same receiver.
                            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
                            mUsbManager.requestPermission(device, mPermissionIntent);
                        }
                        Log.e("添加", "添加");
                    }
                }
            }
        }
    };
    /**
     * This action must match both the intent filter in registPermission and the intent wrapped in
     * each PendingIntent, or grants are never seen.
     */
    public static final String ACTION_USB_PERMISSION = "com.zheye.lingkang.print.USB_PERMISSION";
    Context context;
    UsbManager mUsbManager;
    USBPrinting usb;
    Pos pos;
    UsbDevice device;
    /**
     * Bytes of the latest print request, kept until a write sends every byte.
     */
    byte[] sendData;

    @Override
    public void init(Context context) {
        this.context = context;
        // usb and pos are built once here; after stopUsb nulls usb, openUsb builds a new
        // USBPrinting and binds it to the same Pos.
        if (usb == null) {
            usb = new USBPrinting();
            pos = new Pos();
            pos.Set(usb);
        }
        registPermission();
        // mUsbManager is assigned only inside probe.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            probe();
        }
    }

    /**
     * True from registPermission until stop, so the receiver is never registered twice.
     */
    boolean isRegist;

    @Override
    public void print(List<Student> students) {
        // With no device, nothing is sent and nothing is queued for a later grant.
        if (context == null || device == null)
            return;
        HashMap<String, String> names = new HashMap<>();
        int j = students.size();
        for (int i = 0; i < j; i++) {
            names.put(students.get(i).getStuNum(), students.get(i).getName());
        }
        // Stored before the permission check so the receiver can send it after a grant. For
        // example, with no permission yet, the bytes wait here, the user allows access, and the
        // receiver opens the connection, writes, and sets sendData to null.
        sendData = PrintUtil.getPrintBytes(students);

        if (mUsbManager.hasPermission(device)) {
            if (openUsb(mUsbManager, device)) {
                if (!write(sendData)) {
                    ToastUtils.showShort("您还没有连接打印机");
                } else {
                    sendData = null;
                }
            } else {
                ToastUtils.showShort("重新连接失败");
            }
        } else {
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
            mUsbManager.requestPermission(device, mPermissionIntent);
        }

    }

    @Override
    public void print(Student student) {

        if (context == null || device == null)
            return;

        sendData = PrintUtil.getPrintBytes(student);

        if (mUsbManager.hasPermission(device)) {
            if (openUsb(mUsbManager, device)) {
                if (!write(sendData)) {
                    ToastUtils.showShort("您还没有连接打印机");
                } else {
                    sendData = null;
                }
            } else {
                ToastUtils.showShort("重新连接失败");
            }
        } else {
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
            mUsbManager.requestPermission(device, mPermissionIntent);
        }

    }

    @Override
    public void print(String printcontent) {
        if (context == null)
            return;
        // The device must still be in the system's current device list; a detached or unset device
        // fails this check and nothing is sent.
        HashMap<String, UsbDevice> list = mUsbManager.getDeviceList();
        if (list.values().contains(device)) {
            try {
                // The text is encoded as GB2312 for the printer. Unlike the other print methods,
                // it is never queued for a permission grant.
                sendData = printcontent.getBytes("gb2312");
                if (!write(sendData)) {
                    ToastUtils.showShort("您还没有连接打印机");
                } else {
                    sendData = null;
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

        }
    }

    @Override
    public void stop() {
        if (isRegist) {
            try {
                // unregisterReceiver throws if the receiver is not registered; that case is only
                // logged, and the flag is still reset.
                context.unregisterReceiver(usbReceiver);
            } catch (Exception e) {
                XLog.i("Receiver not registered printer.");
            }
            isRegist = false;
            Log.e("注销打印机", "注销打印机");
        }
        stopUsb();
    }

    /**
     * Close runs on a new thread and usb becomes null there; a later openUsb then creates and
     * rebinds a fresh USBPrinting.
     */
    public void stopUsb() {
        device = null;
        new Thread(new Runnable() {
            public void run() {
                if (usb != null) {
                    usb.Close();
                    usb = null;
                }
            }
        }).start();
    }

    //遍历打印机
    private void probe() {
        mUsbManager = (UsbManager) context
                .getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        // The loop stops at the first match. A non-matching entry resets device, so afterwards
        // device is non-null only when a match was found.
        if (deviceList.size() > 0) {
            while (deviceIterator.hasNext()) {
                UsbDevice mdevice = deviceIterator.next();

                if (mdevice != null && mdevice.getProductId() == 33054 && mdevice.getVendorId() == 4070) {
                    device = mdevice;
                    if (mUsbManager.hasPermission(mdevice)) {
                        if (openUsb(mUsbManager, mdevice))
                            ToastUtils.showShort("重新连接成功");
                        else
                            ToastUtils.showShort("重新连接失败");
                    } else {
                        PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
                        mUsbManager.requestPermission(device, mPermissionIntent);
                    }
                    break;
                } else
                    device = null;
            }
            if (device != null) {
                ToastUtils.showShort("发现打印机设备");
            }
        }
    }


    private void registPermission() {
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        // Only the first call registers; later calls just log.
        if (!isRegist) {
            context.registerReceiver(usbReceiver, filter);
        }
        isRegist = true;
        Log.e("注册打印机", "注册打印机");
    }

    /**
     * The parameters shadow the fields. An already opened connection returns true without
     * reopening.
     */
    private boolean openUsb(UsbManager mUsbManager, UsbDevice device) {
        if (usb != null) {
            if (!usb.IsOpened()) {
                return usb.Open(mUsbManager, device);
            } else {
                return true;
            }
        } else {
            usb = new USBPrinting();
            pos.Set(usb);
            return usb.Open(mUsbManager, device);
        }

    }

    private boolean write(byte[] b) {
        // Rechecks the ids of the current device. The write succeeds only when the reported byte
        // count equals the array length, so 100 bytes written out of 120 returns false and leaves
        // sendData queued.
        if (device.getProductId() == 33054 && device.getVendorId() == 4070) {
            if (pos != null)
                return pos.IO.Write(b, 0, b.length) == b.length;
            else
                return false;
        } else
            return false;

    }
}
