/*
 * Uploads records one HTTP request per user on an io thread and streams progress to the main
 * thread. saveWeb refuses unverified devices, stores the callback, converts the records with
 * convertToSendUserList, then for each user posts getRequestParams synchronously, parses the
 * Strsync data into getUploadResponseClass and counts successes and failures. Progress and finish
 * notices go out as RxMsg values. Fatal cases go out as onError and stop the remaining uploads.
 * getObserver receives all of it.
 */
package zcp.hh.com.androidzcp.uploader;

import android.text.TextUtils;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
 * 这个类上传数据按照一条一条的上传
 */

public abstract class AbstractSingleUploader extends AbstractUploader {

    /**
     * 上传考勤记录(签到记录)流程,这里提供默认实现
     */
    @Override
    public void saveWeb(final List<Student> res, final AbstractUploader.UploadCallBack callBack) {
        //可能在某些地方没有初始化Machine，这里保险处理下
        if (!Machine.getInstance().isVerify) {
            // A null callback is tolerated only here; past this guard callBack is used without a
            // check, so callers must pass one.
            if (callBack != null) {
                callBack.onFailed(MyApplication.getContext().getString(R.string.device_unverify));
            }
            return;
        }
        uploadCallBack = callBack;
        // onProcess runs right away on the caller's thread, before any conversion or network work.
        uploadCallBack.onProcess(MyApplication.getContext().getString(R.string.generating_upload_data));
        // The whole batch runs inside one subscribe on Schedulers.io() because postSync blocks;
        // emissions are observed on the Android main thread.
        Observable.create(new ObservableOnSubscribe<RxMsg>() {
            @Override
            public void subscribe(ObservableEmitter<RxMsg> emitter) throws Exception {
                List<IUploadUser> users = convertToSendUserList(res);
                // An empty conversion ends the stream normally with a finish message, not an
                // error.
                if (users.size() == 0) {
                    String msg = "no data, cancel upload";
                    emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, msg));
                    XLog.i("no data, cancel upload");
                    emitter.onComplete();
                    return;
                }
                String fm = MyApplication.getContext().getString(R.string.fm_upload_data_info);
                // msg holds the formatted batch size and prefixes every later progress line; total
                // is formatted from the same size.
                String msg = String.format(fm, users.size());
                XLog.i("invoke user ok, upload data size:" + users.size());
                emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, msg));
                // count and failed only grow; their sum compared with users.size() tells when the
                // last user has been handled.
                int count = 0;//上传成功的数量
                int failed = 0;//上传失败的数量
                String fmTotal = MyApplication.getContext().getString(R.string.fm_total_data);
                String total = String.format(fmTotal, users.size());
                // Holds getStuNum() of every failed user, whether rejected by the server or
                // thrown, and is attached to the mixed-result RxMsg.
                Set<String> failedSet = new HashSet<>();//上传失败的本地id集合
                for (int i = 0; i < users.size(); i++) {
                    boolean isLastRecord = false;
                    String errMsg = null;//错误信息，发送到页面中进行显示
                    IUploadUser uploadUser = users.get(i);
                    RequestParams params = getRequestParams(uploadUser);
                    Strsync call = null;
                    try {
                        // The raw server text from Strsync.getData() is parsed separately below,
                        // so a JSON error there lands in the catch with call already set.
                        call = x.http().postSync(params, Strsync.class);
                        XLog.i("--upload stuNum:" + uploadUser.getStuNum() + ",result:" + (call == null ? null : call.getData()));
                        // A null call or null data ends the whole batch with an error in the else
                        // branch, and later users are not sent.
                        if (call != null && call.getData() != null) {
                            // Each check below ends with onError and return; after onError RxJava
                            // drops further emissions, so the loop must not go on.
                            Class responseClass = getUploadResponseClass();
                            if (responseClass == null) {
                                String string = MyApplication.getContext().getString(R.string.data_is_return_but_platform_not_dev);
                                emitter.onError(new Error(string));
                                return;
                            }
                            Object obj = new Gson().fromJson(call.getData(), responseClass);
                            if (obj == null) {
                                String string = MyApplication.getContext().getString(R.string.parser_failed);
                                emitter.onError(new Error(string));
                                XLog.i("parser data failed, response is null");
                                return;
                            }
                            if (!(obj instanceof IUploadResponse)) {
                                String string = MyApplication.getContext().getString(R.string.data_is_return_response_not_iml);
                                emitter.onError(new Error(string));
                                XLog.i("parser data failed,IUploadResponse not impl");
                                return;
                            }
                            IUploadResponse response = (IUploadResponse) obj;
                            //如果上传成功
                            if (response.isSuccess()) {
                                count++;
                                String s = msg + ",上传成功";
                                emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, s));
                            } else {
                                // A server rejection counts as a failure but, unlike a thrown
                                // error, never aborts the loop.
                                failed++;
                                failedSet.add(uploadUser.getStuNum());
                                XLog.i("upload failed:" + response.getErr());
                                String fmFailed = MyApplication.getContext().getString(R.string.fm_upload_failed);
                                String s = msg + "," + String.format(fmFailed, response.getErr());
                                emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, s));
                            }
                            if (!isLastRecord) {
                                // With three users and the second rejected: after the first,
                                // count=1 and failed=0, giving a plain progress line; after the
                                // second, 1+1<3, giving a line with the failure count; after the
                                // third, 2+1=3, giving TYPE_ON_FINISH_SUCCESS_AND_FAILURE with
                                // failedSet holding the second stuNum.
                                if (count == users.size()) {//全部上传成功了，就不需要处理失败的数量
                                    String s = users.size()>1?String.format("%s,%s", total, MyApplication.getContext().getString(R.string.upload_success)):MyApplication.getContext().getString(R.string.upload_success);
                                    emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, s));
                                } else if (failed == 0) {
                                    String s = String.format("%s,%s", total, msg);
                                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, s));
                                } else if (count + failed == users.size()) {
                                    String s = String.format("%s,%s,失败%d条", total, msg, failed);
                                    RxMsg rxMsg = new RxMsg(RxMsg.TYPE_ON_FINISH_SUCCESS_AND_FAILURE, s);
                                    rxMsg.failedSet = failedSet;
                                    emitter.onNext(rxMsg);
                                    Thread.sleep(200);
                                } else {
                                    String s = String.format("%s,%s,失败%d条", total, msg, failed);
                                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, s));
                                }
                            } else {//最后一个数据
                                if (failed == users.size()) {//全部上传失败了
                                    errMsg = TextUtils.isEmpty(errMsg) ? MyApplication.getContext().getString(R.string.upload_failed) : errMsg;
                                    emitter.onError(new Error(errMsg));
                                } else if (count + failed == users.size()) {
                                    String s = String.format("%s,%s,%s", total, msg, errMsg);
                                    RxMsg rxMsg = new RxMsg(RxMsg.TYPE_ON_FINISH_SUCCESS_AND_FAILURE, s);
                                    rxMsg.failedSet = failedSet;
                                    emitter.onNext(rxMsg);
                                    Thread.sleep(200);
                                } else {
                                    String s = String.format("%s,%s,%s", total, msg, errMsg);
                                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, s));
                                }
                            }
                        } else {
                            String string = MyApplication.getContext().getString(R.string.upload_failed);
                            emitter.onError(new Error(string));
                            return;
                        }
                    } catch (Throwable throwable) {
                        // Any throwable from posting, parsing or sleeping counts as one failure
                        // for this user; errMsg is formatted from the running failed count, not
                        // from the exception.
                        failed++;//上传失败
                        failedSet.add(uploadUser.getStuNum());
                        XLog.i("upload to web error:" + throwable.getMessage());
                        String fmFailed = MyApplication.getContext().getString(R.string.fm_upload_failed);
                        errMsg = String.format(fmFailed, String.valueOf(failed));
                        // When this failure completes the batch, the run ends in onError. A
                        // message starting with the Gson JsonSyntaxException class name means the
                        // server text could not be parsed, and the raw data is shown if the post
                        // itself returned.
                        if (failed == users.size() || count + failed == users.size()) {
                            //可能上传数据返回过来是web不支持的数据
                            if (throwable.getMessage() != null && throwable.getMessage().startsWith("com.google.gson.JsonSyntaxException")) {
                                String s = String.format(MyApplication.getContext().getString(R.string.fm_parser_error), call == null ? throwable.getMessage() : call.getData());
                                emitter.onError(new Error(s));
                                return;
                            }
                            String s = String.format(MyApplication.getContext().getString(R.string.fm_upload_failed), throwable);
                            emitter.onError(new Error(s));
                            return;
                        }
                        //网络错误，后面的数据都会失败，我们不再上传了
                        if (throwable.toString().startsWith("java.net.") || (throwable.getMessage() != null && throwable.getMessage().endsWith("(No route to host)"))) {
                            // Throwable.toString() begins with the class name, so any java.net
                            // exception, such as a socket timeout, matches here, as does a message
                            // ending in (No route to host); the rest of the batch is abandoned.
                            XLog.i("network error, exit post sync");
                            String s = String.format(MyApplication.getContext().getString(R.string.fm_network_error_upload_failed), throwable.getMessage());
                            emitter.onError(new Error(s));
                            return;
                        } else {
                            // Other errors that do not complete the batch are shown as progress,
                            // and the next user is tried.
                            String s = String.format("%s,%s,%s", total, msg, errMsg);
                            emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, s));
                            continue;
                        }
                    }

                }
                //全部数据处理完后的最终结果

                if (count == users.size()) {
                    // The summary is sent in addition to any finish message from inside the loop:
                    // all accepted, none accepted (an error), or both counts, such as 2 and 1 in
                    // the three-user example.
                    emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, "上传成功"));
                } else if (count == 0) {
                    emitter.onError(new Error("上传失败"));
                } else {
                    String s = "上传成功:" + count + ",失败:" + failed;
                    emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, s));
                }
                // After the onError of the zero-success branch, this call has no effect under the
                // RxJava contract.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(getObserver());
    }

}
