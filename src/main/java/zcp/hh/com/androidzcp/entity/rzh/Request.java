/*
 * Minimal request body holding a device number and a signature; sign starts as an empty string
 * rather than null.
 */
package zcp.hh.com.androidzcp.entity.rzh;

public class Request {
    //设备号
    String deviceNum;
    //签名
    String sign = "";

    public Request() {
    }

    /**
     * Stores both values as given, with no check, so a null sign passed here replaces the empty
     * default.
     */
    public Request(String deviceNum, String sign) {
        this.deviceNum = deviceNum;
        this.sign = sign;
    }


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
}
