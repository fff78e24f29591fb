/*
 * Holds an outgoing request body made of a device number, a sign value and a list of HuBeiSendUser
 * entries. The fields are public and the accessors read and write them directly.
 */
package zcp.hh.com.androidzcp.entity.hubei;

import java.util.List;

/**
 * 湖北
 */
public class HuBeiSend {

    /**
     * deviceNum : DEVICE_NUM_PLACEHOLDER
     * sign : SIGN_PLACEHOLDER
     * request : [{"examPlanNo":"2017020401","examRoomNo":"1","examSeatNo":"002","idNumber":"00001","userKey":"USER_KEY_PLACEHOLDER"}]
     */
    public String deviceNum;
    public String sign;
    /**
     * Each element is a HuBeiSendUser, which can be built straight from a Student.
     */
    public List<HuBeiSendUser> request;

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

    public List<HuBeiSendUser> getRequest() {
        return request;
    }

    public void setRequest(List<HuBeiSendUser> request) {
        this.request = request;
    }
}
