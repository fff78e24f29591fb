/*
 * Server reply whose payload is a single WHUser: a numeric status in ServerNo, a message in
 * ServerMsg and the user in ServerData. Plain getters and setters expose each field.
 */
package zcp.hh.com.androidzcp.entity.wuhan;

public class WHResponse {
    int ServerNo;
    String ServerMsg;
    WHUser ServerData;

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

    public WHUser getServerData() {
        return ServerData;
    }

    public void setServerData(WHUser serverData) {
        ServerData = serverData;
    }
}
