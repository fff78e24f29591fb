/*
 * Probes a set of serial ports to find the one that answers like the printer. startAutoCheck runs
 * the probe on an io thread. It opens each path at 9600 baud and wraps every opened port in an
 * RxSerial with this object as its callback. It then sends the same three-byte command to each
 * port, waits one second for replies and closes all ports. Replies arrive through onReceiveCmd,
 * which records the answering path in serialPath. Progress text reaches the listener on the main
 * thread, and onComplete reports onSuccess with that path or onFailed.
 */
package zcp.hh.com.androidzcp.print;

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

/**
 * 自动检测打印机串口
 */

public class AutoCheckSerialPrinter implements RxSerial.SerialCallBack {

    /**
     * Path found by the probe. It is reset to null at each start and set by onReceiveCmd.
     */
    String serialPath;

    private CheckSerialPrinterCallBack mCheckSerialPrinterCallBack;

    /**
     * Returns this, so the call can be chained with startAutoCheck.
     */
    public AutoCheckSerialPrinter setCheckSerialPrinterCallBack(CheckSerialPrinterCallBack checkSerialPrinterCallBack) {
        this.mCheckSerialPrinterCallBack = checkSerialPrinterCallBack;
        return this;
    }

    public void startAutoCheck(final Set<String> serialSet) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {

                try {
                    AutoCheckSerialPrinter.this.serialPath = null;
                    e.onNext("check serial printer start...");
                    // Drops any ports opened earlier before the candidates are opened.
                    SerialPortManager.getInstance().clear();
                    Thread.sleep(10);
                    String result;
                    for (String s : serialSet) {
                        // The status text returned for each path is forwarded to the listener as
                        // progress.
                        result = SerialPortManager.init(s, 9600);
                        e.onNext(result);
                    }
                    Thread.sleep(10);
                    List<RxSerial> rxSerialList = new ArrayList<>();
                    //初始化
                    for (String serial : serialSet) {
                        SerialPort serialPort = SerialPortManager.getInstance().getSerialPort(serial);
                        //等待获取成功
                        if (serialPort == null) {
                            Thread.sleep(10);
                            serialPort = SerialPortManager.getInstance().getSerialPort(serial);
                            if(serialPort == null) continue;
                        }
                        RxSerial rxSerial = new RxSerial(serialPort);
                        rxSerial.setSerialCallBack(AutoCheckSerialPrinter.this);
                        rxSerialList.add(rxSerial);
                    }
                    //发送指令
                    byte[] send = new byte[]{0x10, 0x04, 0x01};
                    for (RxSerial rxSerial : rxSerialList) {
                        // Spaces the sends 20 ms apart.
                        Thread.sleep(20);
                        rxSerial.sendData(send);
                    }
                    //释放
                    Thread.sleep(1000);
                    for (RxSerial rxSerial : rxSerialList) {
                        rxSerial.close();
                    }
                    SerialPortManager.getInstance().clear();
                    Thread.sleep(20);

                } catch (Exception ex) {
                    XLog.i("check serial printer Exception:" + ex);
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        if (mCheckSerialPrinterCallBack != null) {
                            mCheckSerialPrinterCallBack.onProgress(s);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                        if (mCheckSerialPrinterCallBack != null) {
                            if (serialPath != null) {
                                mCheckSerialPrinterCallBack.onSuccess(serialPath);
                            } else {
                                mCheckSerialPrinterCallBack.onFailed();
                            }
                        }
                        // Clears the port manager again on the main thread after reporting.
                        SerialPortManager.getInstance().clear();
                    }
                });
    }

    @Override
    public void onSendCmd(String path, String cmd) {
        if (mCheckSerialPrinterCallBack != null) {
            mCheckSerialPrinterCallBack.onProgress(String.format("%s,send cmd:%s", path, cmd));
        }
    }

    @Override
    public void onError(String path, String msg) {
        if (mCheckSerialPrinterCallBack != null) {
            mCheckSerialPrinterCallBack.onProgress(msg);
        }
    }

    @Override
    public void onReceiveCmd(String path, byte[] data, String cmd) {

        // Without a listener the reply is ignored, so serialPath stays null.
        if (mCheckSerialPrinterCallBack == null)
            return;

        XLog.i("onReceiveCmd serial:" + path + ",cmd:" + cmd);

        try {
            mCheckSerialPrinterCallBack.onProgress(String.format("%s,receive cmd:%s", path, cmd));
            // A reply counts only when it is exactly one non-zero byte. For example, a single 0x12
            // matches, while an empty reply or a single 0x00 does not. If several ports match, the
            // last one to reply wins.
            if (data.length == 1 && data[0] != 0) {
                serialPath = path;
                mCheckSerialPrinterCallBack.onProgress("check ok, printer serial path:" + path);
            }
        } catch (Exception e) {
            XLog.i("auto check serial printer Exception:" + e);
        }
    }

    /**
     * Listener for probe progress and outcome. onSuccess and onFailed are called on the main
     * thread once the probe ends. onProgress may also come from the RxSerial callbacks.
     */
    public interface CheckSerialPrinterCallBack {
        void onProgress(String msg);

        void onSuccess(String serialPath);

        void onFailed();
    }
}
