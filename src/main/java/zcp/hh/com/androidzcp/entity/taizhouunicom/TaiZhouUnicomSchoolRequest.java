/*
 * Request for the school list, carrying the token that getSchoolList sets.
 */
package zcp.hh.com.androidzcp.entity.taizhouunicom;

import zcp.hh.com.androidzcp.Machine;

public class TaiZhouUnicomSchoolRequest extends TaiZhouUnicomBaseRequest {

    protected String token;

    @Override
    public String getMethod() {
        // The slash prefix depends on whether Machine's url already ends in one.
        return Machine.getInstance().url.endsWith("/")?"vision/getSchools":"/vision/getSchools";
    }

    public void setToken(String token) {
        this.token = token;
    }
}
