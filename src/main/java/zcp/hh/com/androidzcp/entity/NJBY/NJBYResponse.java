/*
 * Holds a server reply that carries one NJBYUser, read and written through plain getters and
 * setters with no checks.
 */
package zcp.hh.com.androidzcp.entity.NJBY;

public class NJBYResponse {
    /**
     * serverNo : 10003
     * serverMSg : 操作失败
     */
    String serverNo;
    String serverMSg;
    NJBYUser serverData;

    public String getServerNo() {
        return serverNo;
    }

    public void setServerNo(String serverNo) {
        this.serverNo = serverNo;
    }

    public String getServerMSg() {
        return serverMSg;
    }

    public void setServerMSg(String serverMSg) {
        this.serverMSg = serverMSg;
    }

    public NJBYUser getServerData() {
        return serverData;
    }

    public void setServerData(NJBYUser serverData) {
        this.serverData = serverData;
    }
}
