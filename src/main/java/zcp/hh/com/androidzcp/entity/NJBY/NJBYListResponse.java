/*
 * Holds a server reply whose payload is a list of NJBYUser entries, alongside a numeric status
 * code and a message.
 */
package zcp.hh.com.androidzcp.entity.NJBY;

import java.util.List;

public class NJBYListResponse {

    /**
     * serverNo : 10003
     * serverMSg : 操作失败
     * serverData: [{"info",0,"data":{"sign":"SIGN_PLACEHOLDER","userKey":"USER_KEY_PLACEHOLDER"}}]
     */
    public int serverNo;
    public String serverMSg;
    public List<NJBYUser> serverData;
}
