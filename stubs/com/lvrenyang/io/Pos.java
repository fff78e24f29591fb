/*
 * Stand-in for the lvrenyang POS printer library (a device library): the printer commands sit on
 * an IO connection; the app writes through IO directly.
 */
package com.lvrenyang.io;

public class Pos {
    public USBPrinting IO;

    public void Set(USBPrinting io) {
        IO = io;
    }
}
