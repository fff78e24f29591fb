/*
 * Uploads TaiZhouUnicom student results one user at a time, each as a form whose parameters mirror
 * the user object's fields. saveWeb first runs the token step from TaiZhouUnicomSyncUtils on an IO
 * thread. Back on the main thread, it hands the list to the single-upload flow in
 * AbstractSingleUploader. getMethod puts TOKEN in the query string, so each URL carries whatever
 * token value is held when its request is built.
 */
package zcp.hh.com.androidzcp.uploader;

import com.elvishew.xlog.XLog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.entity.IUploadUser;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.entity.taizhouunicom.TaiZhouUnicomSyncUtils;
import zcp.hh.com.androidzcp.entity.taizhouunicom.TaiZhouUnicomUploadResponse;
import zcp.hh.com.androidzcp.entity.taizhouunicom.TaiZhouUnicomUser;

public class TaiZhouUnicomUploader extends AbstractSingleUploader {


    // 先获取 token，成功后再上传
    @Override
    public void saveWeb(final List<Student> res, final UploadCallBack callBack) {

        // map runs the token function on an IO scheduler and its result arrives on the main
        // thread. The emitted Boolean is never inspected: any value continues to the upload. Only
        // an error stops it, reported through callBack.onFailed with the exception's message.
        Observable.just(1)
                .observeOn(Schedulers.io())
                .map(TaiZhouUnicomSyncUtils.getTokenFunction())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean flag) {
                        TaiZhouUnicomUploader.super.saveWeb(res, callBack);

                    }

                    @Override
                    public void onError(Throwable e) {
                        XLog.i("upload score, get token onError:" + e);
                        callBack.onFailed(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public List<IUploadUser> convertToSendUserList(List<Student> studentList) {
        List<IUploadUser> list = new ArrayList<>();

        for (Student student : studentList) {
            // There is no null check, so every student yields exactly one entry, even when
            // makeUploadUser returns null.
            IUploadUser uploadUser = new TaiZhouUnicomUser().makeUploadUser(student);
            list.add(uploadUser);
        }
        return list;
    }


    @Override
    public Class getUploadResponseClass() {
        return TaiZhouUnicomUploadResponse.class;
    }

    @Override
    public String getMethod() {
        // The leading slash is dropped when the base URL already ends in one. The token is read at
        // this call, not cached.
        if (Machine.getInstance().url.endsWith("/")) {
            return "vision/uploadScore?token=" + TaiZhouUnicomSyncUtils.TOKEN;
        }
        return "/vision/uploadScore?token=" + TaiZhouUnicomSyncUtils.TOKEN;
    }

    @Override
    public RequestParams getRequestParams(IUploadUser uploadUser) {
        RequestParams params = new RequestParams(Machine.getInstance().url + getMethod());
        params.setConnectTimeout(30000);
        params.setReadTimeout(30000);
        // 用户对象的每个字段作为一个表单参数
        Field[] fields = uploadUser.getClass().getDeclaredFields();
        // getDeclaredFields lists only this class's own fields, in no guaranteed order. A field
        // whose read or toString throws, such as one holding null, is printed and skipped, and the
        // remaining fields are still added.
        for (Field field : fields) {
            try {
                params.addBodyParameter(field.getName(), field.get(uploadUser).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    @Override
    public RequestParams getRequestParams(List<IUploadUser> list) {
        return null;
    }

    @Override
    public void onSuccess(String result) {

    }
}
