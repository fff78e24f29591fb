package zcp.hh.com.androidzcp.entity.taizhouunicom;

import zcp.hh.com.androidzcp.entity.IUploadResponse;

/**
 * Upload replies are read with the shared code and msg fields only.
 */
public class TaiZhouUnicomUploadResponse extends TaiZhouUnicomBaseResponse implements IUploadResponse {
}
