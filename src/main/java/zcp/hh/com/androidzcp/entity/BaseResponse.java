/*
 * Server reply with a status number, a message and one typed BaseUser payload.
 */
package zcp.hh.com.androidzcp.entity;

public class BaseResponse<T extends BaseUser> {
    public String serverMSg;
    public int serverNo;
    public T serverData;
    public String serverMsg;

    public String getServerMsg() {
        // Prefers serverMSg and falls back to serverMsg only when it is null, the reverse order of
        // BaseListResponse.
        return serverMSg == null ? serverMsg : serverMSg;
    }

    public BaseUser getServerData() {
        return serverData;
    }
}
