/*
 * Finds the serial port a gun device is attached to: every candidate path is opened at 9600 baud
 * with this object as read callback, then an io thread polls every 200 ms until a received frame
 * contains "runstart" or stop() is called. onReceiveCmd, called by each RxSerial, writes the
 * matching path into serialPath, which both the polling loop and the main-thread onComplete read.
 * Progress text reaches the registered callback on the main thread, and completion reports
 * onSuccess with the path or onFailed.
 */
package zcp.hh.com.androidzcp.presenter;

import android.os.SystemClock;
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

public class AutoCheckSerialGun implements RxSerial.SerialCallBack {
    private AutoCheckSerialGunCallBack mAutoCheckSerialGunCallBack;
    /**
     * Matched case-insensitively because received text is lowercased before the contains check, so
     * "RunStart" or "RUNSTART" also match; the constant itself must stay lowercase.
     */
    private String runStart = "runstart";
    /**
     * Null until a frame matches; written from onReceiveCmd and read by the polling loop and
     * onComplete. It is reset at the start of each check, so a path found by an earlier run does
     * not carry over into a new one.
     */
    volatile String serialPath;
    /**
     * Set from the caller's thread and read by the io worker every 200 ms; volatile, so the worker
     * sees the change at its next poll.
     */
    private volatile boolean stop = false;

    /**
     * Only sets the flag; the loop sees it within about 200 ms and completes with serialPath still
     * null, so onFailed follows unless a match arrived first.
     */
    public void stop() {
        this.stop = true;
    }

    /**
     * Returns this so the call can be chained straight into startAutoCheck.
     */
    public AutoCheckSerialGun setCheckGunModuleCallBack(AutoCheckSerialGunCallBack checkSerialGunCallBack) {
        this.mAutoCheckSerialGunCallBack = checkSerialGunCallBack;
        return this;
    }

