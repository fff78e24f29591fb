/*
 * Base for the POST requests to the student-data server. Each subclass supplies only getMethod,
 * and getRequestParams joins it to the configured machine URL and adds the credentials captured at
 * construction as query parameters.
 */
package zcp.hh.com.androidzcp.entity.zhongjiaokehao;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.entity.ISyncRequest;

public abstract class ZhongJiaoKeHaoBaseRequest implements ISyncRequest {
    public String token;
    public String authorizeType;
    public String clientId;

    /**
     * Credentials are read once here, so the hourly token is the one current when the request
     * object is made, not when it is sent.
     */
    public ZhongJiaoKeHaoBaseRequest() {
        token = ZhongJiaoKeHaoSyncUtils.getToken();
        authorizeType = ZhongJiaoKeHaoSyncUtils.AUTHORIZE_TYPE;
        clientId = ZhongJiaoKeHaoSyncUtils.CLENT_ID;
    }
    @Override
    public boolean isPost() {
        return true;
    }
    @Override
    public RequestParams getRequestParams() {
        String requestUrl = Machine.getInstance().url+getMethod();
        RequestParams p = new RequestParams(requestUrl);
        p.setMethod(HttpMethod.POST);
        p.addHeader("Content-Encoding","gzip");
        p.addHeader("Content-Type","application/json");
        p.addHeader("Content-Disposition","form-data");
        p.addQueryStringParameter("token",token);
        p.addQueryStringParameter("authorizeType",authorizeType);
        p.addQueryStringParameter("clientId",clientId);
        p.setConnectTimeout(30*1000);
        p.setReadTimeout(30*1000);
        return p;
    }
}
