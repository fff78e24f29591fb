/*
 * Stand-in for the RFID module vendor's auto-detection (a device library): sends the module's
 * query (C0) to every candidate port and takes the port whose reply starts with C0.
 */
package com.rxrfid;

import android.os.Handler;
import android.os.Looper;
import android.serial.RxSerial;
import android.serial.SerialPort;
import android.serial.SerialPortManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AutoCheckRfid implements RxSerial.SerialCallBack {
    public static final byte[] QUERY = new byte[]{(byte) 0xC0, 0x00, 0x00};
    private CheckRfidModuleCallBack callBack;
    private volatile String found;
    private final Handler main = new Handler(Looper.getMainLooper());

    public AutoCheckRfid setCheckRfidModuleCallBack(CheckRfidModuleCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public void startAutoCheck(final Set<String> serialSet) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                progress("check rfid module start...");
                SerialPortManager.getInstance().clear();
                List<RxSerial> list = new ArrayList<>();
                for (String path : serialSet) {
                    progress(SerialPortManager.init(path, 115200));
                    SerialPort port = SerialPortManager.getInstance().getSerialPort(path);
                    if (port != null) {
                        RxSerial rxSerial = new RxSerial(port);
                        rxSerial.setSerialCallBack(AutoCheckRfid.this);
                        list.add(rxSerial);
                        rxSerial.sendData(QUERY);
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
                for (RxSerial rxSerial : list) {
                    rxSerial.close();
                }
                SerialPortManager.getInstance().clear();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack == null) {
                            return;
                        }
                        if (found != null) {
                            callBack.onSuccess(found);
                        } else {
                            callBack.onFailed();
                        }
                    }
                });
            }
        }).start();
    }

    private void progress(final String msg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onProgress(msg);
                }
            }
        });
    }

    @Override
    public void onSendCmd(String serialPath, String cmd) {
        progress(serialPath + ",send cmd:" + cmd);
    }

    @Override
    public void onError(String serialPath, String errorCode) {
        progress(errorCode);
    }

    @Override
    public void onReceiveCmd(String serialPath, byte[] bytes, String cmd) {
        progress(serialPath + ",receive cmd:" + cmd);
        if (bytes.length > 0 && bytes[0] == QUERY[0]) {
            found = serialPath;
        }
    }

    public interface CheckRfidModuleCallBack {
        void onSuccess(String serial);

        void onFailed();

        void onProgress(String s);
    }
}
