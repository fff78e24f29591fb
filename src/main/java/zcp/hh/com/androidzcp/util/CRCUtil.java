package zcp.hh.com.androidzcp.util;

public final class CRCUtil {
    private CRCUtil() {
    }

    /** Upper-case hex of the bytes, e.g. {0x0A, 0xFF} gives "0AFF", or "0A FF" with spaces. */
    public static String byte2HexStr(byte[] bytes, boolean withSpace) {
        StringBuilder sb = new StringBuilder();
        // An empty array gives "".
        for (int i = 0; i < bytes.length; i++) {
            if (withSpace && i > 0) {
                sb.append(' ');
            }
            // & 0xff lifts a negative byte into 0..255, so -1 prints "FF" and not a sign-extended
            // "FFFFFFFF".
            sb.append(String.format("%02X", bytes[i] & 0xff));
        }
        return sb.toString();
    }
}
