/*
 * Stand-in for the RFID card library's interface (a device library): a score to write to a card.
 */
package com.rxrfid;

public interface IWriteScore {
    String getStuNum();

    String getRes();

    IWriteUser getWriteUser();
}
