/*
 * Plain data holder for an outgoing channel payload: project, device and app identity strings, a
 * signature string, and the JkkcChannelUser records in dataList. Nothing here computes or checks a
 * value, so the caller must fill every field, including checkSignCode, before the object is used.
 * appId, osModel and type start with fixed defaults that the setters may replace. All fields are
 * package-private and otherwise reached through the getters and setters.
 */
package zcp.hh.com.androidzcp.entity.jkkcchannel;

import java.util.List;

public class JkkcChannelSend {
    /**
     * 项目编号
     */
    String projectNumber;
    /**
     * 操作Android的版本号
     */
    String androidVersion;
    /**
     * 手机App的唯一标识
     */
    String appMac;

    /**
     * 当时登录用户使用的手机信息
     */
    String deviceId;
    /**
     * 手机App的版本
     */
    String appVersion;
    /**
     * 传送的数据
     */
    List<JkkcChannelUser> dataList;
    /**
     * 签名
     */
    String checkSignCode;
    /**
     * Starts with a fixed default; setAppId replaces it, so a caller that never calls the setter
     * sends this value.
     */
    String appId = "1002";
    /**
     * 固值 android
     */
    String osModel = "android";
    /**
     * Also a fixed default, replaceable through setType.
     */
    String type = "red";
    /**
     * 合作伙伴设备id
     */
    String partnerDeviceId;
    /**
     * 第三方设备的固件版本
     */
    String firmwareVersion;

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppMac() {
        return appMac;
    }

    public void setAppMac(String appMac) {
        this.appMac = appMac;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Only stores whatever string the caller supplies; no signing happens in this class.
     */
    public String getCheckSignCode() {
        return checkSignCode;
    }

    public void setCheckSignCode(String checkSignCode) {
        this.checkSignCode = checkSignCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * firmwareVersion and partnerDeviceId are the only device fields with no default; they stay
     * null until set.
     */
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getOsModel() {
        return osModel;
    }

    public void setOsModel(String osModel) {
        this.osModel = osModel;
    }

    public String getProjectNumber() {
        return projectNumber;
    }

    public void setProjectNumber(String projectNumber) {
        this.projectNumber = projectNumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the stored list reference itself, so adding to or removing from it changes this
     * object's payload.
     */
    public List<JkkcChannelUser> getDataList() {
        return dataList;
    }

    /**
     * Keeps the given reference, so later changes the caller makes to that list appear here too.
     */
    public void setDataList(List<JkkcChannelUser> dataList) {
        this.dataList = dataList;
    }

    public String getPartnerDeviceId() {
        return partnerDeviceId;
    }

    public void setPartnerDeviceId(String partnerDeviceId) {
        this.partnerDeviceId = partnerDeviceId;
    }
}
