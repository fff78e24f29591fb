/*
 * Top-level upload message that Gson serializes as {"Method":...,"DeviceNo":...,"Data":[...]},
 * using the field names as keys. JdsSocketUtil fills it with method "UpData", the machine's mac as
 * DeviceNo and the Data records, then sends it followed by '&'.
 */
package zcp.hh.com.androidzcp.jds;

import java.util.List;

public class JdsUplodaer {

    String Method;
    String DeviceNo;
    List<Data> Data;

    public String getMethod() {
        return Method;
    }

    public void setMethod(String method) {
        Method = method;
    }

    public String getDeviceNo() {
        return DeviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        DeviceNo = deviceNo;
    }

    public List<zcp.hh.com.androidzcp.jds.Data> getData() {
        return Data;
    }

    public void setData(List<zcp.hh.com.androidzcp.jds.Data> data) {
        Data = data;
    }
}
