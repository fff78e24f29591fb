/*
 * Outgoing batch: a device number, a sign string and the list of WHUser records to send. Each
 * field is reached only through a plain getter and setter.
 */
package zcp.hh.com.androidzcp.entity.wuhan;

import java.util.List;

public class WHSend {
    String deviceNum;
    String sign;
    List<WHUser> request;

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

    public List<WHUser> getRequest() {
        return request;
    }

    public void setRequest(List<WHUser> request) {
        this.request = request;
    }
}
