/*
 * Moves data between a Student and the form in which a student result is uploaded. makeStudent
 * copies id, grade, class, name and sex into a new Student. makeUploadUser goes the other way: it
 * fills this object in place from a Student and its stored database row, converts the result into
 * seconds, fixes examEvent at 15 and stamps examData in Unix seconds, then returns this. Because
 * the receiver is changed in place, reusing one instance for several students carries over any
 * field that a later call doesn't set.
 */
package zcp.hh.com.androidzcp.entity.wuxi;

import com.elvishew.xlog.XLog;

import java.text.ParseException;
import java.util.regex.Matcher;

import org.xutils.ex.DbException;

import zcp.hh.com.androidzcp.entity.IMakeStudent;
import zcp.hh.com.androidzcp.entity.IUploadUser;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.util.DbUtil;
import zcp.hh.com.androidzcp.util.MyRegexUtils;
import zcp.hh.com.androidzcp.util.StudentUtils;

public class WuXiUser implements IMakeStudent, IUploadUser {

    /**
     * schoolName :
     * grade : 四年级
     * className : 1班
     * studentName : 张三
     * student_id : 1547
     * sex : 1
     * head_image :
     * score_1 : 60"
     * examData : 1331641444
     * score_2 : 2秒
     * examEvent : 15
     * name :
     */

    String schoolName; //	String	学校名称
    String grade; //	String	年级
    String className; //	String	班级
    String studentName; //	String	学生姓名
    String student_id; //	String	学生唯一编码
    String sex; //		String	0-女，1-男
    String head_image; //	String	学生本地头像
    String score_1; //	String	成绩1，统一时间单位为秒
    long examData; //	long	测评时间(年月日时分秒)（精确到秒）
    String score_2; //	String	成绩2，统一时间单位为秒
    int examEvent; //	int	测评项目 （秒做60次：6, 50 米：1,40米：44,蛙跳：3,踢毽子：4,网球：5,跳绳：7,1000米：8,实心球：11,800米：15,游泳 50个往返：16,游泳 25个往返：17,双手体前屈：18,躯干横向侧屈：22,引体向上：25,俯卧撑：30,仰卧举膝卷曲：32,躯干后屈：33）

    String name; //	String	身高体重教师信息写入时需要


    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getStudent_id() {
        return student_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    @Override
    public Student makeStudent() {
        Student student = new Student();
        student.stuNum = student_id;
        student.gradeId = grade;
        student.name = studentName;
        student.clazz = className;
        student.sex = sex;
        return student;
    }

    @Override
    public String getStuNum() {
        return student_id;
    }

    @Override
    public IUploadUser makeUploadUser(Student student) {
        // The id comes from the passed Student before the lookup, so the query and the upload use
        // the same stuNum.
        student_id = student.getStuNum();
        Student dbStudent = null;
        try {
            // Takes the first stored Student with this stuNum. A DbException is only printed and
            // leaves dbStudent null, so sex, head_image and name keep their earlier values.
            dbStudent = DbUtil.db.selector(Student.class).where("stuNum", "=", student_id).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (dbStudent != null) {
            sex = dbStudent.sex;

            head_image = dbStudent.faceImage;

            name = dbStudent.name;

        }

        try {
            // A result that checkIsValue accepts goes out unchanged as score_1.
            if (MyRegexUtils.checkIsValue(student.getRes())) {
                score_1 = student.getRes();
            } else {
                // Otherwise the three groups are treated as minutes, seconds and milliseconds: for
                // example "3", "25" and "400" give 3 * 60 + 25 + 400 / 1000 = 205.4.
                Matcher matcher = StudentUtils.PATTERN_MIN_SEC_SCORE.matcher(student.getRes());
                if (matcher.find()) {
                    String min = matcher.group(1);
                    String sec = matcher.group(2);
                    String ms = matcher.group(3);
                    score_1 = String.valueOf(Float.parseFloat(min) * 60 + Float.parseFloat(sec) + Float.parseFloat(ms) / 1000);
                } else {
                    // With no match, score_1 keeps its previous value, and the failure is only
                    // logged.
                    XLog.i("Error: not defined res to float, res:" + student.getRes());
                }


            }
        } catch (Exception e) {
            // Any exception here, such as a group that doesn't parse as a float, is logged and
            // swallowed, and the upload goes ahead with the old score_1.
            XLog.i("convert score Exception:" + e);
        }


        // Fixed at 15 whatever event the passed Student belongs to.
        examEvent = 15;

        // Without a time, the current time is used, converted from milliseconds to seconds.
        if (student.getTime() == null) {
            examData = System.currentTimeMillis() / 1000;
        } else {
            try {
                // The parsed time is in milliseconds, so for example 1331641444000 becomes
                // 1331641444.
                long unixTime = StudentUtils.sdf.parse(student.getTime()).getTime();
                examData = unixTime / 1000;
            } catch (ParseException e) {
                e.printStackTrace();
                // An unparsable time falls back to the current time, the same as a null one.
                examData = System.currentTimeMillis() / 1000;

            }

        }

        return this;
    }
}
