/*
 * Request for one class's student details, filled with token and classId by getStudentList before
 * getRequestParams is called.
 */
package zcp.hh.com.androidzcp.entity.taizhouunicom;

import zcp.hh.com.androidzcp.Machine;

public class TaiZhouUnicomStudentRequest extends TaiZhouUnicomBaseRequest{
    /**
     * Fixed at 1; no setter changes it.
     */
    protected int searchType = 1;
    protected int classId;
    protected String token;

    @Override
    public String getMethod() {
        return Machine.getInstance().url.endsWith("/")?"vision/getStudentDetailList":"/vision/getStudentDetailList";
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

}
