/*
 * Upload envelope: a device number, a sign string and a list of IUploadUser records, such as
 * WuXiUser objects filled by makeUploadUser. Each field is reached only through a plain getter and
 * setter.
 */
package zcp.hh.com.androidzcp.entity.wuxi;

import java.util.List;

import zcp.hh.com.androidzcp.entity.IUploadUser;

public class WXSend {
    String deviceNum;
    String sign;
    List<IUploadUser> request;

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
