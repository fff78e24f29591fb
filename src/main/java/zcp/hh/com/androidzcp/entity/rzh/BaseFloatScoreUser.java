/*
 * Turns a Student into an upload record with a float score, an event code and a millisecond
 * timestamp. Both constructors parse the first five characters of the result as "mm:ss" into
 * seconds and map project name and sex to an event code; they differ only in where the exam time
 * comes from. getExamEvent holds the mapping, and checkIsValue tests whether a string is a plain
 * decimal number.
 */
package zcp.hh.com.androidzcp.entity.rzh;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import zcp.hh.com.androidzcp.entity.Student;

public class BaseFloatScoreUser {
    public String studentId;//		学生id

    public float score_1;//		成绩浮点1

    public float score_2;//		成绩浮点2

    //		成绩所属运动项目、考试类型
    public int examEvent;

    //		考试时间，毫秒时间戳
    public String examData;

    /**
     * Defaults to an empty string; score_2 has no default and no constructor sets it, so it stays
     * 0.
     */
    public String remark = "";

    public BaseFloatScoreUser() {
    }

    /**
     * This constructor always stamps the current time, ignoring any time stored on the student.
     */
    public BaseFloatScoreUser(Student student) {
        studentId = student.getStuNum();
        // The result must be at least 5 characters or substring throws, outside the try. Example:
        // "03:25.4" gives "03:25", then 3*60+25 = 205.
        String result = student.getResult().substring(0, 5);
        String[] minSec = result.split(":");
        try {
            // A non-numeric part or a missing colon is swallowed here, leaving score_1 at 0.
            score_1 = Integer.parseInt(minSec[0]) * 60 + Integer.parseInt(minSec[1]);
        } catch (Exception ignored) {
        }
        examEvent = getExamEvent(student.getProName(), student.getSex());

        examData = String.valueOf(System.currentTimeMillis());

    }

    public BaseFloatScoreUser(Student student, SimpleDateFormat sdf) {
        studentId = student.getStuNum();
        String result = student.getResult().substring(0, 5);
        String[] minSec = result.split(":");
        try {
            score_1 = Integer.parseInt(minSec[0]) * 60 + Integer.parseInt(minSec[1]);
        } catch (Exception ignored) {
        }
        examEvent = getExamEvent(student.getProName(), student.getSex());

        // A null time or one that sdf cannot parse both fall back to the current time, so examData
        // is never null.
        if (student.getTime() == null) {
            examData = String.valueOf(System.currentTimeMillis());
        } else {
            try {
                long t = sdf.parse(student.getTime()).getTime();
                examData = String.valueOf(t);
            } catch (ParseException e) {
                e.printStackTrace();
                examData = String.valueOf(System.currentTimeMillis());
            }
        }


    }

    /**
     * A null proName skips the switch and uses the sex rule, which the default case also uses. sex
     * must not be null. matches needs the whole string to be "男" or "1" to give 9, so "男性" gives
     * 8.
     */
    public int getExamEvent(String proName, String sex) {
        if (proName == null) {
            if (sex.matches("男|1")) return 9;
            else return 8;
        }
        switch (proName) {
            case "400米跑": {
                return 32;
            }
            case "1500米跑": {
                return 41;
            }
            case "3000米跑": {
                return 29;
            }
            case "5000米跑": {
                return 30;
            }
            default: {
                if (sex.matches("男|1")) return 9;
                else return 8;
            }
        }
    }

    /**
     * Accepts an optional sign, digits and an optional fraction: "-3.5" and "12" pass, ".5", "3."
     * and "" fail. A null value throws.
     */
    public static final boolean checkIsValue(String value) {
        return value.matches("^[-+]?\\d+(\\.\\d+)?$");
    }

}
