/*
 * Stand-in for the vendor's common.lib.utils preference helper (not served). It stores into
 * utilcode's default SPUtils, where Machine reads the values back.
 */
package common.lib.utils;

import com.blankj.utilcode.util.SPUtils;

public class PrefUtils {

    /** Saves the value without telling any change listener. */
    public static void saveStringForKeyUnNotifyChanged(String key, String value) {
        SPUtils.getInstance().put(key, value);
    }
}
