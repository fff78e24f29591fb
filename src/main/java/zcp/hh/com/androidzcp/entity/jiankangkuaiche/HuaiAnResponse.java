/*
 * Holds a decoded reply to the examinee-list query: a success flag, a data string carrying an
 * error code or message, and the returned students. getErr turns the known codes into fixed user
 * messages. getIStudents hands the students on as IMakeStudent values, and each of those can later
 * build a Student.
 */
package zcp.hh.com.androidzcp.entity.jiankangkuaiche;

import java.util.ArrayList;
import java.util.List;

import zcp.hh.com.androidzcp.entity.IMakeStudent;
import zcp.hh.com.androidzcp.entity.ISyncResponse;

public class HuaiAnResponse implements ISyncResponse {


    List<HuaiAnCallBack> response;
    boolean success;
    String data;
    /**
     * Examinees from the reply; this may be null, and getIStudents then treats it as empty.
     */
    List<HuaiAnUser> students;

    @Override
    public String getErr() {
        // Known codes map to fixed messages. Any other value, or a missing one, is returned
        // unchanged, so the server's own text still reaches the user.
        switch (String.valueOf(data)) {
            case "000":
                return "参数为空";
            case "100":
                return "没有权限";
            case "200":
                return "找不到项目";
            case "300":
                return "找不到日期";
            case "301":
                return "日期格式不正确";
            case "400":
                return "学生不存在";
            case "500":
                return "组不存在";
            case "501":
            case "502":
                return "组内不正确";
            case "600":
                return "成绩不正确";
        }
        return data;
    }

    @Override
    public List<IMakeStudent> getIStudents() {
        // A new list is built on every call, so callers never get null, and adding to or removing
        // from it does not change students.
        ArrayList<IMakeStudent> list = new ArrayList<>();
        if (students != null) {
            list.addAll(students);
        }
        return list;
    }

    public List<HuaiAnCallBack> getResponse() {
        return response;
    }

    public void setResponse(List<HuaiAnCallBack> response) {
        this.response = response;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public List<HuaiAnUser> getStudents() {
        return students;
    }

    public void setStudents(List<HuaiAnUser> students) {
        this.students = students;
    }
}
