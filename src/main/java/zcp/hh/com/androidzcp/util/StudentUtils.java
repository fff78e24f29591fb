package zcp.hh.com.androidzcp.util;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zcp.hh.com.androidzcp.Constant;
import zcp.hh.com.androidzcp.entity.IUser;
import zcp.hh.com.androidzcp.entity.Student;

public final class StudentUtils {
    public static final Pattern PATTERN_MIN_SEC_SCORE = Constant.PATTERN_MIN_SEC_SCORE;
    public static final SimpleDateFormat sdf = IUser.sdf;

    /**
     * The lazy first group lets group 2 take every trailing digit: "A009" splits into "A" and
     * "009".
     */
    private static final Pattern TRAILING_DIGITS = Pattern.compile("^(.*?)(\\d+)$");
    /**
     * Used with matches(), so the whole trimmed text must be a code: "31" passes, "17" and "311"
     * do not.
     */
    private static final Pattern GRADE_CODE = Pattern.compile("1[1-6]|2[1-3]|3[1-3]|4[1-4]");
    /** Grade names to the grade codes of the 国家学生体质健康标准 (11-16, 21-23, 31-33, 41-44). */
    private static final Map<String, String> GRADE_IDS = new HashMap<>();

    static {
        // i runs 0..5. Primary grades get codes 11-16, junior and senior only 1-3 (21-23, 31-33),
        // university 1-4 (41-44).
        String[] digits = {"一", "二", "三", "四", "五", "六"};
        for (int i = 0; i < 6; i++) {
            String d = digits[i];
            GRADE_IDS.put(d + "年级", "1" + (i + 1));
            GRADE_IDS.put("小学" + d + "年级", "1" + (i + 1));
            if (i < 3) {
                GRADE_IDS.put("初" + d, "2" + (i + 1));
                GRADE_IDS.put("初中" + d + "年级", "2" + (i + 1));
                GRADE_IDS.put("高" + d, "3" + (i + 1));
                GRADE_IDS.put("高中" + d + "年级", "3" + (i + 1));
            }
            if (i < 4) {
                GRADE_IDS.put("大" + d, "4" + (i + 1));
                GRADE_IDS.put("大学" + d + "年级", "4" + (i + 1));
            }
        }
        // The loop never writes these keys, so they add junior codes for the nine-year grade names
        // without overwriting.
        GRADE_IDS.put("七年级", "21");
        GRADE_IDS.put("八年级", "22");
        GRADE_IDS.put("九年级", "23");
    }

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

    /** 1 is "男", 2 is "女"; any other value is returned as it is. */
    public static String getSexById(String id) {
        if (Student.SEX_BOY_ID.equals(id)) {
            return Constant.BOY;
        }
        if (Student.SEX_GIRL_ID.equals(id)) {
            return Constant.GIRL;
        }
        return id;
    }

    /**
     * The grade code of a grade name such as "初二" (22) or "高中一年级" (31); a name that already
     * is a code is returned as it is, an unknown one gives null.
     */
    public static String getGradeId(String gradeName) {
        if (gradeName == null) {
            return null;
        }
        // Trimmed before both lookups, so " 初二 " still gives 22.
        String name = gradeName.trim();
        if (GRADE_CODE.matcher(name).matches()) {
            return name;
        }
        return GRADE_IDS.get(name);
    }

    /** A student that is not in the database, marked "临时" in name, grade and class. */
    public static Student createTempStudent(String stuNum) {
        Student s = new Student();
        s.setStuNum(stuNum);
        s.setName(Constant.TEMP);
        s.setSex(Constant.BOY);
        s.setGrade(Constant.TEMP);
        s.setClazz(Constant.TEMP);
        return s;
    }

    /**
     * The number after stuNum: its trailing digits plus one, keeping their width ("A009" gives
     * "A010", "99" gives "100"). Without trailing digits a "1" is appended.
     */
    public static String getAutoNumAdd1(String stuNum) {
        if (stuNum == null) {
            return "1";
        }
        Matcher m = TRAILING_DIGITS.matcher(stuNum);
        if (!m.matches()) {
            return stuNum + "1";
        }
        String digits = m.group(2);
        // BigInteger lets digit runs longer than a long still count up, e.g. twenty nines.
        String next = new BigInteger(digits).add(BigInteger.ONE).toString();
        StringBuilder sb = new StringBuilder(m.group(1));
        // Zeros pad back to the old width. When the carry widens the number ("99" to "100"), no
        // padding is added and the result grows by one.
        for (int i = next.length(); i < digits.length(); i++) {
            sb.append('0');
        }
        return sb.append(next).toString();
    }
}
