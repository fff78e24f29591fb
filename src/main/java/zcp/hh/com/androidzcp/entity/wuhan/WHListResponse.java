/*
 * Server reply whose payload is a list of WHUser records: a numeric status in ServerNo, a message
 * in ServerMsg and the list in ServerData. Plain getters and setters expose each field.
 */
package zcp.hh.com.androidzcp.entity.wuhan;

import java.util.List;

public class WHListResponse {
    int ServerNo;
    String ServerMsg;
    List<WHUser> ServerData;

    public int getServerNo() {
        return ServerNo;
    }

    public void setServerNo(int serverNo) {
        ServerNo = serverNo;
    }

    public String getServerMsg() {
        return ServerMsg;
    }

    public void setServerMsg(String serverMsg) {
        ServerMsg = serverMsg;
    }

    public List<WHUser> getServerData() {
        return ServerData;
    }

    public void setServerData(List<WHUser> serverData) {
        ServerData = serverData;
    }
}
