/*
 * Read-only view of a student record as strings: two scores, card, school, class, grade, sex, id
 * and name.
 */
package zcp.hh.com.androidzcp.entity;

import java.text.SimpleDateFormat;

/**
 * 转换学生
 */

public interface IUser {
    /**
     * Interface fields are static and final, so every implementer shares this one formatter
     * instance.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    String getScore_1();
    String getScore_2();

    String getCardNum();

    String getSchoolName();

    String getClassName();

    String getGrade();

    String getSex();

    String getStudentId();

    String getStudentName();
}
