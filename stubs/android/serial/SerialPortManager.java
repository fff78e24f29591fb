/*
 * Stand-in for the vendor's serial port manager (a device library): keeps the ports opened by
 * path until clear().
 */
package android.serial;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SerialPortManager {
    private static final SerialPortManager instance = new SerialPortManager();
    private final Map<String, SerialPort> ports = new ConcurrentHashMap<>();

    public static SerialPortManager getInstance() {
        return instance;
    }

    public static String init(String path) {
        return init(path, 115200);
    }

    /** Opens the port and keeps it; returns a line saying how that went. */
    public static String init(String path, int baudrate) {
        SerialPort port = new SerialPort(path, baudrate);
        if (port.init()) {
            instance.ports.put(path, port);
            return "open " + path + " ok, baudrate:" + baudrate;
        }
        return "open " + path + " failed";
    }

    public SerialPort getSerialPort(String path) {
        return path == null ? null : ports.get(path);
    }

    public void clear() {
        for (SerialPort port : ports.values()) {
            port.close();
        }
        ports.clear();
    }
}
