/*
 * Stand-in for usb-serial-for-android (not on Maven Central; a device library). Finds the
 * CH34x adapters (vendor 0x1A86, the one the start gun's receiver uses) among the UsbManager's
 * devices. The bytes behind an adapter are an android.serial.SerialPort.Device plugged in under
 * the UsbDevice's name (SerialPort.plug(device.getDeviceName(), ...)); opening a port plugs a
 * silent one there when none is.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.serial.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Recognizes only devices with vendor 0x1A86, unlike the library's default prober, which also
 * matches several other USB serial chip families and CDC ACM devices.
 */
public class UsbSerialProber {
    public static final int VENDOR_CH34X = 0x1A86;
    private static final UsbSerialProber defaultProber = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return defaultProber;
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> drivers = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getVendorId() == VENDOR_CH34X) {
                drivers.add(new Driver(device));
            }
        }
        return drivers;
    }

    private static final class Driver implements UsbSerialDriver {
        private final UsbDevice device;
        private final UsbSerialPort port = new Port(this);

        Driver(UsbDevice device) {
            this.device = device;
        }

        @Override
        public UsbDevice getDevice() {
            return device;
        }

        @Override
        public List<UsbSerialPort> getPorts() {
            return Collections.singletonList(port);
        }
    }

    private static final class Port implements UsbSerialPort {
        private final Driver driver;
        private SerialPort serial;
        private int baudRate = 115200;

        Port(Driver driver) {
            this.driver = driver;
        }

        @Override
        public UsbSerialDriver getDriver() {
            return driver;
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            if (connection == null) {
                throw new IOException("no connection");
            }
            String name = driver.device.getDeviceName();
            if (SerialPort.getDevice(name) == null) {
                SerialPort.plug(name, new SerialPort.Device());
            }
            serial = new SerialPort(name, baudRate);
            serial.init();
        }

        @Override
        public void close() throws IOException {
            if (serial == null) {
                throw new IOException("not open");
            }
            serial.close();
            serial = null;
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            if (serial == null) {
                throw new IOException("not open");
            }
            // Only the baud rate is kept, and it reaches the port only on the next open();
            // dataBits, stopBits and parity are ignored, whereas the library applies all four
            // settings to the adapter at once.
            this.baudRate = baudRate;
        }

        @Override
        public int write(byte[] src, int timeoutMillis) throws IOException {
            if (serial == null) {
                throw new IOException("not open");
            }
            serial.getFileOutputStream().write(src);
            return src.length;
        }

        @Override
        public int read(byte[] dest, int timeoutMillis) throws IOException {
            SerialPort s = serial;
            if (s == null) {
                throw new IOException("not open");
            }
            InputStream in = s.getFileInputStream();
            long end = System.currentTimeMillis() + timeoutMillis;
            while (in.available() == 0 && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            return in.available() == 0 ? 0 : in.read(dest, 0, Math.min(dest.length, in.available()));
        }
    }
}
