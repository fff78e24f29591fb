/*
 * Server reply carrying a status number, a message and a list of BaseUser entries.
 */
package zcp.hh.com.androidzcp.entity;

import java.util.List;

public class BaseListResponse {
    public int serverNo;
    public String serverMsg;
    public String serverMSg;
    public List<BaseUser> serverData;


    public String getServerMsg() {
        // Either spelling of the message field works: serverMSg is read only when serverMsg is
        // null.
        if (serverMsg == null)
            return serverMSg;
        return serverMsg;
    }

}
