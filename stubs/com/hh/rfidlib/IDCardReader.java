/*
 * Stand-in for the ID card reader library (a device library): a reader that, once started,
 * posts every ID card it reads as an IdCardMsg on the EventBus and keeps the card's photo.
 */
package com.hh.rfidlib;

import android.util.Log;

import org.simple.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class IDCardReader {
    protected String photoDir;

    public abstract void start();

    public abstract void close();

    /** Saves the photo as photoDir + id number + ".jpg", then posts the card. */
    protected void deliver(IdCardMsg msg, byte[] photo) {
        if (photo != null && photo.length > 0 && photoDir != null) {
            File dir = new File(photoDir);
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, msg.getId_num() + ".jpg"))) {
                out.write(photo);
            } catch (IOException e) {
                Log.w("IDCardReader", "photo not saved: " + e);
            }
        }
        EventBus.getDefault().post(msg);
    }
}
