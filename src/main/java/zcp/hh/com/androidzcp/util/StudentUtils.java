package zcp.hh.com.androidzcp.util;

import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

import zcp.hh.com.androidzcp.Constant;
import zcp.hh.com.androidzcp.entity.IUser;

public final class StudentUtils {
    public static final Pattern PATTERN_MIN_SEC_SCORE = Constant.PATTERN_MIN_SEC_SCORE;
    public static final SimpleDateFormat sdf = IUser.sdf;

    private StudentUtils() {
    }

    /** "男" is 1, "女" is 2; anything else gives null. */
    public static String getSexId(String sex) {
        if (Constant.BOY.equals(sex)) {
            return "1";
        }
        if (Constant.GIRL.equals(sex)) {
            return "2";
        }
        return null;
    }
}
