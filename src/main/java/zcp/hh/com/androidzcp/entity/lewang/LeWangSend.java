/*
 * Upload payload that pairs a device id and a signature with the IUploadUser records to send; it
 * only holds values, and the caller must compute sign.
 */
package zcp.hh.com.androidzcp.entity.lewang;

import java.util.List;

import zcp.hh.com.androidzcp.entity.IUploadUser;

public class LeWangSend {

    /**
     * 设备标识
     */
    public String deviceNum;

    /**
     * 签名字符串
     */
    public String sign;

    /**
     * Typed as the interface, so any IUploadUser implementation can be sent in one list.
     */
    public List<IUploadUser> request;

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

    public List<IUploadUser> getRequest() {
        return request;
    }

    public void setRequest(List<IUploadUser> request) {
        this.request = request;
    }
}
