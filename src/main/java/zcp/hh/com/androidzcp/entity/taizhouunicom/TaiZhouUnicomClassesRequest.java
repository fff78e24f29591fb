/*
 * Request for one school's classes; getStudentList sets schoolId and token before it calls
 * getRequestParams.
 */
package zcp.hh.com.androidzcp.entity.taizhouunicom;

import zcp.hh.com.androidzcp.Machine;

public class TaiZhouUnicomClassesRequest extends TaiZhouUnicomBaseRequest{

    protected int schoolId;
    protected String token;

    @Override
    public String getMethod() {
        // The leading slash is dropped when Machine's url already ends with one.
        return Machine.getInstance().url.endsWith("/")?"vision/getClasses":"/vision/getClasses";
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

}
