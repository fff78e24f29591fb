/*
 * Stand-in for the RFID reader library (a device library): the card number formats.
 */
package com.hh.rfidlib;

import java.math.BigInteger;

public class ShopinReader {

    /**
     * The bytes as one unsigned big-endian number in decimal, at least 10 digits (the setting
     * "十进制转换" picks this form): {0x00, 0x12, 0xD6, 0x87} gives "0001234567".
     */
    public static String bytesToHex(byte[] data, int offset, int length) {
        byte[] part = new byte[length];
        System.arraycopy(data, offset, part, 0, length);
        StringBuilder sb = new StringBuilder(new BigInteger(1, part).toString());
        while (sb.length() < 10) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /** Upper-case hex, each byte followed by separator: {0x0A, 0xFF} with "" gives "0AFF". */
    public static String byte2HexStr(byte[] data, String separator) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b)).append(separator);
        }
        return sb.toString();
    }
}
