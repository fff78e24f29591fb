/*
 * Holds one student record as the sync service sends and receives it, bridging it to the local
 * Student. makeStudent copies the identity fields into a new Student that is saved during sync.
 * makeUploadUser fills this object from a saved Student before upload: it converts the result text
 * to seconds and looks up the exam id, name and number in YiDongDigitalUploader.sExamMap, which
 * needs a matching entry for those fields to be set.
 */
package zcp.hh.com.androidzcp.entity.yidongdigital;

import com.elvishew.xlog.XLog;

import java.util.Map;
import java.util.regex.Matcher;

import zcp.hh.com.androidzcp.entity.IMakeStudent;
import zcp.hh.com.androidzcp.entity.IUploadUser;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.uploader.YiDongDigitalUploader;
import zcp.hh.com.androidzcp.util.StudentUtils;

public class YiDongDigitalUser implements IMakeStudent, IUploadUser {
    /**
     * These public fields are what Gson fills from the JSON and writes back; the getters and
     * setters cover only some of them.
     */
    public String schoolName, grade, className, studentName, studentId, sex, cardId, date, id;
    public String remark = "", faceImage;
    public float score;
    public String examNo, examId;

    public String examName;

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

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }


    /**
     * Mutates this object and returns it; studentId comes from stuNum and date from the Student's
     * time.
     */
    @Override
    public IUploadUser makeUploadUser(Student student) {
        this.studentId = student.stuNum;

        try {
            // The pattern yields minutes, seconds and milliseconds: groups 3, 25 and 400 give 3*60
            // + 25 + 0.4 = 205.4 seconds. With no match, or on a parse error, score keeps its
            // previous value and only a log line is written.
            Matcher matcher = StudentUtils.PATTERN_MIN_SEC_SCORE.matcher(student.result);//分:秒
            if (matcher.find()) {
                String min = matcher.group(1);
                String sec = matcher.group(2);
                String ms = matcher.group(3);
                this.score = Float.parseFloat(min) * 60 + Float.parseFloat(sec) + Float.parseFloat(ms) / 1000;
            } else {
                XLog.i("Error: not defined res to float, res:" + student.getRes());
            }
        } catch (Exception e) {
            XLog.i("convert score Exception:" + e);
        }
        this.date = student.getTime();

        YiDongDigitalExamListReponse.DataItem dataItem;
        // This project is looked up by sex, as the 1000 m event for boys and the 800 m event for
        // girls; other projects use their own name as the key. With no matching entry, the exam
        // fields keep their previous values.
        if (student.getProName().equals("中长跑")) {
            Map<String, YiDongDigitalExamListReponse.DataItem> sExamMap = YiDongDigitalUploader.sExamMap;
            if (student.isBoy()) {
                dataItem = sExamMap.get("1000米跑");
            } else {
                dataItem = sExamMap.get("800米跑");
            }
        } else {
            dataItem = YiDongDigitalUploader.sExamMap.get(student.getProName());
        }

        if (dataItem != null) {
            examId = dataItem.id;
            examName = dataItem.examName;
            examNo = dataItem.examNo;
        }

        return this;
    }

    @Override
    public Student makeStudent() {
        Student student = new Student();
        student.stuNum = this.studentId;
        student.school = this.schoolName;
        student.grade = this.grade;
        student.clazz = this.className;
        student.name = this.studentName;
        // sexId is derived from the sex text by StudentUtils.getSexId, and the text itself is
        // stored as well.
        student.sexId = StudentUtils.getSexId(this.sex);
        student.sex = this.sex;
        student.faceImage = this.faceImage;
        student.cardNum = this.cardId;
        return student;
    }

    @Override
    public String getStuNum() {
        return studentId;
    }

    @Override
    public String toString() {
        return "name:" + studentName + ",studentId:" + studentId + ",grade:" + grade + ",className:" + className + ",sex:" + sex + ",id:" + id + ",faceImage:" + faceImage;
    }
}
