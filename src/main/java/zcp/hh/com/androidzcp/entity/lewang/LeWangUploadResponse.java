/*
 * Reply to a single-record upload: ServerNo decides success, ServerMSg is the message, and
 * ServerData holds one returned LeWangUser.
 */
package zcp.hh.com.androidzcp.entity.lewang;

import zcp.hh.com.androidzcp.entity.IUploadResponse;

public class LeWangUploadResponse implements IUploadResponse {

    public int ServerNo;
    public String ServerMSg;
    public LeWangUser ServerData;

    public int getServerNo() {
        return ServerNo;
    }

    public void setServerNo(int serverNo) {
        ServerNo = serverNo;
    }

    /**
     * This getter and setServerMsg read and write the field ServerMSg, whose capital S differs
     * from the method names.
     */
    public String getServerMsg() {
        return ServerMSg;
    }

    public void setServerMsg(String serverMsg) {
        ServerMSg = serverMsg;
    }

    public LeWangUser getServerData() {
        return ServerData;
    }

    public void setServerData(LeWangUser serverData) {
        ServerData = serverData;
    }


    @Override
    public boolean isSuccess() {
        // Success only when the code is exactly 200, the same rule as the list response.
        return ServerNo == 200;
    }

    @Override
    public String getErr() {
        return ServerMSg;
    }
}
