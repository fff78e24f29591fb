/*
 * Stand-in for the ID card reader library's USB reader (a device library): open from
 * getInstance() until close(); the host plays the reader with swipe().
 */
package com.hh.rfidlib;

import android.app.Activity;

public class RxUSBShenfenReader extends IDCardReader {
    private static RxUSBShenfenReader instance;
    private volatile boolean open;

    /** The activity would be asked for the USB permission; the stand-in needs none. */
    public static synchronized RxUSBShenfenReader getInstance(Activity activity) {
        if (instance == null) {
            instance = new RxUSBShenfenReader();
        }
        if (!instance.open) {
            instance.start();
        }
        return instance;
    }

    public RxUSBShenfenReader setPhotoDir(String photoDir) {
        this.photoDir = photoDir;
        return this;
    }

    @Override
    public void start() {
        open = true;
    }

    @Override
    public void close() {
        open = false;
    }

    /** An ID card laid on the reader; it is reported only while the reader is open. */
    public boolean swipe(IdCardMsg msg, byte[] photo) {
        if (open) {
            deliver(msg, photo);
        }
        return open;
    }
}
