/*
 * Stand-in for the RFID reader library (a device library): the commands that read one Mifare
 * block through the reader board. Frames are 02 cmd p1 p2 len data.. xor 03, where xor covers
 * every byte before it (as in HhReader's INIT and READID).
 */
package com.hh.rfidlib;

public class Card {
    /** Load key: p1 sector, p2 key type (0x60 A, 0x61 B), data card number (4) + key (6). */
    public static final byte CMD_LOAD_KEY = (byte) 0xC1;
    /** Read block: p1 sector, p2 block; the reply carries the 16 bytes. */
    public static final byte CMD_READ_BLOCK = (byte) 0xC3;
    private static final byte[] DEFAULT_KEY = {-1, -1, -1, -1, -1, -1};

    private final int sector;
    private final int block;
    private final boolean keyB;
    private final byte[] key;
    private byte[] cardNum = new byte[4];

    public Card(int sector, int block) {
        this(sector, block, false, DEFAULT_KEY);
    }

    /** keyB: authenticate with key B (the default key) instead of key A. */
    public Card(int sector, int block, boolean keyB) {
        this(sector, block, keyB, DEFAULT_KEY);
    }

    public Card(int sector, int block, byte[] key) {
        this(sector, block, false, key);
    }

    private Card(int sector, int block, boolean keyB, byte[] key) {
        this.sector = sector;
        this.block = block;
        this.keyB = keyB;
        this.key = key;
    }

    /** The serial number of the card in the field; the key is loaded for it. */
    public void setCardNum(byte[] cardNum) {
        this.cardNum = cardNum;
    }

    public byte[] getKeys() {
        byte[] data = new byte[10];
        System.arraycopy(cardNum, 0, data, 0, 4);
        System.arraycopy(key, 0, data, 4, 6);
        return frame(CMD_LOAD_KEY, sector, keyB ? 0x61 : 0x60, data);
    }

    public byte[] getByte() {
        return frame(CMD_READ_BLOCK, sector, block, new byte[0]);
    }

    static byte[] frame(byte cmd, int p1, int p2, byte[] data) {
        byte[] f = new byte[data.length + 7];
        f[0] = 2;
        f[1] = cmd;
        f[2] = (byte) p1;
        f[3] = (byte) p2;
        f[4] = (byte) data.length;
        System.arraycopy(data, 0, f, 5, data.length);
        byte xor = 0;
        for (int i = 0; i < f.length - 2; i++) {
            xor ^= f[i];
        }
        f[f.length - 2] = xor;
        f[f.length - 1] = 3;
        return f;
    }
}
