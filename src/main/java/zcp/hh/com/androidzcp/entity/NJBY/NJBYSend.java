/*
 * Holds an outgoing request body made of a device number, a sign value, a school id and a list of
 * NJBYUser entries. Each accessor stores or returns the reference it is given without checking it.
 */
package zcp.hh.com.androidzcp.entity.NJBY;

import java.util.List;

public class NJBYSend {

    /**
     * deviceNum : DEVICE_NUM_PLACEHOLDER
     * sign : SIGN_PLACEHOLDER
     * request : [{"examPlanNo":"2017020401","examRoomNo":"1","examSeatNo":"002","idNumber":"00001","userKey":"USER_KEY_PLACEHOLDER"}]
     */
    String deviceNum;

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

    public List<NJBYUser> getRequest() {
        return request;
    }

    public void setRequest(List<NJBYUser> request) {
        this.request = request;
    }

    /**
     * Declared below the accessors that use them; where they sit in the class does not change what
     * the accessors do.
     */
    String sign;
    List<NJBYUser> request;
    /**
     * Not part of the sample payload above; it is set on its own through setSchoolId.
     */
    String schoolId;

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }
}
