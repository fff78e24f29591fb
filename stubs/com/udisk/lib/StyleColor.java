/*
 * Stand-in for the vendor's U-disk file chooser (not served): the chooser's title colour.
 */
package com.udisk.lib;

public enum StyleColor {
    Green(0xFF2E7D32);

    final int color;

    StyleColor(int color) {
        this.color = color;
    }
}
