/*
 * Generic status reply holding a code and a message that may arrive under either of two field
 * names.
 */
package zcp.hh.com.androidzcp.entity.rzh;

public class MsgResponse {

    public int serverNo;
    public String serverMsg;
    public String serverMSg;

    // Servers spell the message key either way; prefer serverMSg
    public String getServerMSg() {
        // Returns null only when both spellings are absent.
        if (serverMSg == null) {
            return serverMsg;
        }
        return serverMSg;
    }

    public void setServerMSg(String serverMSg) {
        this.serverMSg = serverMSg;
    }

    /**
     * No success rule lives here; callers must compare this code themselves.
     */
    public int getServerNo() {
        return serverNo;
    }

    public void setServerNo(int serverNo) {
        this.serverNo = serverNo;
    }
}
