/*
 * Upload body with the app credentials, device number and scores list; getRequest and setRequest
 * access scores, so Gson writes the list as "scores".
 */
package zcp.hh.com.androidzcp.entity.yidongdigital;

import java.util.List;

import zcp.hh.com.androidzcp.entity.IUploadUser;

public class YiDongDigitalSend {
    public String appid = "YOUR_APP_ID";//字符串	统一平台为应用分配的appid
    public String appkey = "YOUR_APP_KEY";//字符串	统一平台为应用分配的appkey
    public String deviceNum;//字符串	机器码
    public List<IUploadUser> scores;

    public String getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(String deviceNum) {
        this.deviceNum = deviceNum;
    }

    public List<IUploadUser> getRequest() {
        return scores;
    }

    public void setRequest(List<IUploadUser> scores) {
        this.scores = scores;
    }
}
