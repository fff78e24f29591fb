/*
 * Runs startup device detection as a chain: when Constant.initSerial finishes, the RFID check
 * runs, either of its results starts the inside ID card reader check, and that in turn starts the
 * serial printer check, so only one probe uses the serial ports at a time. Each path found is
 * stored on the Machine singleton and shown in colour through the scrolling text view. The printer
 * step ends the chain with onCheckSuccess if RFID was found, otherwise onCheckFinish. The gun
 * check stands apart: the caller starts it with checkSerialGun and may end it with stopCheckGun.
 */
package zcp.hh.com.androidzcp.presenter;

import android.content.Context;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.widget.TextView;

import com.elvishew.xlog.XLog;
import com.rxrfid.AutoCheckRfid;

import java.util.HashMap;

import zcp.hh.com.androidzcp.Constant;
import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.MyApplication;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.print.AutoCheckSerialPrinter;

public class AutoCheckSerialPresenter {
    ScrollingTextViewPresenter scrollingTextViewPresenter;
    public CheckListener mCheckListener;
    /**
     * Kept only so stopCheckGun can reach the running gun check.
     */
    AutoCheckSerialGun autoCheckSerialGun;
    /**
     * Set only by the RFID success callback; it decides which listener method ends the chain.
     */
    boolean findRfidFlag = false;

    /**
     * The RFID check is started from the initSerial callback, so creating a presenter starts the
     * whole detection chain.
     */
    public AutoCheckSerialPresenter(TextView textView, CheckListener checkListener) {
        scrollingTextViewPresenter = new ScrollingTextViewPresenter(textView, MyApplication.getCurrActivity());
        this.mCheckListener = checkListener;
        Constant.initSerial(new Constant.InitSerialCallBack() {
            @Override
            public void initFinish() {
                checkRfid();
            }
        });
    }

    /**
     * Each step builds a fresh checker, and success and failure both advance to the next step, so
     * the printer check always runs.
     */
    public void checkRfid() {
        XLog.i("check rfid");
        new AutoCheckRfid().setCheckRfidModuleCallBack(
                new AutoCheckRfid.CheckRfidModuleCallBack() {
                    @Override
                    public void onSuccess(String serial) {
                        findRfidFlag = true;
                        Machine.getInstance().setRfidSerial(serial);
                        XLog.i("find rfid success, path:" + serial);
                        String fm = MyApplication.getContext().getString(R.string.fm_check_rfid);
                        scrollingTextViewPresenter.updateResult(String.format(fm, serial), Color.GREEN);
                        checkInsideIDCard();
                    }

                    @Override
                    public void onFailed() {
                        XLog.i("find rfid failed.");
                        scrollingTextViewPresenter.updateResult(MyApplication.getContext().getString(R.string.not_found_rfid), Color.RED);
                        checkInsideIDCard();
                    }

                    @Override
                    public void onProgress(String s) {
                        scrollingTextViewPresenter.updateResult(s);
                    }
                }).startAutoCheck(Constant.sTtySerialSet);
    }

    public void checkInsideIDCard() {
        XLog.i("check inside id card serial");
        new AutoCheckSerialIDCard()
                .setCheckSerialIDCardCallBack(new AutoCheckSerialIDCard.CheckSerialIDCardCallBack() {
                    @Override
                    public void onSuccess(String serialPath) {
                        Machine.getInstance().setInsideIdSerial(serialPath);
                        XLog.i("find inside id card reader success, path:" + serialPath);
                        String fm = MyApplication.getContext().getString(R.string.fm_check_inside_id_reader);
                        scrollingTextViewPresenter.updateResult(String.format(fm, serialPath), Color.BLUE);
                        checkSerialPrinter();
                    }

                    @Override
                    public void onFailed() {
                        XLog.i("not found inside id card serial ");
                        scrollingTextViewPresenter.updateResult(MyApplication.getContext().getString(R.string.not_found_inside_id_reader), Color.RED);
                        checkSerialPrinter();
                    }

                    @Override
                    public void onProgress(String str) {
                        scrollingTextViewPresenter.updateResult(str);
                    }
                }).startAutoCheck(Constant.sTtySerialSet);
    }

