/*
 * Output record built from a Student for Gson serialization, holding the student number, result,
 * time, name, sex code, project code and qs. When the Gson builder excludes fields without
 * @Expose, school is left out of the output.
 */
package zcp.hh.com.androidzcp.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OutputOld {
    @Expose
    @SerializedName("studentNum")
    public String studentNum;
    @SerializedName("school")
    public String school;

    /**
     * The default of "10" survives only the no-argument constructor; the Student constructor
     * replaces it.
     */
    @Expose
    @SerializedName("projectCode")
    public String projectCode = "10";
    @Expose
    @SerializedName("result")
    public String result;
    @Expose
    @SerializedName("time")
    public String time;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("sex")
    public String sex;
    @Expose
    public int qs;

    /**
     * These constants are static, so Gson does not write them with the instance.
     */
    public static final String REQ_SCHOOL_LIST = "1000";
    public static final String REQ_STUDENT_LIST = "1001";


    public OutputOld(Student s) {
        studentNum = s.getStuNum();
        // Keeps the first five characters and turns colons into dots, so "01:05.43" becomes
        // "01.05"; a result shorter than five characters throws.
        result = s.getResult().substring(0,5).replace(":",".");
        time = s.getTime();
        name = s.getName();
        // Any sex other than exactly "男" becomes "1", and a null sex throws.
        sex = s.getSex().equals("男")?"0":"1";
        // The project code follows the sex code: "101" for "0" and "102" otherwise.
        projectCode = sex.equals("0")?"101":"102";
        qs = s.currentQs;
    }

    public OutputOld() {
    }

    public String getStudentNum() {
        return studentNum;
    }

    public void setStudentNum(String studentNum) {
        this.studentNum = studentNum;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getQs() {
        return qs;
    }

    public void setQs(int qs) {
        this.qs = qs;
    }
}
