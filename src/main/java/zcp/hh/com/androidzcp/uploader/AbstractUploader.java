/*
 * Uploads a list of students to a platform server and reports progress and outcome through
 * UploadCallBack. saveWeb checks the device and platform, then runs an RxJava Observable on an io
 * thread. That Observable converts students with convertToSendUserList, builds requests with the
 * subclass's getRequestParams, posts them synchronously with xUtils, decodes and parses each reply
 * into getUploadResponseClass, and emits RxMsg items. The observer from getObserver runs on the
 * main thread and turns each RxMsg into a callback. Subclasses supply the endpoint path, the
 * request bodies and the response type, and the helper builders here set their headers and
 * timeouts.
 */
package zcp.hh.com.androidzcp.uploader;

import android.util.Log;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.MyApplication;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.entity.IUploadResponse;
import zcp.hh.com.androidzcp.entity.IUploadUser;
import zcp.hh.com.androidzcp.entity.RxMsg;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.entity.huaian.Strsync;

/**
 * Also implements CommonCallback<String>, so an instance can itself be handed to xUtils as an
 * async callback; see onSuccess and onError below.
 */
public abstract class AbstractUploader implements IUpload, Callback.CommonCallback<String> {

    /**
     * Holds the callback of the most recent saveWeb that passed its checks; null before that. The
     * observer, post and postSync read it when a result arrives, so a later saveWeb redirects the
     * results of an earlier upload still in flight.
     */
    protected UploadCallBack uploadCallBack;
    /**
     * The runtime class name with every "Uploader" removed, e.g. JianKangKuaiCheDemoUploader gives
     * JianKangKuaiCheDemo.
     */
    protected String platformName;
    /**
     * Machine's base url followed by the subclass's getMethod path; every request builder below
     * targets it.
     */
    protected String url;


    public AbstractUploader() {
        this.platformName = this.getClass().getSimpleName().replace("Uploader", "");
        // getMethod runs during superclass construction, before subclass fields are initialised,
        // so an override may only use external state such as Machine. The URL is fixed here and
        // does not follow later changes to Machine's url.
        this.url = Machine.getInstance().url + getMethod();
        Log.i("xxx5","--------url:"+url);
    }

    /**
     * Returns the path appended to Machine's url; it must supply its own leading slash when the
     * base has none.
     */
    public abstract String getMethod();

    /**
     * Builds one request for a batch; in paged mode it receives a subList view holding one page.
     */
    public abstract RequestParams getRequestParams(List<IUploadUser> users);

    /**
     * Builds a request for a single user; the upload flow in this class does not call it.
     */
    public abstract RequestParams getRequestParams(IUploadUser iUploadUser);


    /**
     * Progress and outcome callbacks; for uploads started by saveWeb they are invoked on the
     * Android main thread through getObserver.
     */
    public interface UploadCallBack {
        void onSuccess(String msg);

        void onFailed(String msg);

        void onProcess(String msg);

        /**
         * Receives a message plus the failed set carried by an RxMsg of type
         * TYPE_ON_FINISH_SUCCESS_AND_FAILURE.
         */
        void onSuccessAndFailure(String msg, Set<String> failedSet);

    }

