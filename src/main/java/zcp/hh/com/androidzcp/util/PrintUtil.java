/*
 * Chooses one printer, serial or USB, and turns Student results into GB2312-encoded text receipts
 * for it. getInstence picks the Iprint and caches it in a static field, and print sends students
 * to that cached instance on a pool thread. getInstence must therefore have run first, or print
 * sends nothing. The two getPrintBytes methods build the same receipt layout, one for a list and
 * one for a single student.
 */
package zcp.hh.com.androidzcp.util;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.print.Iprint;
import zcp.hh.com.androidzcp.print.SerialPrinter;
import zcp.hh.com.androidzcp.print.UsbPrinter;

/**
 * 打印设备工具类
 */

public class PrintUtil {

    private static Iprint iprint;

    /**
     * A configured serial port name wins; otherwise the USB devices are scanned for one product
     * and vendor id pair, and if none matches a toast is shown and the serial printer is used
     * anyway.
     */
    public static Iprint getInstence(Context context) {
        if (iprint == null) {
            XLog.i("print serial:" + Machine.getInstance().printSerial);
            if (!TextUtils.isEmpty(Machine.getInstance().printSerial)) {
                iprint = SerialPrinter.getInstence(context);
            } else {
                UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
                for (UsbDevice usbDevice : deviceList.values()) {
                    // USB 打印机的产品及供应商id
                    if(usbDevice.getProductId() == 0x811E && usbDevice.getVendorId() == 0x0FE6 ){
                        iprint = new UsbPrinter(context);
                        XLog.i("find usb printer, usb print init");
                        // This early return skips the init step below, so a USB printer found here
                        // is first initialised on the next call to getInstence.
                        return iprint;
                    }
                }
                ToastUtils.showShort(R.string.msg_not_found_usb_printer);
                iprint = SerialPrinter.getInstence(context);
            }
        }
        // A cached USB printer is initialised again on every later call, while a serial printer is
        // never initialised here.
        if (iprint != null && iprint instanceof UsbPrinter) {
            iprint.init(context);
            XLog.i("usb print init");
        }
        return iprint;
    }

    public static void print(final List<Student> students) {
        XLog.i("print students:" + students.size() + ",iprint:" + iprint);
        // Printing runs on a pool thread so the caller is not blocked; each student is printed
        // separately with a one-second pause after it, so ten students take about ten seconds.
        ThreadPoolUtils.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    int i;
                    //每页5条，计算页数
                    int total = students.size();
                    int page = total / 5;
                    if (total % 5 != 0) {
                        page++;
                    }
                    for (i = 0; i < students.size(); i++) {
                        if (iprint != null) {
                            iprint.print(students.get(i));
                            Thread.sleep(1000);
                        }

                    }
                } catch (Exception e) {
                    // An exception stops the remaining students and is only logged.
                    e.printStackTrace();
                    XLog.i("print student Exception:" + e);
                }
            }
        });
    }

    public static byte[] getPrintBytes(List<Student> results) {
        StringBuilder buf = new StringBuilder();
        Student res;
        // Each student gets a block with the fixed project label, number, optional name, result,
        // optional score, date and a signature line; the name and score lines are left out when
        // empty.
        for (int i = 0, j = results.size(); i < j; i++) {
            res = results.get(i);
            buf.append("测试项目：");
            buf.append("中长跑");
            buf.append("\n");
            buf.append("编号：");
            buf.append(res.getStuNum());
            buf.append("\n");
            if (!TextUtils.isEmpty(res.getName())) {
                buf.append("姓名：");
                buf.append(res.getName());
                buf.append("\n");
            }
            buf.append("测试结果：");
            buf.append(res.getResult());
            buf.append("\n");
            if (!TextUtils.isEmpty(res.resultScore)) {
                buf.append("得分：");
                buf.append(res.resultScore);
                buf.append("\n");
            }

            buf.append("测试日期：");
            buf.append(res.getTime());
            buf.append("\n\n");
            buf.append("考生签名;");
            buf.append("________");
            buf.append("\n\n");
        }
        // These two newlines are added once after all blocks, not once per student.
        buf.append("\n\n");
        byte[] bs = null;
        try {
            Log.i("output", buf.toString());
            // If the device lacks GB2312, the exception is printed and null is returned.
            bs = buf.toString().getBytes("gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bs;
    }

    public static byte[] getPrintBytes(Student res) {
        StringBuilder buf = new StringBuilder();

        buf.append("测试项目：");
        buf.append("中长跑");
        buf.append("\n");
        buf.append("编号：");
        buf.append(res.getStuNum());
        buf.append("\n");
        if (!TextUtils.isEmpty(res.getName())) {
            buf.append("姓名：");
            buf.append(res.getName());
            buf.append("\n");
        }
        buf.append("测试结果：");
        buf.append(res.getResult());
        buf.append("\n");
        if (!TextUtils.isEmpty(res.resultScore)) {
            buf.append("得分：");
            buf.append(res.resultScore);
            buf.append("\n");
        }

        buf.append("测试日期：");
        buf.append(res.getTime());
        buf.append("\n\n");
        buf.append("考生签名;");
        buf.append("________");
        buf.append("\n\n");

        // Together with the two newlines above, a single receipt ends with four newline
        // characters; the result is null if GB2312 is unsupported.
        buf.append("\n\n");
        byte[] bs = null;
        try {
            Log.i("output", buf.toString());
            bs = buf.toString().getBytes("gb2312");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bs;
    }
}
