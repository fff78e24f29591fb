package zcp.hh.com.androidzcp.entity.NJBY;

/**
 * A student of the 米修体育 platform.
 */
public class NJBYUser {
    public String student_id;
    public String studentName;
    public String schoolName;
    public String className;
    public String grade;
    public String sex;
    public String cardNo;
    public String idno;
    public String picPath;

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

    public String getCardNo() {
        return cardNo;
    }

    public String getIdno() {
        return idno;
    }
}
