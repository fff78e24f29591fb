/*
 * Probes each candidate serial path for an ID card reader: every path is opened with
 * SerialPortManager.init's default settings and this object as read callback, the fixed request
 * frame is written to each port, and after one second all ports are closed. Any reply of at least
 * 10 bytes starting with three bytes of -86 marks its path as the reader. The whole probe runs on
 * an io thread, and progress plus the final onSuccess or onFailed reach the callback on the main
 * thread. Unlike the gun check, it is a single timed pass with no polling and no stop.
 */
package zcp.hh.com.androidzcp.presenter;

import android.serial.RxSerial;
import android.serial.SerialPort;
import android.serial.SerialPortManager;

import com.elvishew.xlog.XLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AutoCheckSerialIDCard implements RxSerial.SerialCallBack {
    private CheckSerialIDCardCallBack mCheckSerialIDCardCallBack;
    /**
     * Null until a reply matches; reset at the start of each check and read by onComplete to
     * choose success or failure.
     */
    String serialPath;
    /**
     * Request frame written unchanged to every opened port; its first three bytes, -86 each, are
     * the same leading bytes onReceiveCmd requires in a reply.
     */
    byte[] send = new byte[]{-86, -86, -86, -106, 105, 0, 3, 32, 1, 34};

    public AutoCheckSerialIDCard setCheckSerialIDCardCallBack(
            CheckSerialIDCardCallBack checkSerialIDCardCallBack) {
        this.mCheckSerialIDCardCallBack = checkSerialIDCardCallBack;
        return this;
    }

    /**
     * Returns at once; the probe takes at least 200 ms + 50 ms per path + 20 ms + 30 ms per opened
     * port + 1000 ms + 50 ms. Example: three paths that all open give 200 + 150 + 20 + 90 + 1000 +
     * 50 = 1510 ms.
     */
    public void startAutoCheck(final Set<String> serialSet) {
        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    serialPath = null;
                    emitter.onNext("check inside id reader serial start...");
                    SerialPortManager.getInstance().clear();
                    Thread.sleep(200);
                    for (String serialTtyS : serialSet) {
                        // No baud rate is passed here, unlike the gun check, so the manager's
                        // default is used.
                        String result = SerialPortManager.init(serialTtyS);
                        emitter.onNext(result);
                        Thread.sleep(50);
                    }
                    Thread.sleep(20);
                    List<RxSerial> rxSerialList = new ArrayList<>();
                    for (String serialTtyS : serialSet) {
                        SerialPort serialPort = SerialPortManager.getInstance().getSerialPort(serialTtyS);
                        // One retry after 50 ms; a path that still has no port is skipped and gets
                        // no request.
                        if (serialPort == null) {
                            Thread.sleep(50);
                            serialPort = SerialPortManager.getInstance().getSerialPort(serialTtyS);
                            if (serialPort == null) {
                                continue;
                            }
                        }
                        RxSerial rxSerial = new RxSerial(serialPort);
                        rxSerial.setSerialCallBack(AutoCheckSerialIDCard.this);
                        rxSerialList.add(rxSerial);
                    }
                    for (RxSerial rxSerial : rxSerialList) {
                        Thread.sleep(30);
                        rxSerial.sendData(send);
                    }
                    // Replies must arrive within this second; anything later is not read because
                    // every port is closed next.
                    Thread.sleep(1000);
                    for (RxSerial rxSerial : rxSerialList) {
                        rxSerial.close();
                    }
                    SerialPortManager.getInstance().clear();
                    Thread.sleep(50);
                } catch (Exception e) {
                    XLog.i("check inside id reader serial Exception:" + e);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())//创建新的线程，在线程中读串口
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        if (mCheckSerialIDCardCallBack != null) {
                            mCheckSerialIDCardCallBack.onProgress(s);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        if (mCheckSerialIDCardCallBack != null) {
                            if (serialPath != null) {
                                mCheckSerialIDCardCallBack.onSuccess(serialPath);
                            } else {
                                mCheckSerialIDCardCallBack.onFailed();
                            }
                        }
                        SerialPortManager.getInstance().clear();

                    }
                });
    }

    @Override
    public void onSendCmd(String serialPath, String cmd) {
        if(mCheckSerialIDCardCallBack!=null) {
            mCheckSerialIDCardCallBack.onProgress(String.format("%s,send cmd:%s", serialPath, cmd));
        }
    }

    @Override
    public void onError(String serialPath, String errorCode) {
        if(mCheckSerialIDCardCallBack!=null) {
            mCheckSerialIDCardCallBack.onProgress(errorCode);
        }
    }

    @Override
    public void onReceiveCmd(String serialPath, byte[] bytes, String cmd) {
        // Without a callback, replies are ignored and onComplete reports nothing.
        if(mCheckSerialIDCardCallBack==null){
            return;
        }
        XLog.i("onReceiveCmd serial:" + serialPath + ",cmd:" + cmd);
        try {
            mCheckSerialIDCardCallBack.onProgress(String.format("%s,receive cmd:%s", serialPath, cmd));
            if (bytes.length >= 10 && bytes[0] == -86 && bytes[1] == -86 && bytes[2] == -86 ){
                this.serialPath = serialPath;
                mCheckSerialIDCardCallBack.onProgress("check ok, inside id reader serial path:" + serialPath);
            }
        } catch (Exception e) {
            XLog.i("auto check serial id reader Exception:" + e);
        }
    }


    public interface CheckSerialIDCardCallBack {
        void onFailed();

        void onSuccess(String serialPath);

        void onProgress(String progressStr);
    }
}
