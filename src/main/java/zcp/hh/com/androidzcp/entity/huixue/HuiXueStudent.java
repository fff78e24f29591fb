/*
 * Holds one student record and exposes it through the IUser getters. It reuses the id and
 * schoolName fields inherited from HuiXueSchool, and each getter returns its field as it was set,
 * with no conversion.
 */
package zcp.hh.com.androidzcp.entity.huixue;

import zcp.hh.com.androidzcp.entity.IUser;

public class HuiXueStudent extends HuiXueSchool implements IUser {

    /**
     *  "studentId": "2",
     *  "grade": "一年级",
     *  "className": "2班",
     *  "studentName": "甲乙",
     *  "sex": "1",
     *  "id": "4403",
     *  "score_1": "RXX",
     *  "score_2":"87.0"
     */

    public String studentId;
    public String grade;
    public String className;
    public String studentName;
    public String sex;
    public String score_1;
    public String score_2;
    /**
     * No getter in this class reads this field, so only direct field access reaches it.
     */
    public String schoolId;

    //  "id": "4403",
    @Override
    public String getCardNum() {
        // The card number is the inherited id field, 4403 in the sample, and is kept apart from
        // studentId, which getStudentId returns.
        return id;
    }

    @Override
    public String getStudentId() {
        return studentId;
    }

    @Override
    public String getSchoolName() {
        return schoolName;
    }

    @Override
    public String getGrade() {
        return grade;
    }

    @Override
    public String getStudentName() {
        return studentName;
    }

    @Override
    public String getSex() {
        return sex;
    }

    @Override
    public String getClassName() {
        return className;
    }

    @Override
    public String getScore_1() {
        return score_1;
    }

    @Override
    public String getScore_2() {
        return score_2;
    }
}
