/*
 * Stand-in for the reader board's serial library (a device library with JNI): opens a port by
 * name ("ttyS2" is /dev/ttyS2). A port with nothing plugged in fails on its first write.
 */
package zhongluan.hua.serialleds;

import android.util.Log;

public class SerialManager {

    public SerialPort getSerialPorts(String name, int baudrate) {
        SerialPort port = new SerialPort(name.startsWith("/") ? name : "/dev/" + name, baudrate);
        if (!port.init()) {
            Log.w("SerialManager", "nothing at " + port.getSerialFilePath());
        }
        return port;
    }
}
