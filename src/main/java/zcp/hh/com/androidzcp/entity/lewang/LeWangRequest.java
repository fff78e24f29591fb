/*
 * Builds a JSON POST that fetches a student list, signed over its own serialized form.
 * getRequestParams fills the device and school fields from the shared Machine singleton, signs,
 * then serializes the object again as the request body. getMethod joins the path to the configured
 * url without doubling the slash.
 */
package zcp.hh.com.androidzcp.entity.lewang;

import com.google.gson.Gson;

import org.xutils.http.RequestParams;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.entity.ISyncRequest;
import zcp.hh.com.androidzcp.uploader.LeWangUploader;

public class LeWangRequest implements ISyncRequest {

    /**
     * 设备标识
     */
    public String deviceNum;

    /**
     * 签名字符串
     */
    public String sign;

    /**
     * 学校唯一标识
     */
    public String schoolCode;
    /**
     * 学生ID标识
     */
    public String studentId;
    /**
     * 考试项目
     */
    public int examEvent;

    public String getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(String deviceNum) {
        this.deviceNum = deviceNum;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSchoolCode() {
        return schoolCode;
    }

    public void setSchoolCode(String schoolCode) {
        this.schoolCode = schoolCode;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }


    /**
     * The order matters: the signed JSON is taken before examEvent and schoolCode are assigned and
     * while sign still holds its earlier value, so on a first call it carries examEvent 0. The
     * second serialization then includes the new sign, examEvent 2 and schoolCode. deviceNum is
     * always overwritten from Machine, whatever setDeviceNum stored. Reordering these lines
     * changes the signed text.
     */
    public RequestParams getRequestParams() {
        RequestParams requestParams = new RequestParams(Machine.getInstance().url + getMethod());
        deviceNum = Machine.getInstance().mac;
        String json = new Gson().toJson(this);
        examEvent = 2;
        schoolCode = Machine.getInstance().schoolNum;
        sign = LeWangUploader.getSign(json);
        json = new Gson().toJson(this);
        requestParams.setBodyContent(json);
        return requestParams;
    }

    public String getMethod() {
        // A base url ending in "/" gets "api/..." and any other base gets "/api/...", so the
        // joined url has exactly one slash there.
        if (Machine.getInstance().url.endsWith("/")) {
            return "api/Device/getStudentList";
        } else {
            return "/api/Device/getStudentList";
        }
    }

    public boolean isPost() {
        return true;
    }
}
