/*
 * Request for all students of one school; the school id goes into the path's query string.
 */
package zcp.hh.com.androidzcp.entity.zhongjiaokehao;

import zcp.hh.com.androidzcp.Machine;

public class ZhongJiaoKeHaoRequest extends ZhongJiaoKeHaoBaseRequest {
    public int schoolId;

    @Override
    public String getMethod() {
        if (Machine.getInstance().url.endsWith("/")) {//url是否以/结尾，兼容正反两种环境
            return "api/APIStudent/GetStudentsBySchoolId?schoolId=" + schoolId;
        } else {
            return "/api/APIStudent/GetStudentsBySchoolId?schoolId=" + schoolId;
        }
    }

    /**
     * Must be called before getRequestParams, otherwise the id sent is 0.
     */
    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }
}
