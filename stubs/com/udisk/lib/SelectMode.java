/*
 * Stand-in for the vendor's U-disk file chooser (not served): what may be chosen.
 */
package com.udisk.lib;

public enum SelectMode {
    SelectSingleFile, SelectSingleDir
}
