/*
 * Sends a batch of LePao student results as a signed form-data POST and writes each student's
 * outcome back to the local Student table. convertToSendUserList makes LePaoUser records.
 * getRequestParams wraps each one in an UploadBody and puts them as JSON in the data field, next
 * to device fields and an MD5 signature. dealSuccessSet matches the returned Info tags against the
 * users that were sent. The URL is Machine's url joined directly to the fixed path, with no slash
 * adjustment.
 */
package zcp.hh.com.androidzcp.uploader;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;

import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xutils.common.util.KeyValue;
import org.xutils.common.util.MD5;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.http.RequestParams;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.MyApplication;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.entity.IUploadResponse;
import zcp.hh.com.androidzcp.entity.IUploadUser;
import zcp.hh.com.androidzcp.entity.RxMsg;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.entity.jiankangkuaiche.HuaiAnCallBack;
import zcp.hh.com.androidzcp.entity.lepao.Info;
import zcp.hh.com.androidzcp.entity.lepao.LePaoUploadResponse;
import zcp.hh.com.androidzcp.entity.lepao.LePaoUser;
import zcp.hh.com.androidzcp.entity.lepao.UploadBody;
import zcp.hh.com.androidzcp.util.DbUtil;

public class LePaoUploader extends AbstractUploader implements UploadCallBackTraverseResult {

    @Override
    public String getMethod() {
        return "/bdlp_api_fitness_test/public/index.php/index/record/liveUp";
    }

    @Override
    public RequestParams getRequestParams(List<IUploadUser> list) {

        List<UploadBody> ups = new ArrayList<>();
        for (int i = 0, j = list.size(); i < j; i++) {
            // Every entry is cast to LePaoUser, so the list has to hold that type, as
            // convertToSendUserList produces.
            LePaoUser user = (LePaoUser) list.get(i);
            ups.add(new UploadBody(user));
        }
        RequestParams params = new RequestParams(Machine.getInstance().url + getMethod());
        params.setBodyContentType("form-data");
        params.setConnectTimeout(30000);
        params.setReadTimeout(30000);

        // The Android ID is the device number, and it also seeds both the token and the signature
        // key.
        String mac = DeviceUtils.getAndroidID();
        params.addBodyParameter("version", AppUtils.getAppVersionName());
        params.addBodyParameter("deviceNum", mac);
        params.addBodyParameter("deviceType", "9");
        // The token is MD5 applied twice to the Android ID; the same double hash is appended to
        // the signature input below.
        params.addBodyParameter("token", MD5.md5(MD5.md5(mac)));
        // Unix time in whole seconds, sent as a string.
        params.addBodyParameter("timestamp", System.currentTimeMillis() / 1000 + "");
        params.addBodyParameter("is_live", "1");
        params.addBodyParameter("data", new Gson().toJson(ups));

        // 签名：参数按 key 排序后拼接 key+value
        List<KeyValue> querys = params.getBodyParams();
        // Keys are ordered by case-sensitive String.compareTo, which gives data, deviceNum,
        // deviceType, is_live, timestamp, token, version.
        Collections.sort(querys, new Comparator<KeyValue>() {
            @Override
            public int compare(KeyValue keyValue, KeyValue t1) {
                return keyValue.key.compareTo(t1.key);
            }
        });
        // sign is added only after this concatenation, so it is not part of its own input. For
        // example, a version of 1.0 adds version1.0 at the end of the string.
        String sign = "";
        for (KeyValue k : querys) {
            sign += k.key + k.value;
        }
        // The final signature is the MD5 of the concatenated pairs followed by the double-hashed
        // Android ID.
        params.addBodyParameter("sign", MD5.md5(sign + MD5.md5(mac)));
        return params;
    }

    @Override
    public RequestParams getRequestParams(IUploadUser uploadUser) {
        return null;
    }

    @Override
    public void onSuccess(String result) {

    }

    @Override
    public <T extends IUploadResponse> int dealSuccessSet(T response, List<IUploadUser> users, ObservableEmitter<RxMsg> emitter) {

        // When there is no data object or the Info list is empty, the method returns 0 without
        // emitting a message or updating any row.
        if(((LePaoUploadResponse)response).getData()==null){
            return 0;
        }
        List<Info> list = ((LePaoUploadResponse) response).getData().getData();

        if (list == null || list.size() == 0) {
            return 0;
        }


        Set<String> successSet = new HashSet<>();
        try {
            Set<String> failedSet = new HashSet<>();
            for (Info c : list) {
                // A tag of 0 means failed and any other value means success. IDs go into sets, so
                // duplicates count once.
                if (c.getTag() == 0) {
                    failedSet.add(c.getId());
                } else {
                    successSet.add(c.getId());
                }
            }


            // Every sent user is written back: Y when its stuNum is in the success set, otherwise
            // N, so a user the response leaves out is marked N. HuaiAnCallBack only carries the ID
            // and result for the update. A database error for one student is ignored.
            for (IUploadUser u : users) {
                HuaiAnCallBack callBack = new HuaiAnCallBack();
                callBack.setIDNumber(u.getStuNum());
                if (successSet.contains(u.getStuNum())) {
                    callBack.setResult("Y");
                } else {
                    callBack.setResult("N");
                }
                callBack.setData("");

                try {
                    DbUtil.db.update(Student.class, WhereBuilder.b("stuNum", "=", callBack.getIDNumber()),
                            new KeyValue("isUpload", callBack.getResult()));
                } catch (Exception e) {

                }
            }

            XLog.i("upload failed ids:" + failedSet);


            // Same three cases as the JianKangKuaiChe uploader: all failed, all succeeded, or
            // mixed. Failed IDs are listed only when there are at most 10.
            if (failedSet.size() == users.size()) {
                if (failedSet.size() <= 10) {
                    String fm = "上传失败%d条%s";
                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, String.format(fm, failedSet.size(), failedSet.toString())));
                } else {
                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, MyApplication.getContext().getString(R.string.upload_failed)));
                }
            } else if (successSet.size() == users.size()) {
                emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, MyApplication.getContext().getString(R.string.upload_success)));
            } else {
                if (failedSet.size() <= 10) {
                    String fm = "上传成功%d条，失败%d条,%s";
                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, String.format(fm, successSet.size(), failedSet.size(), failedSet.toString())));
                } else {
                    String fm = "上传成功%d条，失败%d条";
                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, String.format(fm, successSet.size(), failedSet.size())));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onError(e);
            XLog.i("deal response Exception:" + e);
        }

        // successSet is declared before the try, so the count reached so far is returned even
        // after an exception has gone to onError.
        return successSet.size();
    }


    @Override
    public List<IUploadUser> convertToSendUserList(List<Student> studentList) {
        List<IUploadUser> list = new ArrayList<>();

        for (Student student : studentList) {
            // Null results from makeUploadUser are dropped.
            IUploadUser uploadUser = new LePaoUser().makeUploadUser(student);
            if (uploadUser != null) {
                list.add(uploadUser);
            }
        }
        return list;
    }



    @Override
    public Class getUploadResponseClass() {
        return LePaoUploadResponse.class;
    }
}
