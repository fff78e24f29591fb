/*
 * Stand-in for the RFID module library (a device library): what RfidThread reports, on the main
 * thread.
 */
package com.rxrfid;

public interface CallbackListener {
    void onOpenSerialSuccess(String serial);

    void onOpenSerialFailed(String serial);

    void onInitFailed(String serial, String msg);

    void onInitSuccess(String serial);

    void onInitKeyFailed(String msg);

    void onInitKeySuccess();

    /** card: the card's serial number in upper-case hex. */
    void onFindCard(String card);

    void onReadBlockSuccess(RfidMsg msg);

    void onReadBlockFailed(String card, String msg);

    /** msg: on success the student number whose data was written, else why it failed. */
    void onWriteBlock(String card, boolean isSuccess, String msg);
}
