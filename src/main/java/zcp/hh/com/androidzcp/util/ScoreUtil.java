/*
 * Parses timed results and sorts class names and students. getScore turns a "minutes:seconds"
 * result into whole seconds, and calc maps an "MM:SS" result onto a scale from "0" to "7" using
 * separate thresholds by sex. getInStringValue extracts the first number in a string, and
 * sGradeComparator uses it to sort grade names numerically. Student lists are sorted by currentQs,
 * then by receiveTime.
 */
package zcp.hh.com.androidzcp.util;

import android.text.TextUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zcp.hh.com.androidzcp.entity.Student;

public final class ScoreUtil {
    /**
     * 根据成绩计算出总分
     *
     * @param result
     * @return
     */
    public static final int getScore(String result) {
        // Expects at least one colon. For example "3:25.7" gives 3*60 = 180 plus the seconds
        // truncated to 25, so 205; a missing colon or a non-numeric part throws.
        String arr[] = result.split(":");
        int minuteSeconds = Integer.parseInt(arr[0]) * 60;
        int seconds = (int) Float.parseFloat(arr[1]);
        return minuteSeconds + seconds;
    }

    /**
     * 根据性别判断考试项目
     *
     * @param sex
     * @return
     */
    public static final int getExamEvent(String sex) {
        // A null sex, or exactly "男" or "1", gives 9 (matches must cover the whole string);
        // anything else gives 8.
        return sex == null || sex.matches("男|1") ? 9 : 8;
    }


    public static final Pattern PATTERN_VALUE = Pattern.compile("\\d+");


    /**
     * 提取字符串中的数字
     *
     * @param str
     * @return
     */
    public static int getInStringValue(String str) {
        // Returns -1 for null or empty input, for input without digits, and for a digit run too
        // long for an int. Otherwise it returns the first digit run, so "Class 12 group 3" gives
        // 12; a minus sign is ignored.
        if (TextUtils.isEmpty(str)) {
            return -1;
        }
        Matcher m = PATTERN_VALUE.matcher(str);
        if (m.find()) {
            String digits = m.group();
            try {
                return Integer.parseInt(digits);
            } catch (Exception e) {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Strings whose first number is positive are ordered by that number, so "2" comes before "10".
     * Otherwise the comparator falls back to string order, and an empty name comes first.
     */
    public static final Comparator sGradeComparator = new Comparator<String>() {
        @Override
        public int compare(String o1, String o2) {
            int t1 = ScoreUtil.getInStringValue(o1);
            int t2 = ScoreUtil.getInStringValue(o2);
            // Both values are positive ints here, so the subtraction cannot overflow. If only one
            // side has a number, as in "10" against "abc", the string-order fallback puts "10"
            // first.
            if (t1 > 0 && t2 > 0) {
                return t1 - t2;
            }
            if (TextUtils.isEmpty(o1)) {
                return TextUtils.isEmpty(o2) ? 0 : -1;
            }
            if (TextUtils.isEmpty(o2)) {
                return 1;
            }

            return o1.compareTo(o2);
        }
    };

    /**
     * 排序班级
     *
     * @param grades
     */
    public static void sortGrades(List<String> grades) {
        if (grades == null || grades.size() == 0)
            return;
        Collections.sort(grades, sGradeComparator);
    }

    /**
     * Higher currentQs sorts first. Equal currentQs sort by ascending receiveTime, so the earlier
     * receipt comes first.
     */
    public static final Comparator sScoreComparator = new Comparator<Student>() {
        @Override
        public int compare(Student o1, Student o2) {
            if (o1.currentQs != o2.currentQs)
                return   o2.currentQs-o1.currentQs;
            return (int) (o1.receiveTime - o2.receiveTime);
        }
    };

    /*
     *根据成绩排序
     */
    public static void sortStudentsByScore(List<Student> studentList) {
        // Sorts in place and ignores null. Collections.sort is stable, so fully tied students keep
        // their existing order.
        if (studentList == null) return;
        Collections.sort(studentList, sScoreComparator);
    }


    /*
     * 计算体测成绩分值
      */
    /**
     *
     * @param res  1:11.11
     * @param isMan 是否是男生
     * @return
     */

    public static String  calc(String res, boolean isMan) {
         // Exactly "00:00.00" scores "0" before any parsing. Only the first five characters are
         // used, so res must start with "MM:SS". The colon becomes a dot, so "04:05.30" gives
         // 4.05: minutes compare before seconds, and the hundredths are dropped.
         if(res.equals("00:00.00"))
             return "0";
             double r = Double.parseDouble(res.substring(0,5).replace(":","."));



        // Thresholds are checked from slowest to fastest, and the first one met wins. For a man,
        // 4.05 fails 4.11 but meets 4.05, giving "4.5". Any value from 0.01 up to just below the
        // fastest threshold gives "7".
        if (isMan) {//男生

            if (r >= 6.41) {
                return "0";
            }
            if (r >= 6.21) {
                return "0.5";
            }
            if (r >= 6.01) {
                return "1";
            }
            if (r >= 5.41) {
                return "1.5";
            }
            if (r >= 5.21) {
                return "2";
            }
            if (r >= 5.01) {
                return "2.5";
            }
            if (r >= 4.41) {
                return "3";
            }
            if (r >= 4.21) {
                return "3.5";
            }
            if (r >= 4.11) {
                return "4";
            }
            if (r >= 4.05) {
                return "4.5";
            }
            if (r >= 3.59) {
                return "5";
            }
            if (r >= 3.53) {
                return "5.5";
            }
            if (r >= 3.47) {
                return "6";
            }
            if (r >= 3.41) {
                return "6.5";
            }
            if (r >= 0.01) {
                return "7";
            }
            return "0";
        }

        //女生成绩计算
        else {
            // The same scan with the women's thresholds; for example, 4.10 fails 4.21 but meets
            // 4.08, giving "4".
            if (r >= 5.31) {
                return "0";
            }
            if (r >= 5.21) {
                return "0.5";
            }
            if (r >= 5.11) {
                return "1";
            }
            if (r >= 5.01) {
                return "1.5";
            }
            if (r >= 4.51 ) {
                return "2";
            }
            if (r >= 4.41 ) {
                return "2.5";
            }
            if (r >= 4.31 ) {
                return "3";
            }
            if (r >= 4.21 ) {
                return "3.5";
            }
            if (r >= 4.08) {
                return "4";
            }
            if (r >= 3.58 ) {
                return "4.5";
            }
            if (r >= 3.48) {
                return "5";
            }
            if (r >= 3.40) {
                return "5.5";
            }
            if (r >= 3.33 ) {
                return "6";
            }
            if (r >= 3.26 ) {
                return "6.5";
            }
            if (r >= 0.01) {
                return "7";
            }
            return "0";
        }
    }

}
