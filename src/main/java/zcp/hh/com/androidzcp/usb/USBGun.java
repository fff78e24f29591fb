/*
 * Connects to a USB serial adapter and turns incoming bytes into framed packets. open probes for
 * the first serial port and asks for USB permission when needed. A broadcast receiver connects
 * once permission is granted. connect opens and configures the port, then starts a read loop on a
 * single-thread executor. Each chunk read is passed through dealPacket, which joins split data
 * using a static carry-over buffer. Each whole packet is then handed to a new SmartCard. close
 * tears everything down and clears the singleton, so the next getInstence builds a fresh object.
 */
package zcp.hh.com.androidzcp.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.blankj.utilcode.util.ConvertUtils;
import com.elvishew.xlog.XLog;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.SerialInputOutputManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import zcp.hh.com.androidzcp.interfaces.Operation;
import zcp.hh.com.androidzcp.woqi.SmartCard;

public class USBGun implements Iserver {
    /**
     * The same action string is used for the permission PendingIntent and the receiver's filter,
     * which is how the grant result is routed back here.
     */
    private static final String ACTION_USB_PERMISSION =
            "cn.wch.wchusbdriver.USB_PERMISSION";

    UsbManager usbManager;
    Context context;
    Operation myOperation;
    SerialInputOutputManager manager;
    UsbDeviceConnection connection;
    UsbSerialPort sPort;
    /**
     * Set true only after the port is opened and configured in connect, and reset in close. It
     * gates open, register and sendData.
     */
    boolean isOpen;

    /**
     * Runs the SerialInputOutputManager read loop, so data callbacks arrive on this executor's
     * thread.
     */
    ExecutorService pool = Executors.newSingleThreadExecutor();


    /**
     * Static carry-over of bytes that did not yet form a full packet, joined onto the next chunk
     * by dealPacket.
     */
    static byte[] buf;

    static USBGun usb;

    /**
     * Lazily creates one shared instance, which close() clears.
     */
    public static Iserver getInstence(Context context) {
        if (usb == null) {
            usb = new USBGun(context);
        }
        return usb;
    }

