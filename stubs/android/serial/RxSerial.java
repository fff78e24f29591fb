/*
 * Stand-in for the vendor's reactive serial helper (a device library): sends commands and hands
 * each burst of received bytes to the callback until closed or the read time runs out.
 */
package android.serial;

import java.io.IOException;
import java.io.InputStream;

public class RxSerial {
    private final SerialPort serialPort;
    private SerialCallBack callBack;
    private volatile long readTotalTime = 3000;
    private volatile long lastActive = System.currentTimeMillis();
    private volatile boolean closed;

    public RxSerial(SerialPort serialPort) {
        this.serialPort = serialPort;
        Thread reader = new Thread(this::read, "RxSerial " + serialPort.getSerialFilePath());
        reader.setDaemon(true);
        reader.start();
    }

    public void setSerialCallBack(SerialCallBack callBack) {
        this.callBack = callBack;
    }

    public void setReadTotalTime(int ms) {
        this.readTotalTime = ms;
    }

    public void sendData(byte[] data) {
        lastActive = System.currentTimeMillis();
        String path = serialPort.getSerialFilePath();
        try {
            serialPort.getFileOutputStream().write(data);
            if (callBack != null) {
                callBack.onSendCmd(path, toHex(data));
            }
        } catch (IOException e) {
            if (callBack != null) {
                callBack.onError(path, path + " write error:" + e.getMessage());
            }
        }
    }

    public void close() {
        closed = true;
    }

    private void read() {
        InputStream in = serialPort.getFileInputStream();
        byte[] buffer = new byte[1024];
        while (!closed && System.currentTimeMillis() - lastActive < readTotalTime) {
            try {
                if (in.available() == 0) {
                    Thread.sleep(20);
                    continue;
                }
                Thread.sleep(30); // lets the rest of a frame arrive
                int n = in.read(buffer, 0, Math.min(buffer.length, in.available()));
                if (n > 0 && callBack != null) {
                    byte[] data = new byte[n];
                    System.arraycopy(buffer, 0, data, 0, n);
                    callBack.onReceiveCmd(serialPort.getSerialFilePath(), data, toHex(data));
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    public interface SerialCallBack {
        void onSendCmd(String serialPath, String cmd);

        void onError(String serialPath, String errorCode);

        void onReceiveCmd(String serialPath, byte[] bytes, String cmd);
    }
}
