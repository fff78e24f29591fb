/*
 * Holds a reply with a success flag, a data string, a list of HACallBack entries and a list of
 * HAUser students. getErr turns the data value into a readable message when it is a known code.
 */
package zcp.hh.com.androidzcp.entity.huaian;

import java.util.List;

public class HAResponse {
    List<HACallBack> response;
    List<HAUser> students;
    /**
     * A primitive, so it stays false unless something sets it.
     */
    boolean success;
    /**
     * Read by getErr as a status code as well as returned raw by getData.
     */
    String data;

    /**
     * Known three-digit codes map to fixed Chinese messages, and 501 and 502 share one message.
     * Any other value, such as "999", falls to the default branch and comes back unchanged.
     */
    public String getErr() {
        // A missing data is returned as it is, like an unknown code.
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
            default:
                return data;

        }

    }

    public List<HACallBack> getResponse() {
        return response;
    }

    public void setResponse(List<HACallBack> response) {
        this.response = response;
    }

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

    public List<HAUser> getStudents() {
        return students;
    }

    public void setStudents(List<HAUser> students) {
        this.students = students;
    }
}
