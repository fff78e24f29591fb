package zcp.hh.com.androidzcp.util;

import org.xutils.common.util.MD5;

/**
 * Request signature of the 广州电信 platform.
 */
public final class GZDXUtil {

    private GZDXUtil() {
    }

    /** MD5 (lower-case hex) of "deviceNum=" plus the device number, as NJBYUtil signs. */
    public static String getSign(String deviceNum) {
        // There is no secret or timestamp, so a device number always gives the same sign.
        return MD5.md5("deviceNum=" + deviceNum);
    }
}
