/*
 * Student-list reply holding a status code, a message and a list of RZHUser records, with no
 * success check of its own.
 */
package zcp.hh.com.androidzcp.entity.rzh;

import java.util.List;

public class Response {

    String serverMSg;//	信息提示
    int serverNo;//	状态码
    List<RZHUser> serverData;//	数据

    /**
     * Returns the stored list as is, which stays null when the reply carried no data, so callers
     * must check before iterating.
     */
    public List<RZHUser> getServerData() {
        return serverData;
    }

    public String getServerMSg() {
        return serverMSg;
    }

    public void setServerMSg(String serverMSg) {
        this.serverMSg = serverMSg;
    }

    public int getServerNo() {
        return serverNo;
    }

    public void setServerNo(int serverNo) {
        this.serverNo = serverNo;
    }

    public void setServerData(List<RZHUser> serverData) {
        this.serverData = serverData;
    }
}
