/*
 * Stand-in for the vendor's serial port library (a device, not served by any registry). A port
 * exists only where plug() put a Device: the device answers what the app writes and can send
 * bytes of its own, so the start command or a test plays the hardware.
 */
package android.serial;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SerialPort {
    private static final Map<String, Device> devices = new ConcurrentHashMap<>();

    private final String path;
    private final int baudrate;
    private Device device;
    private volatile boolean closed;

    public SerialPort(String path, int baudrate) {
        this.path = path;
        this.baudrate = baudrate;
    }

    public static void plug(String path, Device device) {
        devices.put(path, device);
    }

    public static void unplugAll() {
        devices.clear();
    }

    public static Device getDevice(String path) {
        return devices.get(path);
    }

    /** Opens the port; false when nothing is plugged in at that path. */
    public boolean init() {
        device = devices.get(path);
        closed = false;
        return device != null;
    }

    public String getSerialFilePath() {
        return path;
    }

    public int getBaudrate() {
        return baudrate;
    }

    public void close() {
        closed = true;
    }

    public OutputStream getFileOutputStream() {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                if (closed || device == null) {
                    throw new IOException("port closed: " + path);
                }
                byte[] data = new byte[len];
                System.arraycopy(b, off, data, 0, len);
                device.receive(data);
            }
        };
    }

    public InputStream getFileInputStream() {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                while (!closed && device != null) {
                    int n = device.take(b, off, len, 50);
                    if (n > 0) {
                        return n;
                    }
                }
                return -1;
            }

            @Override
            public int available() {
                return device == null ? 0 : device.available();
            }
        };
    }

    /** The hardware behind a port: override answer() to reply to what the app writes. */
    public static class Device {
        private final ByteArrayOutputStream written = new ByteArrayOutputStream();
        private final LinkedBlockingQueue<Byte> toHost = new LinkedBlockingQueue<>();

        /** The reply to one write, or null for none. */
        protected byte[] answer(byte[] data) {
            return null;
        }

        synchronized void receive(byte[] data) {
            written.write(data, 0, data.length);
            byte[] reply = answer(data);
            if (reply != null) {
                send(reply);
            }
        }

        /** Bytes the device sends to the app. */
        public void send(byte[] data) {
            for (byte b : data) {
                toHost.add(b);
            }
        }

        /** Every byte the app has written to the device. */
        public synchronized byte[] written() {
            return written.toByteArray();
        }

        int available() {
            return toHost.size();
        }

        int take(byte[] b, int off, int len, long waitMs) {
            try {
                Byte first = toHost.poll(waitMs, TimeUnit.MILLISECONDS);
                if (first == null) {
                    return 0;
                }
                b[off] = first;
                int n = 1;
                Byte next;
                while (n < len && (next = toHost.poll()) != null) {
                    b[off + n++] = next;
                }
                return n;
            } catch (InterruptedException e) {
                return 0;
            }
        }
    }
}