    /**
     * Final step of the chain. On failure it scans attached USB devices for product id 33054 with
     * vendor id 4070; if one is present the print type becomes UsbPrint, otherwise the print type
     * is left as it was. Both branches then call the listener.
     */
    public void checkSerialPrinter() {
        XLog.i("check printer");
        new AutoCheckSerialPrinter()
                .setCheckSerialPrinterCallBack(new AutoCheckSerialPrinter.CheckSerialPrinterCallBack() {
                    @Override
                    public void onSuccess(String serialPath) {
                        Machine.getInstance().setPrintType(Constant.PrintType.SerialPrint);
                        Machine.getInstance().setPrintSerial(serialPath);
                        XLog.i("find printer success, path:" + serialPath);
                        String fm = MyApplication.getContext().getString(R.string.fm_check_printer);
                        scrollingTextViewPresenter.updateResult(String.format(fm, serialPath), Color.GREEN);
                        if (mCheckListener != null) {
                            if (findRfidFlag) {
                                mCheckListener.onCheckSuccess();
                            } else {
                                mCheckListener.onCheckFinish();
                            }
                        }
                    }

                    @Override
                    public void onFailed() {
                        XLog.i("not found serial printer");
                        scrollingTextViewPresenter.updateResult(MyApplication.getContext().getString(R.string.not_found_serial_printer), Color.RED);
                        UsbManager mUsbManager = (UsbManager) MyApplication.getContext().getSystemService(Context.USB_SERVICE);
                        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
                        // The scan stops at the first matching device; with no USB devices
                        // attached the loop body never runs.
                        for (UsbDevice device : deviceList.values()) {
                            if (device.getProductId() == 33054 && device.getVendorId() == 4070) {
                                Machine.getInstance().printType = Constant.PrintType.UsbPrint;
                                scrollingTextViewPresenter.updateResult(MyApplication.getContext().getString(R.string.not_found_serial_printer), Color.BLUE);
                                XLog.i("find usb printer, usb print init");
                                break;
                            }
                        }
                        if (mCheckListener != null) {
                            if (findRfidFlag) {
                                mCheckListener.onCheckSuccess();
                            } else {
                                mCheckListener.onCheckFinish();
                            }
                        }
                    }

                    @Override
                    public void onProgress(String str) {
                        scrollingTextViewPresenter.updateResult(str);
                    }
                }).startAutoCheck(Constant.sTtySerialSet);
    }

    /**
     * Starts a gun check on all serial paths and keeps the instance; calling again replaces the
     * reference, so stopCheckGun reaches only the newest check.
     */
    public void checkSerialGun() {
        XLog.i("check gun");
        autoCheckSerialGun = new AutoCheckSerialGun();
        autoCheckSerialGun.setCheckGunModuleCallBack(new AutoCheckSerialGun.AutoCheckSerialGunCallBack() {
            @Override
            public void onFailed() {
                XLog.i("not found serial gun");
                scrollingTextViewPresenter.updateResult(MyApplication.getContext().getString(R.string.not_found_gun), Color.RED);
                if (mCheckListener != null) {
                    // On failure the listener gets fixed text instead of a path; Machine's gun
                    // serial is left unchanged.
                    mCheckListener.onFindGunFinish("未找到指令枪");
                }
            }

            @Override
            public void onSuccess(String serialPath) {
                Machine.getInstance().setGunSerial(serialPath);
                XLog.i("find gun success, path:" + serialPath);
                String fm = MyApplication.getContext().getString(R.string.fm_check_gun);
                String msg = String.format(fm, serialPath);
                scrollingTextViewPresenter.updateResult(msg, Color.GREEN);
                if (mCheckListener != null) {
                    // On success the listener gets the same formatted message that was shown in
                    // the text view.
                    mCheckListener.onFindGunFinish(msg);
                }
            }

            @Override
            public void onProgress(String progressStr) {
                scrollingTextViewPresenter.updateResult(progressStr);
            }
        }).startAutoCheck(Constant.sTtySerialSet);

    }

    /**
     * Does nothing if checkSerialGun was never called; otherwise the check ends within about 200
     * ms and reports onFailed unless a match arrived first.
     */
    public void stopCheckGun() {
        if (autoCheckSerialGun != null) {
            autoCheckSerialGun.stop();
        }
    }

    /**
     * onFindGunFinish receives display text in both cases, not the path alone; the found path is
     * stored on Machine.
     */
    public interface CheckListener {
        void onFindGunFinish(String value);

        void onCheckSuccess();

        void onCheckFinish();
    }
}