    /**
     * Returns at once; the work runs on an io thread and results arrive on the main thread. No
     * Disposable is kept, so stop() is the only way to end the wait early.
     */
    public void startAutoCheck(final Set<String> serialSet) {
        // A stop() of an earlier check does not end this one.
        stop = false;
        Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    serialPath = null;
                    emitter.onNext("check serial gun start...");
                    // Clears ports left open by earlier checks before the candidate paths are
                    // opened again.
                    SerialPortManager.getInstance().clear();
                    Thread.sleep(10);
                    emitter.onNext("开始监听....");
                    for (String serialTtyS : serialSet) {
                        // The init result string is passed on as progress only; a failed open is
                        // caught by the null check on getSerialPort below.
                        String result = SerialPortManager.init(serialTtyS, 9600);
                        emitter.onNext(result);
                    }
                    Thread.sleep(10);
                    List<RxSerial> rxSerialList = new ArrayList<>();
                    for (String serialTtyS : serialSet) {
                        SerialPort serialPort = SerialPortManager.getInstance().getSerialPort(serialTtyS);
                        // A port may not be ready right after init, so one retry is made after 10
                        // ms; a path still without a port is skipped silently.
                        if (serialPort == null) {
                            Thread.sleep(10);
                            serialPort = SerialPortManager.getInstance().getSerialPort(serialTtyS);
                            if (serialPort == null) {
                                continue;
                            }
                        }
                        RxSerial rxSerial = new RxSerial(serialPort);
                        rxSerial.setSerialCallBack(AutoCheckSerialGun.this);
                        // The largest int is passed as the read total time; the polling loop
                        // below, not this setting, decides when listening ends.
                        rxSerial.setReadTotalTime(Integer.MAX_VALUE);
                        rxSerialList.add(rxSerial);
                        emitter.onNext("已监听:" + serialTtyS);
                    }
                    emitter.onNext("请开始测试");
                    long start = SystemClock.elapsedRealtime();
                    // The loop ends only when serialPath is set, when stop is set, or when an
                    // exception is thrown; with no matching frame and no stop() it keeps sleeping
                    // 200 ms at a time.
                    while(true){
                        Thread.sleep(200);
                        // On a match every reader is closed and the manager cleared before
                        // completion, so the found port is released for the caller.
                        if (serialPath != null) {
                            emitter.onNext("串口已找到,退出检测");
                            for (RxSerial rxSerial : rxSerialList) {
                                rxSerial.close();
                            }
                            SerialPortManager.getInstance().clear();
                            Thread.sleep(20);
                            break;
                        } else {
                            if (SystemClock.elapsedRealtime() - start > 5000) {
                                start = SystemClock.elapsedRealtime();
                            }
                            // Checked only after the serialPath test, so if a match and stop()
                            // land in the same 200 ms tick the result is still success.
                            if(stop){
                                emitter.onComplete();
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // Reached after a match or after an exception; the stop branch has already
                // completed and returned.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())//创建新的线程，在线程中读串口
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // Runs on the main thread because of observeOn, so the callback may touch
                    // views.
                    @Override
                    public void onNext(String s) {
                        if (mAutoCheckSerialGunCallBack != null) {
                            mAutoCheckSerialGunCallBack.onProgress(s);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        if (mAutoCheckSerialGunCallBack != null) {
                            if (serialPath != null) {
                                mAutoCheckSerialGunCallBack.onSuccess(serialPath);
                            } else {
                                mAutoCheckSerialGunCallBack.onFailed();
                            }
                        }
                        SerialPortManager.getInstance().clear();

                    }
                });
    }

    @Override
    public void onSendCmd(String serialPath, String cmd) {
        if (mAutoCheckSerialGunCallBack != null) {
            mAutoCheckSerialGunCallBack.onProgress(String.format("%s,send cmd:%s", serialPath, cmd));
        }
    }

    @Override
    public void onError(String serialPath, String errorCode) {
        if (mAutoCheckSerialGunCallBack != null) {
            mAutoCheckSerialGunCallBack.onProgress(errorCode);
        }
    }

    @Override
    public void onReceiveCmd(String serialPath, byte[] bytes, String cmd) {
        // With no callback registered, frames are ignored entirely, so serialPath is never set and
        // the check can end only through stop().
        if(mAutoCheckSerialGunCallBack==null){
            return;
        }
        XLog.i("onReceiveCmd serial:" + serialPath + ",cmd:" + cmd);
        try {
            String str = new String(bytes);
            mAutoCheckSerialGunCallBack.onProgress(String.format("%s,receive utf-8:%s", serialPath, str));
            if (str.toLowerCase().contains(runStart)) {
                // A later match on another port overwrites this, so the value present at the next
                // poll is the one reported.
                this.serialPath = serialPath;
                mAutoCheckSerialGunCallBack.onProgress("check ok, gun path:" + serialPath);
            }
            // The inner try keeps a GBK decoding failure from discarding the result already taken
            // from the first decoding.
            try {
                str = new String(bytes, "GBK");
                mAutoCheckSerialGunCallBack.onProgress(String.format("%s,receive GBK:%s", serialPath, str));
                if (str.toLowerCase().contains(runStart)) {
                    this.serialPath = serialPath;
                    mAutoCheckSerialGunCallBack.onProgress("check ok, gun path:" + serialPath);
                }
            } catch (Exception e) {
                mAutoCheckSerialGunCallBack.onProgress("convert to GBK Exception:" + e.toString());
            }
        } catch (Exception e) {
            XLog.i("auto check serial gun Exception:" + e);
            mAutoCheckSerialGunCallBack.onProgress("auto check serial gun Exception:" + e.toString());
        }
    }

    /**
     * onSuccess and onFailed come only from onComplete on the main thread; onProgress also comes
     * straight from the serial callbacks.
     */
    public interface AutoCheckSerialGunCallBack {
        void onFailed();

        void onSuccess(String serialPath);

        void onProgress(String progressStr);
    }
}
