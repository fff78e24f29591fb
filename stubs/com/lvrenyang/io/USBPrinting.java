/*
 * Stand-in for the lvrenyang POS printer library (a device library): a USB printer connection.
 * What the app prints goes to the android.serial.SerialPort.Device plugged in under the
 * UsbDevice's name (a silent one is plugged there when none is), so its written() bytes are what
 * the printer got.
 */
package com.lvrenyang.io;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.serial.SerialPort;

import java.io.IOException;

public class USBPrinting {
    private UsbDeviceConnection connection;
    private SerialPort port;

    public synchronized boolean Open(UsbManager usbManager, UsbDevice device) {
        Close();
        connection = usbManager.openDevice(device);
        if (connection == null) {
            return false;
        }
        String name = device.getDeviceName();
        if (SerialPort.getDevice(name) == null) {
            SerialPort.plug(name, new SerialPort.Device());
        }
        port = new SerialPort(name, 0);
        return port.init();
    }

    public synchronized boolean IsOpened() {
        return port != null;
    }

    public synchronized void Close() {
        if (port != null) {
            port.close();
            port = null;
        }
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    /** Returns the number of bytes written, -1 when not open or the write failed. */
    public synchronized int Write(byte[] buffer, int offset, int count) {
        if (port == null) {
            return -1;
        }
        try {
            port.getFileOutputStream().write(buffer, offset, count);
            return count;
        } catch (IOException e) {
            return -1;
        }
    }
}
