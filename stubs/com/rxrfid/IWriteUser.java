/*
 * Stand-in for the RFID card library's interface (a device library): the person a card write is for.
 */
package com.rxrfid;

public interface IWriteUser {
    String getStuNum();

    String getName();

    String getCardNum();
}
