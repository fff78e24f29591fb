/*
 * Holds a server reply with a success flag, a list of HACallBack entries, a list of YDSJUser
 * students and a data code that getErr turns into a message.
 */
package zcp.hh.com.androidzcp.entity.ydsj;

import java.util.List;

import zcp.hh.com.androidzcp.entity.huaian.HACallBack;

public class YDSJResponse {
    String data;// 返回错误码

    public String getErr() {
        // Switching on a String throws NullPointerException when data is null. Codes 501 and 502
        // share one message, and any code not listed, such as "700", is returned unchanged.
        switch (data) {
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

    List<HACallBack> response;
    boolean success;
    List<YDSJUser> students;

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

    public List<YDSJUser> getStudents() {
        return students;
    }

    public void setStudents(List<YDSJUser> students) {
        this.students = students;
    }
}
