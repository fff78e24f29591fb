/*
 * Prints to a serial port through a single shared instance. Construction calls init, which opens
 * the port named by Machine's printSerial at 9600 baud and keeps it in mSerialPort. Each print
 * method checks the port, then writes bytes from PrintUtil or the given string in an xUtils
 * background task, so callers do not block. stop() closes the port's streams and drops both the
 * port and the shared instance.
 */
package zcp.hh.com.androidzcp.print;

import android.content.Context;
import android.serial.SerialPort;
import android.serial.SerialPortManager;

import com.elvishew.xlog.XLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.task.AbsTask;
import org.xutils.x;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.util.PrintUtil;

/**
 * 串口打印
 */
public class SerialPrinter implements Iprint {

    SerialPort mSerialPort;
    Context context;
    /**
     * Shared instance, created lazily by getInstence and cleared by stop().
     */
    private static SerialPrinter print;

    private SerialPrinter(Context context) {
        init(context);
    }

    /**
     * The context is used only on first creation; later calls return the existing instance and
     * ignore it.
     */
    public static SerialPrinter getInstence(Context context) {
        if (print == null) {
            print = new SerialPrinter(context);
        }
        return print;
    }

    @Override
    public void init(Context context) {
        this.context = context;
        String result = SerialPortManager.init(Machine.getInstance().printSerial, 9600);
        // Null when the port could not be opened; each print method then prints nothing.
        mSerialPort = SerialPortManager.getInstance().getSerialPort(Machine.getInstance().printSerial);
        XLog.i("printer init result:" + result);
    }

    @Override
    public void print(final List<Student> students) {
        // students must be non-null, since size() is called here before any check.
        XLog.i("serial print " + mSerialPort + ",student size:" + students.size());
        if (mSerialPort != null) {
            AbsTask task = new AbsTask() {

                @Override
                protected Object doBackground() throws Throwable {
                    // Checked again because stop() or an error may have cleared the field before
                    // the task ran.
                    if (mSerialPort != null) {
                        try {
                            HashMap<String, String> names = new HashMap<>();
                            int j = students.size();
                            for (int i = 0; i < j; i++) {
                                names.put(students.get(i).getStuNum(), students.get(i).getName());
                            }
                            // The whole list is turned into one byte array and written in a single
                            // call.
                            mSerialPort.getFileOutputStream().write(PrintUtil.getPrintBytes(students));
                        } catch (Exception e) {
                            e.printStackTrace();
                            XLog.i("print Exception:" + e);
                        }
                    }
                    return null;
                }

                @Override
                protected void onSuccess(Object result) {
                }

                @Override
                protected void onError(Throwable ex, boolean isCallbackError) {
                    // Dropping the port makes later print calls do nothing until init runs again.
                    mSerialPort = null;
                    XLog.i("print onError:" + ex);
                    ex.printStackTrace();
                }
            };
            x.task().start(task);
        }else{
            XLog.i("Print SerialPort is null");
        }
    }

    @Override
    public void print(final Student student) {
        if (mSerialPort != null) {
            AbsTask task = new AbsTask() {
                @Override
                protected Object doBackground() throws Throwable {
                    if (mSerialPort != null) {
                        try {
                            mSerialPort.getFileOutputStream().write(PrintUtil.getPrintBytes(student));
                            // Short pause between the student's data and the feed command.
                            Thread.sleep(10);
                            mSerialPort.getFileOutputStream().write(feedLine);
                        } catch (Exception e) {
                            e.printStackTrace();
                            XLog.i("print onError:" + e);
                        }
                    }
                    return null;
                }

                @Override
                protected void onSuccess(Object result) {
                }

                @Override
                protected void onError(Throwable ex, boolean isCallbackError) {
                    ex.printStackTrace();
                }
            };
            x.task().start(task);
        }
    }

    /**
     * Fixed command bytes written after each single student's print.
     */
    final byte[] feedLine = new byte[]{0x1B, 0x64, 0x01};

    @Override
    public void print(final String printcontent) {
        if (mSerialPort != null) {
            AbsTask task = new AbsTask() {
                @Override
                protected Object doBackground() throws Throwable {
                    if (mSerialPort != null) {
                        try {
                            // Encodes with the platform default charset.
                            mSerialPort.getFileOutputStream().write(printcontent.getBytes());

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }

                @Override
                protected void onSuccess(Object result) {
                }

                @Override
                protected void onError(Throwable ex, boolean isCallbackError) {
                    ex.printStackTrace();
                }
            };
            x.task().start(task);
        }
    }

    @Override
    public void stop() {

        // Each stream is closed in its own try, so a failure on one still lets the other close.
        // The finally block clears both fields in every case.
        try {
            if (mSerialPort != null) {
                try {
                    if (mSerialPort.getFileOutputStream() != null) {
                        mSerialPort.getFileOutputStream().close();
                    }
                } catch (IOException e) {
                }
                try {
                    if (mSerialPort.getFileInputStream() != null) {
                        mSerialPort.getFileInputStream().close();
                    }
                } catch (IOException e) {
                }
            }
        } catch (Exception e) {
        } finally {
            mSerialPort = null;
            // The next getInstence call builds a new printer and opens the port again.
            print = null;
        }
    }
}
