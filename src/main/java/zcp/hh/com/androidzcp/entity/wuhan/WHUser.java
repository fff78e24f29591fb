/*
 * Plain student record with public fields. The no-argument constructor leaves every field null.
 */
package zcp.hh.com.androidzcp.entity.wuhan;

import zcp.hh.com.androidzcp.entity.Student;

/**
 * A student of the 武汉 platform.
 */
public class WHUser {
    public String student_id;
    public String studentName;
    public String schoolName;
    public String className;
    public String grade;
    public String sex;
    public String score_1;

    public WHUser() {
    }

    /** An upload record: the student's number and name, with the result as score_1. */
    public WHUser(Student student) {
        // Only the number, name and score_1 are filled here; school, class, grade and sex stay
        // null in an upload record.
        student_id = student.getStuNum();
        studentName = student.getName();
        // A student with no result yet gets Student.DEFAULT_TIME, so score_1 is not left null.
        score_1 = student.getResult() == null ? Student.DEFAULT_TIME : student.getResult();
    }

    public String getStudent_id() {
        return student_id;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getClassName() {
        return className;
    }

    public String getGrade() {
        return grade;
    }

    public String getSex() {
        return sex;
    }

    public String getScore_1() {
        return score_1;
    }
}
