/*
 * Stand-in for the RFID reader library (a device library): what a reader read from a card,
 * posted on the EventBus.
 */
package com.hh.rfidlib;

public class DataEntity {
    private final byte[] data;
    private final int type;
    private final int index;

    /** type 1: the card's serial number; type 2: the content of the blocks read. */
    public DataEntity(byte[] data, int type, int index) {
        this.data = data;
        this.type = type;
        this.index = index;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return "DataEntity{type=" + type + ", index=" + index + ", data=" + ShopinReader.byte2HexStr(data, " ") + "}";
    }
}
