/*
 * Uploads student results to a score endpoint, but only once the current project has a matching
 * exam entry. saveWeb checks the static exam map first. If the project is missing, it posts to the
 * exam-list endpoint on an io thread and fills the map from the reply. Back on the main thread it
 * either hands the students to the inherited upload or reports failure. For a batch,
 * getRequestParams wraps the users with the device number, DES-encrypts the JSON and sends it in a
 * field named data.
 */
package zcp.hh.com.androidzcp.uploader;

import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.entity.IUploadUser;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.entity.yidongdigital.YiDongDigitalExamListReponse;
import zcp.hh.com.androidzcp.entity.yidongdigital.YiDongDigitalSend;
import zcp.hh.com.androidzcp.entity.yidongdigital.YiDongDigitalUploadResponse;
import zcp.hh.com.androidzcp.entity.yidongdigital.YiDongDigitalUser;
import zcp.hh.com.androidzcp.util.DesECBUtil;

public class YiDongDigitalUploader extends AbstractUploader {

    /**
     * Static, so entries fetched by one instance serve every later instance; nothing here ever
     * removes an entry. Keys are full exam names. Under the long-run project, matching items are
     * also stored under the short keys "800米跑" or "1000米跑".
     */
    public static final Map<String, YiDongDigitalExamListReponse.DataItem> sExamMap = new HashMap<>();


    public YiDongDigitalUploader() {
        // Fills the "{$}" placeholder of the machine's base url with getMethod(), so a base ending
        // in "/{$}" becomes ".../pushStudentScore".
        url = Machine.getInstance().url.replace("{$}",getMethod());
    }

    @Override
    public void saveWeb(final List<Student> res, final UploadCallBack callBack) {
        // If the exam entry is already known, the upload starts at once with no network round trip
        // for the exam list.
        if (checkExamCodeExit()) {
            super.saveWeb(res, callBack);
        } else {
            // The blocking list request runs on an io thread via subscribeOn, and the observer's
            // callbacks run on the main thread via observeOn.
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {

                    // Uses the same base url as the upload, with the placeholder filled by
                    // "examList" instead.
                    String url = Machine.getInstance().url.replace("{$}","examList");
                    RequestParams params = new RequestParams(url);
                    params.setMethod(HttpMethod.POST);
                    params.addHeader("Content-encoding", "gzip");
                    params.addHeader("Content-Type", "application/json");
                    params.addHeader("Content-Disposition", "form-data");
                    params.setConnectTimeout(30 * 1000);
                    params.setReadTimeout(30 * 1000);
                    try {
                        // postSync blocks until the reply arrives or the 30 s timeouts expire,
                        // which is why this runs off the main thread.
                        String result = x.http().postSync(params, String.class);

                        if (TextUtils.isEmpty(result)) {
                            emitter.onError(new Error("no data"));
                            return;
                        }
                        YiDongDigitalExamListReponse response = new Gson().fromJson(result, YiDongDigitalExamListReponse.class);
                        if (response != null) {
                            if (response.isSuccess()) {
                                if (response.data != null && response.data.size() > 0) {
                                    // For the project "中长跑", an exam named for example "男子1000米跑"
                                    // is stored under both "1000米跑" and its full name. A name
                                    // containing both distances matches only the 800 branch.
                                    boolean isLongRunning = Machine.getInstance().proName.equals("中长跑");
                                    for (YiDongDigitalExamListReponse.DataItem dataItem : response.data) {
                                        if (isLongRunning) {
                                            if (dataItem.examName.contains("800米跑")) {
                                                sExamMap.put("800米跑", dataItem);
                                            } else if (dataItem.examName.contains("1000米跑")) {
                                                sExamMap.put("1000米跑", dataItem);
                                            }
                                        }
                                        sExamMap.put(dataItem.examName, dataItem);
                                    }
                                }
                                // Emits the re-check result after merging, so a successful reply
                                // that still lacks the project yields false rather than an error.
                                emitter.onNext(checkExamCodeExit());
                            } else {
                                emitter.onError(new Error(response.getErr()));
                            }
                        } else emitter.onError(new Error("数据解释异常:" + result));
                    } catch (Throwable t) {
                        t.printStackTrace();
                        emitter.onError(t);
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(Boolean t) {
                    if (t) {
                        // The qualified super call reaches the parent's saveWeb from inside the
                        // anonymous observer.
                        YiDongDigitalUploader.super.saveWeb(res, callBack);
                    } else {
                        callBack.onFailed("不能上传，测试项目上传编码未定义，项目名称:" + Machine.getInstance().proName);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Falls back to toString() because errors such as a bare Throwable may carry
                    // no message.
                    ToastUtils.showShort(e.getMessage() == null ? e.toString() : e.getMessage());
                    if (callBack != null)
                        callBack.onFailed(e.getMessage() == null ? e.toString() : e.getMessage());
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    @Override
    public void onSuccess(String result) {
    }

    @Override
    public Class getUploadResponseClass() {
        return YiDongDigitalUploadResponse.class;
    }

    @Override
    public List<IUploadUser> convertToSendUserList(List<Student> studentList) {
        List<IUploadUser> list = new ArrayList<>();
        for (Student student : studentList) {
            IUploadUser uploadUser = new YiDongDigitalUser().makeUploadUser(student);
            list.add(uploadUser);
        }
        return list;
    }

    /**
     * The long-run project passes if either short distance key or its own name is present. Every
     * other project needs an entry under exactly its name.
     */
    public boolean checkExamCodeExit() {
        if (Machine.getInstance().proName.equals("中长跑")) {
            return sExamMap.containsKey("800米跑") || sExamMap.containsKey("1000米跑") || sExamMap.containsKey(Machine.getInstance().proName);
        } else {
            return sExamMap.containsKey(Machine.getInstance().proName);
        }
    }


    @Override
    public String getMethod() {
        return "pushStudentScore";
    }

    @Override
    public RequestParams getRequestParams(IUploadUser user) {
        // Single-user form: only the url and 30 s timeouts are set, with no method, headers or
        // body.
        RequestParams params = new RequestParams(url);
        params.setConnectTimeout(30 * 1000);
        params.setReadTimeout(30 * 1000);
        return params;
    }

    @Override
    public RequestParams getRequestParams(List<IUploadUser> users) {
        RequestParams params = new RequestParams(url);
        params.setMethod(HttpMethod.POST);
        params.addHeader("Content-encoding", "gzip");
        params.addHeader("Content-Type", "application/json");
        params.addHeader("Content-Disposition", "form-data");
        params.setConnectTimeout(30 * 1000);
        params.setReadTimeout(30 * 1000);

        // The payload carries the machine's mac as device number plus the whole user list.
        YiDongDigitalSend send = new YiDongDigitalSend();
        send.setDeviceNum(Machine.getInstance().mac);
        send.setRequest(users);

        // The serialized payload is DES-ECB encrypted before sending, so the server receives only
        // the cipher text as the body, as {"data": "<cipher>"}.
        String data = DesECBUtil.encryptDES(new Gson().toJson(send), "YOUR_DES_KEY");

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("data", data);
        params.setBodyContent(jsonObject.toString());
        return params;
    }
}
