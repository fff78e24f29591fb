/*
 * Validates form input strings with regular expressions; every check uses String.matches, which
 * must match the whole string, and the varargs checks stop at the first argument that decides the
 * result.
 */
package zcp.hh.com.androidzcp.util;

import android.text.TextUtils;

public final class MyRegexUtils {
    public static final String VALUE_REGEX="[-+]?\\d+(\\.\\d+)?";
    /**
     * Returns true if any argument is null or empty.
     */
    public static boolean checkParametersHasEmpty(String... strings){
        for(String str :strings){
            if (TextUtils.isEmpty(str)){
                return true;
            }
        }
        return false;
    }
    /**
     * True if any argument is not made only of digits, so "" and "-1" both count.
     */
    public static boolean checkParametersHasString(String... strings){
        for(String str:strings){
            if (!str.matches("\\d+")){
                return true;
            }
        }
        return false;
    }
    /**
     * Opposite of checkParametersHasString: true only when every argument is one or more digits.
     */
    public static boolean checkIsDigit(String... strs){
        for(String str:strs){
            if (!str.matches("\\d+")){
                return false;
            }
        }
        return true;
    }
    public static boolean checkIsValue(String... strs){
        for(String str:strs){
            // Accepts an optional sign and an optional decimal part with digits on both sides of
            // the point: "-3.5" and "+7" pass, while "3." and ".5" fail.
            if (!str.matches("^[-+]?\\d+(\\.\\d+)?$")){
                return false;
            }
        }
        return true;
    }
    public static boolean checkIsZero(String str){
        // Matches "0", or zeros on both sides of a point such as "0.00"; "00" fails.
        return str.matches("0+\\.0+|0");
    }
    public static boolean checkIsStanardGradeId(String... str){
        for(String s:str){
            // Accepts 11 to 16, 21 to 23, 31 to 33, 41 to 43, and 44.
            if (!s.matches("^1[1-6]|[2-4][1-3]|44$")){

                return false;
            }
        }
        return true;

    }
    public static boolean checkSecondRange(String str){
        // Two digits from 30 upward, or three digits without a leading zero: 30 to 999.
        return str.matches("[3-9]\\d|[1-9]\\d{2}");
    }
    public static boolean checkIntervalRange(String str){
        // Same shape starting at 50: 50 to 999.
        return str.matches("[5-9]\\d|[1-9]\\d{2}");
    }
    public static boolean checkStartThrowRange(String str){
        // Accepts 0 to 10.
        return str.matches("\\d|10");
    }
    public static boolean checkIsIPAddress(String str){
        // Checks only the dotted shape of four groups of one to three digits, so any group may be
        // as high as 999.
        return str.matches("(\\d{1,3}\\.){3}\\d{1,3}");
    }
}
