/*
 * Maps one student row to the HAUser table through xUtils annotations and marks the fields for
 * Gson with @Expose. An instance can be built from a Student, which copies the group data, ID
 * number, score and sex. getID then turns the sex value into one of two codes. The serial, All,
 * school, grade, class, name and sex fields are stored as columns but have no @Expose. A Gson
 * instance that serializes only exposed fields therefore leaves them out.
 */
package zcp.hh.com.androidzcp.entity.huaian;

import com.google.gson.annotations.Expose;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import zcp.hh.com.androidzcp.entity.Student;

@Table(name = "HAUser")
public class HAUser {

    /**
     * GroupCode : 232
     * GroupNo : 001
     * GroupIndex : 101
     * Name : 张三
     * IDNumber :
     * Score : 1
     * ExamEvent : EN003
     * UserKey : HAPE
     * DeviceNo : DEVICE_NUM_PLACEHOLDER
     * Remark : 备注
     */
    @Column(name = "SN")
    String SN;
    @Column(name = "All")
    String All;
    @Column(name = "SchoolName")
    String SchoolName;
    @Column(name = "Grade")
    String Grade;
    @Column(name = "ClassNo")
    String ClassNo;
    @Column(name = "Name")
    String Name;
    /**
     * IDNumber is the table's primary key, and autoGen is false. The value must be set before a
     * row is saved, because the database will not generate it, and two objects with the same
     * IDNumber refer to the same row.
     */
    @Expose
    @Column(autoGen = false, isId = true, name = "IDNumber")
    String IDNumber;
    @Column(name = "Sex")
    public String Sex;
    @Expose
    @Column(name = "Score")
    String Score;
    @Expose
    @Column(name = "ExamEvent")
    String ExamEvent;
    @Expose
    @Column(name = "UserKey")
    String UserKey;
    @Expose
    @Column(name = "DeviceNo")
    String DeviceNo;
    @Expose
    @Column(name = "Remark")
    String Remark;
    /**
     * These three group fields are filled by the Student constructor from xueji, group and
     * groupId, in that order.
     */
    @Expose
    @Column(name = "GroupCode")
    String GroupCode;
    @Expose
    @Column(name = "GroupNo")
    String GroupNo;
    @Expose
    @Column(name = "GroupIndex")
    String GroupIndex;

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

    public HAUser() {
    }

    /**
     * Copies only six values. Name, ExamEvent, UserKey, DeviceNo, Remark and the school columns
     * stay null until their setters are called.
     */
    public HAUser(Student student) {
        GroupCode = student.getXueji();
        GroupNo = student.getGroup();
        GroupIndex = student.getGroupId();
        IDNumber = student.getStuNum();
        Score = student.getResult();
        Sex = student.getSex();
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

    /**
     * Returns E001 when Sex is "男" or "1" and E002 for any other value, such as "女" or "2". Sex
     * must not be null, because equals is called on it directly.
     */
    public String getID() {
        if (Sex.equals("男") || Sex.equals("1")) {
            return "E001";
        }
        return "E002";
    }
}
