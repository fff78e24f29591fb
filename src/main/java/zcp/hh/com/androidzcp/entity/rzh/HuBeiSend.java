/*
 * Upload payload that pairs a device id and a signature with the BaseFloatScoreUser records to
 * send; it only holds values, and the caller must compute sign.
 */
package zcp.hh.com.androidzcp.entity.rzh;

import java.util.List;

public class HuBeiSend {
    /**
     * 设备标识
     */
    public String deviceNum;
    /**
     * 签名字符串
     */
    public String sign;

    /**
     * Each entry already holds seconds, an event code and a millisecond timestamp, set by the
     * BaseFloatScoreUser constructors.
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
