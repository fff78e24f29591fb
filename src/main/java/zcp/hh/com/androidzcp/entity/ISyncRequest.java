/*
 * Describes one sync call: its xUtils parameters, its method name and whether it is sent as a
 * POST.
 */
package zcp.hh.com.androidzcp.entity;

import org.xutils.http.RequestParams;

/**
 * 创建一次同步学生时需要的请求参数
 */

public interface ISyncRequest {
    RequestParams getRequestParams();
    String getMethod();
    boolean isPost();
}
