/*
 * Chooses the SPUtils setter or getter by the runtime type of the value. Boolean, Integer, Long
 * and Float keep their type, and anything else is stored as text.
 */
package zcp.hh.com.androidzcp.util;

import android.content.Context;

import com.blankj.utilcode.util.SPUtils;

/**
 * Typed preference access through SPUtils' default store; the type follows the value given.
 */
public final class ShareUtil {

    private ShareUtil() {
    }

    public static void put(Context context, String key, Object value) {
        SPUtils sp = SPUtils.getInstance();
        if (value instanceof Boolean) {
            sp.put(key, (Boolean) value);
        } else if (value instanceof Integer) {
            sp.put(key, (Integer) value);
        } else if (value instanceof Long) {
            sp.put(key, (Long) value);
        } else if (value instanceof Float) {
            sp.put(key, (Float) value);
        } else {
            // Any other value, a Double or null included, is stored as String.valueOf: 1.5 becomes
            // "1.5" and null becomes "null".
            sp.put(key, String.valueOf(value));
        }
    }

    /** The stored value, of the type of defaultValue, or defaultValue when none is stored. */
    public static Object get(Context context, String key, Object defaultValue) {
        SPUtils sp = SPUtils.getInstance();
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A Double default therefore reads a string. A null default gives null when the key is
        // absent.
        return sp.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }
}
