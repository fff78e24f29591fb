/*
 * Stand-in for the jkkc network camera recorder SDK (a device library): the SDK's shared state.
 */
package com.jkkc.cn.recorder.util;

public class SystemValue {
    /** The camera found by the last search. */
    public static String deviceId;
}
