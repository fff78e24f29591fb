/*
 * Contract for a platform uploader: entry points for uploading one or many students, raw async and
 * blocking post helpers, and the conversion and response-type hooks that AbstractUploader's upload
 * flow relies on.
 */
package zcp.hh.com.androidzcp.uploader;

import java.util.List;

import org.xutils.http.RequestParams;

import zcp.hh.com.androidzcp.entity.IUploadUser;
import zcp.hh.com.androidzcp.entity.Student;

public interface IUpload {
    void saveWeb(List<Student> res, AbstractUploader.UploadCallBack callBack);
    void saveWeb(Student res, AbstractUploader.UploadCallBack callBack);
    void saveWebSync(List<Student> res, AbstractUploader.UploadCallBack callBack);
    void saveWebSync(Student res, AbstractUploader.UploadCallBack callBack);
    void post(RequestParams params);
    void postSync(RequestParams params);
    Class getUploadResponseClass();
    List<IUploadUser> convertToSendUserList(List<Student> res);
}
