/*
 * Stand-in for usb-serial-for-android (not on Maven Central; a device library): one serial port
 * of a USB adapter.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

public interface UsbSerialPort {
    UsbSerialDriver getDriver();

    void open(UsbDeviceConnection connection) throws IOException;

    void close() throws IOException;

    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    /** Returns the number of bytes written. */
    int write(byte[] src, int timeoutMillis) throws IOException;

    /** Waits up to timeoutMillis for bytes; returns how many were read (0: none). */
    int read(byte[] dest, int timeoutMillis) throws IOException;
}
