/*
 * Request for one person by numeric id. setUid must be called first, otherwise the id sent is 0.
 */
package zcp.hh.com.androidzcp.entity.zhongjiaokehao;

import zcp.hh.com.androidzcp.Machine;

public class ZhongJiaoKeHaoUserRequest extends ZhongJiaoKeHaoBaseRequest {
    long uid;
    @Override
    public String getMethod() {
        if (Machine.getInstance().url.endsWith("/")) {
            return "api/APIPerson/GetPersonById?uId="+uid;
        }
        else {
            return "/api/APIPerson/GetPersonById?uId="+uid;
        }
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
