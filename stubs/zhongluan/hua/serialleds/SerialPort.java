/*
 * Stand-in for the reader board's serial library (a device library with JNI): the same playable
 * port as android.serial.SerialPort, so the board is a SerialPort.Device plugged in at
 * "/dev/" + name.
 */
package zhongluan.hua.serialleds;

public class SerialPort extends android.serial.SerialPort {

    SerialPort(String path, int baudrate) {
        super(path, baudrate);
    }

    public void SerialPortClose() {
        close();
    }
}
