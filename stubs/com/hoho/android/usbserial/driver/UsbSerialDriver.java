/*
 * Stand-in for usb-serial-for-android (not on Maven Central; a device library): a USB serial
 * adapter and its ports.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriver {
    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
