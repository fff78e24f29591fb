/*
 * Server reply whose payload is a single WHFile: a numeric status in ServerNo, a message in
 * ServerMsg and the file in ServerData. Plain getters and setters expose each field.
 */
package zcp.hh.com.androidzcp.entity.wuhan;

public class WHFileResponse {
    int ServerNo;
    String ServerMsg;
    WHFile ServerData;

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

    public WHFile getServerData() {
        return ServerData;
    }

    public void setServerData(WHFile serverData) {
        ServerData = serverData;
    }
}
