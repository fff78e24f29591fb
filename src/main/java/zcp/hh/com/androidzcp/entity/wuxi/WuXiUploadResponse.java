/*
 * Upload reply that counts as success only when ServerNo is exactly 200. getErr returns ServerMSg
 * when that field is set and otherwise falls back to ServerMsg, so the error text comes from
 * whichever of the two message fields was filled.
 */
package zcp.hh.com.androidzcp.entity.wuxi;

import zcp.hh.com.androidzcp.entity.IUploadResponse;

public class WuXiUploadResponse implements IUploadResponse {
    public int ServerNo;
    public String ServerMSg;
    public String ServerMsg;

    @Override
    public boolean isSuccess() {
        return ServerNo == 200;
    }

    @Override
    public String getErr() {
        if (ServerMSg == null)
            return ServerMsg;
        return ServerMSg;
    }

    public int getServerNo() {
        return ServerNo;
    }

    public void setServerNo(int serverNo) {
        ServerNo = serverNo;
    }

    public String getServerMSg() {
        return ServerMSg;
    }

    public void setServerMSg(String serverMSg) {
        ServerMSg = serverMSg;
    }

    public String getServerMsg() {
        return ServerMsg;
    }

    public void setServerMsg(String serverMsg) {
        ServerMsg = serverMsg;
    }
}
