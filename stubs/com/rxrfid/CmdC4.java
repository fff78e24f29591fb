/*
 * Stand-in for the RFID module library (a device library): write data to a student's card,
 * from the given block on (16 bytes a block, the last one padded with zeros).
 */
package com.rxrfid;

public class CmdC4 {
    private final String stuNum;
    private final byte sector;
    private final byte block;
    private final byte[] data;

    public CmdC4(String stuNum, byte sector, byte block, byte[] data) {
        this.stuNum = stuNum;
        this.sector = sector;
        this.block = block;
        this.data = data;
    }

    public String getStuNum() {
        return stuNum;
    }

    public byte getSector() {
        return sector;
    }

    public byte getBlock() {
        return block;
    }

    public byte[] getData() {
        return data;
    }
}
