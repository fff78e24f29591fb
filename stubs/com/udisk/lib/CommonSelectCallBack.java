/*
 * Stand-in for the vendor's U-disk file chooser (not served): receives the chosen java.io.File
 * (the real chooser may also hand over a libaums UsbFile).
 */
package com.udisk.lib;

public interface CommonSelectCallBack {
    void onSelectSingleCallBack(Object file);
}
