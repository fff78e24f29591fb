package zcp.hh.com.androidzcp.entity.yidongdigital;

import zcp.hh.com.androidzcp.entity.IUploadResponse;

/**
 * 上传返回对象
 */
public class YiDongDigitalUploadResponse extends YiDongDigitalBaseResponse implements IUploadResponse {

}
