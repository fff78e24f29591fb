/*
 * Describes one student record. The @Expose fields hold the exam event, remark, user key, group
 * index, number and code, score, device number and ID number, while school, class, name, sex, sn,
 * all and grade are plain fields. With a Gson built using excludeFieldsWithoutExposeAnnotation,
 * only the first group is read or written, while a default Gson handles all of them. Accessors
 * pair fields with differently cased names, such as getUserKey for UserKey and getSN for sn.
 */
package zcp.hh.com.androidzcp.entity.ydsj;

import com.google.gson.annotations.Expose;

public class YDSJUser {
    /**
     * Gson uses the field name as the JSON key, so these map to "ExamEvent", "Remark", "UserKey"
     * and so on, while groupIndex, groupNo, groupCode and idnumber stay lower-case.
     */
    @Expose
    String ExamEvent;
    @Expose
    String Remark;
    @Expose
    String UserKey;
    @Expose
    int groupIndex;
    @Expose
    int groupNo;
    @Expose
    String groupCode;
    @Expose
    String Score;
    @Expose
    String DeviceNo;
    @Expose
    String idnumber;

    String schoolName;
    String classNo;
    String name;
    int sex;
    int sn;
    int all;
    int grade;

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

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getClassNo() {
        return classNo;
    }

    public void setClassNo(String classNo) {
        this.classNo = classNo;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * getIDNumber and setIDNumber both work on the lower-case idnumber field.
     */
    public String getIDNumber() {
        return idnumber;
    }

    public int getSN() {
        return sn;
    }

    public void setSN(int SN) {
        this.sn = SN;
    }

    public int getAll() {
        return all;
    }

    public void setAll(int all) {
        this.all = all;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getGroupNo() {
        return groupNo;
    }

    public void setGroupNo(int groupNo) {
        this.groupNo = groupNo;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }


    public void setIDNumber(String IDNumber) {
        this.idnumber = IDNumber;
    }

    /**
     * Static, so it reads no field of any record.
     */
    public static String getID() {
        return "";
    }

}
