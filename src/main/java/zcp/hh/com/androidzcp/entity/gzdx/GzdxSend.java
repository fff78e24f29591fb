/*
 * Holds an outgoing request body made of a device number, a sign value and a list of score
 * entries.
 */
package zcp.hh.com.androidzcp.entity.gzdx;

import java.util.List;

import zcp.hh.com.androidzcp.entity.rzh.BaseFloatScoreUser;

public class GzdxSend {
    public String deviceNum;
    public String sign;
    /**
     * The element type is the shared BaseFloatScoreUser base, so HuBeiSendUser and HuiXueSendUser
     * instances also fit in this list.
     */
    public List<BaseFloatScoreUser> request;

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

    public List<BaseFloatScoreUser> getRequest() {
        return request;
    }

    public void setRequest(List<BaseFloatScoreUser> request) {
        this.request = request;
    }
}
