/*
 * Stand-in for the RFID module library (a device library): tells from a card's content whose
 * card it is (the student number a CmdC4 is for). RfidThread asks the overloads in this order and
 * takes the first answer that is not null.
 */
package com.rxrfid;

import java.util.Map;

public interface IWriteCardID {
    /** All blocks read, joined in read order. */
    String getWriteCardId(byte[] data);

    /** One block. */
    String getWriteCardId(int sec, int blk, byte[] data);

    /** sector -> block -> data. */
    String getWriteCardId(Map<Integer, Map<Integer, byte[]>> map);
}
