/*
 * Contract for batch uploaders that turn a parsed response into per-student results and a progress
 * message; JianKangKuaiCheUploader, LePaoUploader and WuXiUploader implement it.
 */
package zcp.hh.com.androidzcp.uploader;

import io.reactivex.ObservableEmitter;

import java.util.List;

import zcp.hh.com.androidzcp.entity.IUploadResponse;
import zcp.hh.com.androidzcp.entity.IUploadUser;
import zcp.hh.com.androidzcp.entity.RxMsg;

public interface UploadCallBackTraverseResult {
    /**
     *    处理返回结果
     * @return 成功上传人数
     */
    <T extends IUploadResponse>int dealSuccessSet(T response , List<IUploadUser> users , ObservableEmitter<RxMsg> emitter);
}
