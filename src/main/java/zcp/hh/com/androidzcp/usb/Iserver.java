/*
 * Contract for a serial link: open with an Operation callback, send raw bytes, check connection
 * state, and switch among three integer modes.
 */
package zcp.hh.com.androidzcp.usb;

import zcp.hh.com.androidzcp.interfaces.Operation;

public interface Iserver {
    boolean autoConfig();

    void open(Operation o);

    void close();

    boolean isSupportAnt();

    boolean sendData(byte[] bs);

    boolean isConnect();

    int getMode();

    void setMode(int mode);

    int MODE_FREE = 0; //自由模式
    int MODE_TEST = 1; //普通模式
    int MODE_AUTO_CHECK = 2;
}
