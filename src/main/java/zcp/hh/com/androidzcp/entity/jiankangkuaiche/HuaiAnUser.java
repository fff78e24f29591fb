/*
 * Represents one examinee in both directions. makeStudent turns a downloaded record into a local
 * Student, and makeUploadUser copies a finished Student's group, ID, score and time back into this
 * object so it can be sent as an upload record. makeUploadUser changes and returns this same
 * instance, so a second call overwrites the values of the first. The ID number is the key both
 * ways: getStuNum returns IDNumber, and makeStudent stores it as both stuNum and shenfenzheng.
 */
package zcp.hh.com.androidzcp.entity.jiankangkuaiche;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.entity.IMakeStudent;
import zcp.hh.com.androidzcp.entity.IUploadUser;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.util.StudentUtils;

public class HuaiAnUser implements IUploadUser, IMakeStudent {
    public String All;
    public String SN;
    public String SchoolName;
    public String Grade;
    public String ClassNo;
    @Expose
    public String GroupCode;
    @Expose
    public String GroupNo;
    @Expose
    public String GroupIndex;
    public String Name;
    @Expose
    public String IDNumber;
    public String CardID;
    public String Sex;
    public String Photo;

    @Expose
    public String UserKey;
    @Expose
    public String ExamEvent;
    @Expose
    public String Score;
    @Expose
    public String DeviceNo;
    @Expose
    public String Remark;
    /**
     * examDate is the date written by makeUploadUser for an upload, while makeStudent reads
     * examDateAlias, so the two directions use separate fields.
     */
    @Expose
    public String examDate;
    public String examDateAlias;

    /**
     * UserKey value that makeUploadUser always writes; a subclass may replace it afterwards.
     */
    private final String defaultUserKey = "HAPE";

    public HuaiAnUser() {
    }

    public String getUserKey() {
        return UserKey;
    }

    public void setUserKey(String userKey) {
        UserKey = userKey;
    }

    public String getExamEvent() {
        return ExamEvent;
    }

    public void setExamEvent(String examEvent) {
        ExamEvent = examEvent;
    }

    public String getScore() {
        return Score;
    }

    public void setScore(String score) {
        Score = score;
    }

    public String getDeviceNo() {
        return DeviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        DeviceNo = deviceNo;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getSN() {
        return SN;
    }

    public void setSN(String SN) {
        this.SN = SN;
    }

    public String getAll() {
        return All;
    }

    public void setAll(String all) {
        All = all;
    }

    public String getSchoolName() {
        return SchoolName;
    }

    public void setSchoolName(String schoolName) {
        SchoolName = schoolName;
    }

    public String getGrade() {
        return Grade;
    }

    public void setGrade(String grade) {
        Grade = grade;
    }

    public String getClassNo() {
        return ClassNo;
    }

    public void setClassNo(String classNo) {
        ClassNo = classNo;
    }

    public String getGroupCode() {
        return GroupCode;
    }

    public void setGroupCode(String groupCode) {
        GroupCode = groupCode;
    }

    public String getGroupNo() {
        return GroupNo;
    }

    public void setGroupNo(String groupNo) {
        GroupNo = groupNo;
    }

    public String getGroupIndex() {
        return GroupIndex;
    }

    public void setGroupIndex(String groupIndex) {
        GroupIndex = groupIndex;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getIDNumber() {
        return IDNumber;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public void setIDNumber(String IDNumber) {
        this.IDNumber = IDNumber;
    }

    public String getCardID() {
        return CardID;
    }

    public void setCardID(String cardID) {
        CardID = cardID;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    /**
     * Overwrites the upload fields of this object from the given student and returns this object,
     * not a copy.
     */
    @Override
    public IUploadUser makeUploadUser(Student student) {
        GroupCode = student.getXueji();
        GroupNo = student.getGroup();
        GroupIndex = student.getGroupId();
        IDNumber = student.getStuNum();
        Score = student.getRes();
        UserKey = defaultUserKey;
        // The event code depends on the current project name, and for the first listed project
        // also on the student's sex. Any other project name leaves ExamEvent at its previous
        // value, which is null on a fresh object.
        switch (Machine.getInstance().getProName()) {
            case "中长跑":
                ExamEvent = student.isBoy() ? "E001" : "E002";
                break;
            case "3000米跑":
                ExamEvent = "E029";
                break;
            case "5000米跑":
                ExamEvent = "E030";
                break;
        }
        // DeviceNo is the device number held by the shared Machine, and Remark keeps the whole
        // time string.
        DeviceNo = Machine.getInstance().mac;
        Remark = student.getTime();

        // Keeps only the text before the first space, so a time of "<date> 10:30:00" gives
        // "<date>". A null or empty time gives an empty date instead of failing in split.
        examDate = TextUtils.isEmpty(student.getTime()) ? "" : student.getTime().split(" ")[0];
        return this;
    }

    /**
     * IDNumber doubles as the student number used to match records.
     */
    @Override
    public String getStuNum() {
        return IDNumber;
    }

    @Override
    public Student makeStudent() {
        Student student = new Student();
        // The same IDNumber fills both stuNum and shenfenzheng, so the two stay equal on a
        // downloaded student.
        student.stuNum = IDNumber;
        student.school = SchoolName;
        student.grade = Grade;
        // Grade and Sex are also turned into ids through StudentUtils, and the readable values are
        // kept next to them.
        student.gradeId = StudentUtils.getGradeId(Grade);
        student.clazz = ClassNo;
        student.xueji = GroupCode;
        student.group = GroupNo;
        student.groupId = GroupIndex;
        student.name = Name;
        student.sexId = StudentUtils.getSexId(Sex);
        student.sex = Sex;
        student.shenfenzheng = IDNumber;

        // Reads examDateAlias, not examDate, so a date set for an upload does not flow into a
        // newly created Student.
        student.examDate = examDateAlias;
        student.cardNum = CardID;
        student.faceImage = Photo;
        return student;
    }
}
