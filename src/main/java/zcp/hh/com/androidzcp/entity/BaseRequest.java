/*
 * Public request fields for a signature and a device number.
 */
package zcp.hh.com.androidzcp.entity;

public class BaseRequest {
    public String sign;
    public String deviceNum;
}
