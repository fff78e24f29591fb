/*
 * Request for the full school list. It takes no parameters beyond the credentials the base class
 * adds, and getSchoolList sends it.
 */
package zcp.hh.com.androidzcp.entity.zhongjiaokehao;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.entity.ISyncRequest;

public class ZhongJiaoKeHaoSchoolRequest extends ZhongJiaoKeHaoBaseRequest implements ISyncRequest {
    @Override
    public String getMethod() {
        if (Machine.getInstance().url.endsWith("/")) {//url是否以/结尾，兼容正反两种环境
            return "api/APISchool/GetAllSchools";
        } else {
            return "/api/APISchool/GetAllSchools";
        }
    }
}