    public USBGun(Context context) {
        this.context = context;
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    @Override
    public boolean isSupportAnt() {
        return true;
    }

    @Override
    public void open(Operation operation) {
        // Only the first driver and its first port are used, even if more are attached.
        List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);

        if (drivers == null || drivers.size() <= 0) {
            if (operation != null) {
                operation.openErr("未搜索到usb设备");
            }
            return;
        }
        List<UsbSerialPort> list = drivers.get(0).getPorts();

        if (list == null || list.size() <= 0) {
            if (operation != null) {
                operation.openErr("未搜索到usb设备");
            }
            return;
        }

        sPort = list.get(0);
        Log.e("搜索", "搜索到设备");
        if (isOpen) {
            if (operation != null) {
                operation.openErr("设备已经打开");
            }
            return;
        }

        // A null operation leaves the earlier callback in place, so the retry open(null) from
        // connect still reports to the first caller.
        if (operation != null) {
            myOperation = operation;
        }

        register();

        // With permission already granted the port connects now. Otherwise connecting waits for
        // the usbReceiver broadcast.
        if (usbManager.hasPermission(sPort.getDriver().getDevice())) {//有权限，那么打开
            connect();

        } else {//无权限，那么申请权限
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(
                    ACTION_USB_PERMISSION), PendingIntent.FLAG_CANCEL_CURRENT);
            usbManager.requestPermission(sPort.getDriver().getDevice(), mPermissionIntent);
        }

    }

    private void connect() {
        // With no port chosen yet, re-runs discovery; open then calls connect again once a port is
        // found.
        if (sPort == null) {
            open(null);
            return;
        }
        connection = usbManager.openDevice(sPort.getDriver().getDevice());
        // A null connection ends the attempt with only a log line; no callback is invoked.
        if (connection == null) {
            Log.e("连接失败", "连接失败");
            return;
        }
        try {
            sPort.open(connection);

            this.autoConfig();

            isOpen = true;

            // Each raw chunk goes through dealPacket. Every complete packet becomes a new
            // SmartCard, and any exception is swallowed so the read loop keeps running.
            manager = new SerialInputOutputManager(sPort, new SerialInputOutputManager.Listener() {
                @Override
                public void onNewData(byte[] data) {
                    Log.e("rece", ConvertUtils.bytes2HexString(data));

                    try {
                        List<byte[]> list = dealPacket(data);
                        for (byte[] value : list) {
                            new SmartCard(value);
                        }
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onRunError(Exception e) {

                }
            });

            pool.execute(manager);

            myOperation.openSucc();
        } catch (IOException e) {
            // An IOException while opening or configuring tears everything down through close,
            // including the singleton reference.
            close();
        }
    }


    //注册广播接收者
    BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_USB_PERMISSION)) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // Only a device with this exact vendor and product ID pair is acted on; grants for
                // other devices are ignored.
                if (usbDevice.getVendorId() == 0x1A86 && usbDevice.getProductId() == 0x7523) {//是某一个USB设备
                    boolean permission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    if (permission)// 允许权限申请
                    {
                        connect();
                    } else {
                        // A denied permission reports failure and releases everything via close.
                        myOperation.openErr("打开设备失败");
                        close();
                    }
                }
            }
        }
    };

    //注册接收者
    private void register() {
        // Registration is skipped while already open, so a repeated open on a live link does not
        // register the receiver twice.
        if (!isOpen) {
            Log.e("USBServer", "打开");
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_USB_PERMISSION);
            context.registerReceiver(usbReceiver, filter);
        }
    }

    @Override
    public void close() {
        Log.e("USBServer", "关闭");
        // Stops the reader first, then closes the connection and port, so the read loop is not
        // left on a closed port.
        if (manager != null) manager.stop();
        if (connection != null) connection.close();
        try {
            if (sPort != null) {
                sPort.close();
            }
        } catch (IOException e) {

        }
        sPort = null;


        isOpen = false;
        try {
            // Unregistering a receiver that was never registered throws, so the error is logged
            // rather than propagated.
            context.unregisterReceiver(usbReceiver);
        } catch (Exception ex) {
            XLog.i("close usb server Exception:" + ex);
        }
        usb = null;
    }


    @Override
    public boolean sendData(byte[] bs) {
        if (!isOpen) return false;

        try {
            // Writes with a 100 ms timeout. A negative return or an IOException yields false.
            int retval = sPort.write(bs, 100); //write结果
            if (retval < 0) return false;
            Log.e("send", bytesToHexString(bs, bs.length));
            return true;
        } catch (IOException e) {

        }
        return false;
    }

    @Override
    public boolean isConnect() {
        return isOpen;
    }


    /**
     * 自动配置参数
     */
    @Override
    public boolean autoConfig() {

        //写死usb是115200
        int baut = 115200;
        int dataBit = 8;
        int stopBit = 1;

        Log.e("配置", baut + "");
        // Fixed at 115200 baud, 8 data bits, 1 stop bit and parity 0; flow control 0 is passed but
        // not used by setConfig.
        return setConfig(baut, (byte) dataBit, (byte) stopBit, (byte) 0, (byte) 0);
    }

    @Override
    public int getMode() {
        // Mode is fixed at 0, MODE_FREE, and setMode below ignores its argument.
        return 0;
    }

    @Override
    public void setMode(int mode) {

    }

    /**
     * 配置USB参数
     *
     * @param baudRate    波特率
     * @param dataBit     数据位
     * @param stopBit     结束位
     * @param parity      奇偶校验
     * @param flowControl 流控
     */
    public boolean setConfig(
            int baudRate, byte dataBit, byte stopBit, byte parity, byte flowControl) {
        try {
            // Only the first four values reach setParameters; flowControl is accepted but not
            // applied.
            sPort.setParameters(baudRate, dataBit, stopBit, parity);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 字节数组转为十六进制字符串
     */
    public static String bytesToHexString(byte[] src, int length) {
        // Each byte becomes two hex digits plus a space, in upper case. For example {0x0A, 0xFF}
        // gives "0A FF ", and null or a non-positive length gives null.
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || length <= 0) {
            return null;
        }
        for (int i = 0; i < length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
            stringBuilder.append(" ");
        }
        return stringBuilder.toString().toUpperCase();
    }

    /**
     * 处理粘包问题
     */
    public static List<byte[]> dealPacket(byte[] data) {
        // Bytes cached from the previous call are prepended, and the cache is cleared before
        // parsing.
        byte[] rec;
        if (buf != null) {//有缓存
            rec = new byte[buf.length + data.length];
            System.arraycopy(buf, 0, rec, 0, buf.length);
            System.arraycopy(data, 0, rec, buf.length, data.length);
            buf = null;
        } else {
            rec = data;
        }
        // Under 8 bytes the whole input is cached and nothing is returned; the next call appends
        // to it.
        if (rec.length < 8) {//代表这个数据包连包头都没有组成好
            buf = rec;
            return new ArrayList<>();
        }
        List<byte[]> list = new ArrayList<>();

        for (int i = 0; i < rec.length; i++) {
            // A packet starts at bytes 0xA5 0x09. Bytes before a header, or in input with no
            // header, are dropped.
            if ((i + 2 < rec.length) && (rec[i] == (byte) 0xA5) && (rec[i + 1] == 0x09)) {//找到包头
                // The third byte counts the bytes after it, so total length is that byte plus 3.
                // For example, A5 09 05 followed by 5 bytes is an 8-byte packet.
                int packetLength = rec[i + 2] + 3;
                if (i + packetLength <= rec.length) {//截断包成功
                    list.add(Arrays.copyOfRange(rec, i, i + packetLength));

                    // Jumps to the packet's last byte so the loop's increment resumes scanning
                    // right after it. In a 12-byte input, an 8-byte packet at 0 resumes at index
                    // 8.
                    i = i + packetLength - 1;
                    if (i == rec.length - 1) {
                        buf = null;
                    }
                } else {//粘包
                    // A packet cut off by the end of the input is cached from its header onward,
                    // to be completed by the next chunk.
                    buf = Arrays.copyOfRange(rec, i, rec.length);
                    Log.e("缓存", ConvertUtils.bytes2HexString(buf));
                }
            }
        }
        return list;
    }

}
