package zcp.hh.com.androidzcp.entity.ydsj;

import zcp.hh.com.androidzcp.entity.IUploadResponse;

/**
 * Reply to one 运动世界 score upload: the YDSJResponse envelope (success, data error code).
 */
public class Response extends YDSJResponse implements IUploadResponse {
}
