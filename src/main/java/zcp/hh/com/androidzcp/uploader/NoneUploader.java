/*
 * Uploader that does nothing: every builder and getter returns null, and saveWeb for a single
 * Student and onSuccess are both empty, so the callback passed to that saveWeb is never invoked.
 */
package zcp.hh.com.androidzcp.uploader;

import java.util.List;

import org.xutils.http.RequestParams;

import zcp.hh.com.androidzcp.entity.IUploadUser;
import zcp.hh.com.androidzcp.entity.Student;

public class NoneUploader extends AbstractUploader {
    @Override
    public String getMethod() {
        return null;
    }

    @Override
    public RequestParams getRequestParams(List<IUploadUser> list) {
        return null;
    }

    @Override
    public RequestParams getRequestParams(IUploadUser uploadUser) {
        return null;
    }

    @Override
    public void onSuccess(String result) {

    }

    @Override
    public void saveWeb(Student res, UploadCallBack callBack) {

    }


    @Override
    public List<IUploadUser> convertToSendUserList(List<Student> studentList) {
        return null;
    }



    @Override
    public Class getUploadResponseClass() {
        return null;
    }
}
