/*
 * Shared reply status: code 0 means success, and a missing code stays -1.
 */
package zcp.hh.com.androidzcp.entity.taizhouunicom;

public class TaiZhouUnicomBaseResponse {
    public int code = -1;
    public String msg;

    public boolean isSuccess() {
        return code == 0;
    }

    public String getErr(){
        if (msg != null && msg.contains("token失效")) {
            // Emptying TOKEN forces a fresh login on the next sync.
            TaiZhouUnicomSyncUtils.TOKEN = "";
        }
        return msg == null ? "code:"+code : msg;
    }

}
