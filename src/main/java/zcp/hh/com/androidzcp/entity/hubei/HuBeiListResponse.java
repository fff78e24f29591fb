package zcp.hh.com.androidzcp.entity.hubei;

import zcp.hh.com.androidzcp.entity.BaseListResponse;

/**
 * 湖北列表
 */
public class HuBeiListResponse extends BaseListResponse {


}
