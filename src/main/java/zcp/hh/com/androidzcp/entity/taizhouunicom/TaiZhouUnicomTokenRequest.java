package zcp.hh.com.androidzcp.entity.taizhouunicom;

import zcp.hh.com.androidzcp.Machine;

public class TaiZhouUnicomTokenRequest extends TaiZhouUnicomBaseRequest{
    /**
     * Login sends the fixed credentials held in the sync utility.
     */
    public String name = TaiZhouUnicomSyncUtils.USER_NAME;
    public String passwd = TaiZhouUnicomSyncUtils.PASSWD;

    @Override
    public String getMethod() {
        return Machine.getInstance().url.endsWith("/")?"vision/login":"/vision/login";
    }

}
