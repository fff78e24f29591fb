/*
 * Stand-in for the RFID module library (a device library): read one block of a card.
 */
package com.rxrfid;

public class CmdC3 {
    private final byte sector;
    private final byte block;

    public CmdC3(byte sector, byte block) {
        this.sector = sector;
        this.block = block;
    }

    public byte getSector() {
        return sector;
    }

    public byte getBlock() {
        return block;
    }
}