    /**
     * Starts an asynchronous upload and returns at once. The two rejections below (unverified
     * device, NoneUploader) call onFailed directly on the caller's thread and skip a null
     * callBack.
     */
    @Override
    public void saveWeb(List<Student> res, UploadCallBack callBack) {
        if (!Machine.getInstance().isVerify) {//没有验证
            if (callBack != null) {
                callBack.onFailed(MyApplication.getContext().getString(R.string.device_unverify));
            }
            return;
        }
        //无对应平台
        if (this.getClass().getSimpleName().equals(NoneUploader.class.getSimpleName())) {
            if (callBack != null) {
                callBack.onFailed(MyApplication.getContext().getString(R.string.platform_not_dev_cannot_upload));
            }
            return;
        }
        // From here callBack is used without a null check, so it must be non-null once the checks
        // above pass.
        uploadCallBack = callBack;
        uploadCallBack.onProcess(MyApplication.getContext().getString(R.string.generating_upload_data));
        // Paging is chosen by the student count: with pageMaxSize 100, 250 students take the paged
        // branch, while 100 or fewer go as one request.
        if (Machine.getInstance().isPageUpload && res.size() > Machine.getInstance().pageMaxSize) {
            //分页上传
            Observable.create(new ObservableOnSubscribe<RxMsg>() {
                @Override
                public void subscribe(ObservableEmitter<RxMsg> emitter) throws Exception {
                    // Declared outside the try so the catch can show the last raw response in a
                    // parse error.
                    Strsync call = null;
                    try {
                        List<IUploadUser> users = convertToSendUserList(res);
                        // Emptiness is checked on the converted list; an empty batch ends with
                        // onError and sends no request.
                        if (users.size() == 0) {
                            emitter.onError(new Error("no data,cancel upload"));
                            XLog.i(MyApplication.getContext().getString(R.string.data_is_empty_not_upload));
                            return;
                        }
                        XLog.i("invoke user ok, upload data size:" + users.size());
                        emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, "正在分页...."));
                        int pageSize = Machine.getInstance().pageMaxSize;
                        // Worked example with 250 users and pageSize 100: page is 2 and
                        // lastPageSize is 50, so pages gets 3 entries covering indices 0–99,
                        // 100–199 and 200–249.
                        int page = users.size() / pageSize;
                        int lastPageSize = users.size() % pageSize;
                        // Each page is a subList view over users, so users must not be changed
                        // structurally while the pages are uploaded.
                        List<IUploadUser>[] pages = new List[page + (lastPageSize > 0 ? 1 : 0)];
                        for (int i = 1; i <= page; i++) {
                            pages[i - 1] = users.subList((i - 1) * pageSize, (i) * pageSize);
                        }
                        if (lastPageSize > 0) {
                            pages[pages.length - 1] = users.subList(page * pageSize, users.size());
                        }
                        emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, "分页完成，共" + pages.length + "页"));
                        String fm = "正在上传第%d页,[%d--%d]/%d,共%d页";
                        int successCount = 0;
                        int failedCount = 0;
                        for (int i = 0; i < pages.length; i++) {
                            // start and end are 1-based positions for the progress text; for the
                            // third page above, start is 201 and end is 250.
                            int start = Machine.getInstance().pageMaxSize * i + 1;
                            int end = start + (pages[i].size()) - 1;
                            String msg = String.format(fm, i + 1, start, end, users.size(), pages.length);
                            emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, msg));
                            RequestParams params = getRequestParams(pages[i]);
                            // Blocks this io thread until the page's reply arrives, so pages are
                            // sent strictly one after another.
                            call = x.http().postSync(params, Strsync.class);
                            XLog.i("postSync result page" + i + ":" + (call == null ? null : call.getData()));
                            // A page with no reply body is reported and skipped; it adds to
                            // neither successCount nor failedCount.
                            if (call == null || call.getData() == null) {
                                emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, msg + ",上传失败"));
                                continue;
                            }
                            Class responseClass = getUploadResponseClass();
                            if (responseClass == null) {
                                emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, MyApplication.getContext().getString(R.string.data_is_return_but_platform_not_dev)));
                                continue;
                            }
                            Method method = null;
                            try {
                                method = responseClass.getMethod("getDecode", String.class);
                            } catch (NoSuchMethodException e) {
                            }
                            String result = call.getData();
                            if (method != null) {//得到解码结果
                                // invoke passes the Class object as receiver, which reflection
                                // ignores only for a static method, so getDecode has to be static.
                                // Any exception here leaves the loop for the outer catch, and the
                                // remaining pages are not sent.
                                result = method.invoke(responseClass, result).toString();
                            }
                            // A JsonSyntaxException from Gson also ends the loop and is handled by
                            // the outer catch.
                            Object parsed = new Gson().fromJson(result, responseClass);
                            if (parsed == null) {
                                emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, MyApplication.getContext().getString(R.string.parser_failed)));
                                XLog.i("parser data failed, response is null");
                                continue;
                            }
                            if (!(parsed instanceof IUploadResponse)) {
                                emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, MyApplication.getContext().getString(R.string.data_is_return_response_not_iml)));
                                XLog.i("parser data failed,IUploadResponse not impl");
                                continue;
                            }
                            IUploadResponse response = (IUploadResponse) parsed;
                            // An uploader implementing UploadCallBackTraverseResult counts
                            // successes from the reply itself and may emit its own messages;
                            // failedCount is not increased for such a page.
                            if (AbstractUploader.this instanceof UploadCallBackTraverseResult) {
                                successCount += ((UploadCallBackTraverseResult) AbstractUploader.this).dealSuccessSet(response, pages[i], emitter);
                            } else if (response.isSuccess()) {
                                successCount += pages[i].size();
                                emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, msg + ",上传成功"));
                            } else {
                                XLog.i("upload failed:" + response.getErr());
                                String fmFailed = MyApplication.getContext().getString(R.string.fm_upload_failed);
                                emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, msg + "," + String.format(fmFailed, response.getErr())));
                                failedCount += pages[i].size();
                            }
                        }
                        // When every page failed the upload ends with onError, as in the
                        // single-request path.
                        if (successCount == users.size()) {
                            emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, "上传成功"));
                        } else if (successCount == 0) {
                            emitter.onError(new Error("上传失败"));
                        } else {
                            emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, "上传成功:" + successCount + ",失败:" + failedCount));
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        XLog.i("sync post Exception:" + throwable);
                        // Network errors are recognised by text: an exception class under
                        // java.net, a message starting with that prefix, or a message ending with
                        // "(No route to host)".
                        if (throwable.toString().startsWith("java.net.") ||
                                (throwable.getMessage() != null && (throwable.getMessage().startsWith("java.net.") ||
                                throwable.getMessage().endsWith("(No route to host)")))) {
                            XLog.i("------network error, exit post sync");
                            emitter.onError(new Error(String.format(MyApplication.getContext().getString(R.string.fm_upload_failed), throwable.getMessage())));
                        } else if (throwable.toString().startsWith("com.google.gson.JsonSyntaxException")) {
                            // call holds the last page's response; if the JSON error came before
                            // any response was received, call is still null and the error's own
                            // message is shown.
                            emitter.onError(new Error(String.format(MyApplication.getContext().getString(R.string.fm_parser_error), call == null ? throwable.getMessage() : call.getData())));
                        } else {
                            // Other errors use the exception message, or its toString when the
                            // message is null.
                            emitter.onError(new Error(String.format(MyApplication.getContext().getString(R.string.fm_upload_failed), (throwable.getMessage() == null ? throwable.toString() : throwable.getMessage()))));
                        }
                    }
                    // RxJava's create emitter ignores onComplete after onError, so each run
                    // delivers a single terminal event to the observer.
                    emitter.onComplete();
                }

            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(getObserver());

        } else {
            // Single-request branch: the whole converted list goes in one request, and any failure
            // ends the upload with onError.
            Observable.create(new ObservableOnSubscribe<RxMsg>() {
                @Override
                public void subscribe(ObservableEmitter<RxMsg> emitter) throws Exception {
                    Strsync call = null;
                    try {
                        List<IUploadUser> users = convertToSendUserList(res);
                        if (users.size() == 0) {
                            emitter.onError(new Error("no data,cancel upload"));
                            XLog.i(MyApplication.getContext().getString(R.string.data_is_empty_not_upload));
                            return;
                        }
                        XLog.i("invoke user ok, upload data size:" + users.size());
                        String fm = MyApplication.getContext().getString(R.string.fm_upload_data_info);
                        emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, String.format(fm, users.size())));
                        RequestParams params = getRequestParams(users);
                        // Blocks the io thread until the reply arrives; a null reply or a missing
                        // body ends the upload below.
                        call = x.http().postSync(params, Strsync.class);
                        XLog.i("postSync result:" + (call == null ? null : call.getData()));
                        if (call == null || call.getData() == null) {
                            emitter.onError(new Error(MyApplication.getContext().getString(R.string.upload_failed)));
                            return;
                        }
                        Class responseClass = getUploadResponseClass();
                        if (responseClass == null) {
                            emitter.onError(new Error(MyApplication.getContext().getString(R.string.data_is_return_but_platform_not_dev)));
                            return;
                        }
                        Method method = null;
                        try {
                            method = responseClass.getMethod("getDecode", String.class);
                        } catch (NoSuchMethodException e) {
                        }
                        Log.i("xxx5","---method:"+method);
                        String result = call.getData();
                        if (method != null) {//得到解码结果
                            // getDecode must be static here for the same reason as in the paged
                            // branch.
                            result = method.invoke(responseClass, result).toString();
                            Log.i("xxx5","---method ok:"+result);
                        }
                        Log.i("xxx5","------result:"+result);
                        Object parsed = new Gson().fromJson(result, responseClass);
                        if (parsed == null) {
                            emitter.onError(new Error(MyApplication.getContext().getString(R.string.parser_failed)));
                            XLog.i("parser data failed, response is null");
                            return;
                        }
                        if (!(parsed instanceof IUploadResponse)) {
                            emitter.onError(new Error(MyApplication.getContext().getString(R.string.data_is_return_response_not_iml)));
                            XLog.i("parser data failed,IUploadResponse not impl");
                            return;
                        }
                        IUploadResponse response = (IUploadResponse) parsed;
                        // The returned count decides the outcome: for example, 10 users with a
                        // count of 7 give a finish message with 7 succeeded and 3 failed, and a
                        // count of 0 gives onError. The explicit onComplete and return skip the
                        // isSuccess check below.
                        if (AbstractUploader.this instanceof UploadCallBackTraverseResult) {
                            int count = ((UploadCallBackTraverseResult) AbstractUploader.this).dealSuccessSet(response, users, emitter);
                            if (count == users.size()) {
                                emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, "上传成功"));
                            } else if (count == 0) {
                                emitter.onError(new Error("上传失败"));
                            } else {
                                emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, "上传成功:" + count + ",失败:" + (users.size() - count)));
                            }
                            emitter.onComplete();
                            return;
                        }
                        if (response.isSuccess()) {
                            emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, MyApplication.getContext().getString(R.string.upload_success)));
                        } else {
                            XLog.i("upload failed:" + response.getErr());
                            String fmFailed = MyApplication.getContext().getString(R.string.fm_upload_failed);
                            emitter.onError(new Error(String.format(fmFailed, response.getErr())));
                        }

                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        XLog.i("sync post Exception:" + throwable);
                        // Unlike the paged branch, the JSON error is matched on the message, and
                        // it is tested before the network check.
                        if (throwable.getMessage() != null && throwable.getMessage().startsWith("com.google.gson.JsonSyntaxException")) {
                            emitter.onError(new Error(String.format(MyApplication.getContext().getString(R.string.fm_parser_error), call == null ? throwable.getMessage() : call.getData())));
                        } else if (throwable.toString().startsWith("java.net.") || (throwable.getMessage() != null && throwable.getMessage().endsWith("(No route to host)"))) {
                            XLog.i("------network error, exit post sync");
                            // Network failures use their own message format in this branch instead
                            // of fm_upload_failed.
                            emitter.onError(new Error(String.format(MyApplication.getContext().getString(R.string.fm_network_error_upload_failed), throwable.getMessage())));
                        } else {
                            // The fallback formats throwable.toString(), so the exception class
                            // name appears in the message.
                            emitter.onError(new Error(String.format(MyApplication.getContext().getString(R.string.fm_upload_failed), throwable.toString())));
                        }
                    }
                    emitter.onComplete();
                }

            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(getObserver());


        }


    }

    /**
     * Delegates to the asynchronous saveWeb, so it returns before the upload finishes.
     */
    @Override
    public void saveWebSync(List<Student> res, UploadCallBack callBack) {
        saveWeb(res, callBack);
    }

    /**
     * Wraps one student in a list and follows the same asynchronous path.
     */
    @Override
    public void saveWebSync(Student res, UploadCallBack callBack) {
        List<Student> list = new ArrayList<>();
        list.add(res);
        saveWeb(list, callBack);
    }

    /**
     * Posts asynchronously and forwards either the raw result or the exception text to
     * uploadCallBack. Cancel and finish do nothing, and without a previous saveWeb nothing is
     * reported.
     */
    @Override
    public void post(final RequestParams params) {


        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (uploadCallBack != null) {
                    uploadCallBack.onFailed(ex.toString());
                }
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                if (uploadCallBack != null) {
                    uploadCallBack.onSuccess(result);
                }

            }

        });

    }

    /**
     * Applies when this object is the xUtils callback: a success is only logged and does not reach
     * uploadCallBack, unlike onError below.
     */
    @Override
    public void onSuccess(String result) {
        XLog.i("-----------postSync:" + result);

    }

    /**
     * Blocks the calling thread until the reply arrives. A null reply makes call.getData() throw,
     * and the catch then reports that through onFailed.
     */
    @Override
    public void postSync(final RequestParams params) {
        XLog.i("-----------postSync");

        try {
            Strsync call = x.http().postSync(params, Strsync.class);
            XLog.i("postSync result:" + call.getData());
            if (uploadCallBack != null) {
                uploadCallBack.onSuccess(call.getData());
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            if (uploadCallBack != null) {
                uploadCallBack.onFailed("postSync Exception:" + throwable.getMessage());
            }
        }


    }

    /**
     * Preset for multipart form posts with gzip and form-data headers and 30-second connect and
     * read timeouts; callers add the body and may override the timeouts.
     */
    protected final RequestParams getRequestParamsContentType3C() {
        RequestParams params = new RequestParams(url);
        params.addHeader("Content-encoding", "gzip");
        params.addHeader("Content-Type", "multipart/form-data");
        params.addHeader("Content-Disposition", "form-data");
        params.setConnectTimeout(30000);
        params.setReadTimeout(30000);
        return params;
    }

    /**
     * JSON preset with the same 30-second timeouts.
     */
    protected final RequestParams getRequestParamsContentTypeJson() {
        RequestParams params = new RequestParams(url);
        params.addHeader("Content-Type", "application/json");
        params.setConnectTimeout(30000);
        params.setReadTimeout(30000);
        return params;
    }

    /**
     * Puts the given JSON as the body on top of the JSON preset; the repeated timeouts keep the
     * same 30-second values.
     */
    protected final RequestParams getRequestParamsContentTypeJson(String json) {
        RequestParams params = getRequestParamsContentTypeJson();
        params.setBodyContent(json);
        params.setConnectTimeout(30000);
        params.setReadTimeout(30000);
        return params;
    }


    /**
     * Formats the xUtils error into fm_upload_failed for uploadCallBack, and skips it while no
     * callback is set.
     */
    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        Log.i("xxx56", "upload failed:" + ex.getMessage());
        if (null != uploadCallBack) {
            uploadCallBack.onFailed(String.format(MyApplication.getContext().getString(R.string.fm_upload_failed), ex.getMessage()));
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }

    /**
     * Single-student form of saveWeb; its one-element list takes the single-request branch
     * whenever pageMaxSize is at least 1.
     */
    @Override
    public void saveWeb(Student res, UploadCallBack callBack) {
        List<Student> list = new ArrayList<>();
        list.add(res);
        saveWeb(list, callBack);
    }


    /**
     * Builds a fresh observer for each upload. It reads uploadCallBack when each item is delivered
     * rather than capturing it, so results go to whichever callback is current at that moment.
     */
    public Observer getObserver() {
        return new Observer<RxMsg>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(RxMsg rxMsg) {
                if (uploadCallBack == null) {
                    return;
                }
                // Loading text goes to onProcess, plain and finishing messages go to onSuccess,
                // and the mixed result goes to onSuccessAndFailure; any other type is dropped.
                switch (rxMsg.type) {
                    case RxMsg.TYPE_SEND_LOADING:
                        uploadCallBack.onProcess(rxMsg.msg);
                        break;
                    case RxMsg.TYPE_SEND_MSG:
                    case RxMsg.TYPE_ON_FINISH_MSG:
                        uploadCallBack.onSuccess(rxMsg.msg);
                        break;
                    case RxMsg.TYPE_ON_FINISH_SUCCESS_AND_FAILURE:
                        XLog.i("upload filed set:" + rxMsg.failedSet.toString());
                        uploadCallBack.onSuccessAndFailure(rxMsg.msg, rxMsg.failedSet);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Errors built in saveWeb already carry formatted text, so the message is passed
                // through unchanged.
                uploadCallBack.onFailed(e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        };
    }
}
