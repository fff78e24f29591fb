/*
 * Builds a JSON batch upload of student scores and interprets the per-student reply.
 * convertToSendUserList turns Students into JianKangKuaiCheUser records. getRequestParams
 * serializes them into a POST body sent to the path from getMethod. dealSuccessSet reads the
 * HuaiAnUploadResponse, tallies successes and failures by ID and pushes one progress message to
 * the emitter. getRequestParams casts every user to HuaiAnUser, so a user of any other type makes
 * that cast throw.
 */
package zcp.hh.com.androidzcp.uploader;

import android.util.Log;

import com.blankj.utilcode.util.StringUtils;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.MyApplication;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.entity.IUploadResponse;
import zcp.hh.com.androidzcp.entity.IUploadUser;
import zcp.hh.com.androidzcp.entity.RxMsg;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.entity.jiankangkuaiche.HuaiAnCallBack;
import zcp.hh.com.androidzcp.entity.jiankangkuaiche.HuaiAnUploadResponse;
import zcp.hh.com.androidzcp.entity.jiankangkuaiche.HuaiAnUser;
import zcp.hh.com.androidzcp.entity.jiankangkuaiche.JianKangKuaiCheUploadResponse;
import zcp.hh.com.androidzcp.entity.jiankangkuaiche.JianKangKuaiCheUser;
import zcp.hh.com.androidzcp.util.DbUtil;

public class JianKangKuaiCheUploader extends AbstractUploader implements UploadCallBackTraverseResult{

    @Override
    public RequestParams getRequestParams(List<IUploadUser> list) {

        // This filtered copy holds only users with a non-empty userKey. The original list is left
        // as it is, so the choice below can pick either one.
        List<IUploadUser> filter = new ArrayList<>();

        for (IUploadUser user : list) {
            HuaiAnUser temp = (HuaiAnUser) user;
            if (!StringUtils.isEmpty(temp.getUserKey())) {
                filter.add(user);
            }
        }

        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()//不导出实体中没有用@Expose注解的属性
                .create();

        // The parent helper supplies the base params. The shjkkc check below reads the URI set
        // here, so this call has to come first.
        RequestParams params = getRequestParamsContentType3C();
        params.setMethod(HttpMethod.POST);
        // 地址含 shjkkc 时只上传有 userKey 的用户
        boolean isShjkkc = params.getUri().contains("shjkkc");
        String json = gson.toJson(isShjkkc ? filter : list);
        Log.i("xxx56", json);

        params.setBodyContent(json);
        // Connect and read each wait up to 30 s, and a failed request is retried at most twice.
        params.setConnectTimeout(30000);
        params.setReadTimeout(30000);
        params.setMaxRetryCount(2);
        return params;
    }

    @Override
    public RequestParams getRequestParams(IUploadUser uploadUser) {
        return null;
    }

    /**
     * 获取请求相对地址
     */
    @Override
    public String getMethod() {

        // The leading slash is dropped when the configured base URL already ends in one, so
        // joining them gives exactly one separator before exam-layout.
        if (Machine.getInstance().url.endsWith("/")) {
            return "exam-layout/ScoreSubmit";
        }
        return "/exam-layout/ScoreSubmit";
    }

    @Override
    public List<IUploadUser> convertToSendUserList(List<Student> studentList) {
        List<IUploadUser> list = new ArrayList<>();

        // Students for which makeUploadUser returns null are skipped, so the result can be shorter
        // than the input.
        for (Student student : studentList) {
            IUploadUser uploadUser = new JianKangKuaiCheUser().makeUploadUser(student);
            if (uploadUser != null) {
                list.add(uploadUser);
            }
        }
        return list;
    }

    @Override
    public Class getUploadResponseClass() {
        return JianKangKuaiCheUploadResponse.class;
    }

    @Override
    public <T extends IUploadResponse> int dealSuccessSet(T response, List<IUploadUser> users, ObservableEmitter<RxMsg> emitter) {
        List<HuaiAnCallBack> list = ((HuaiAnUploadResponse) response).getResponse();

        if (response.isSuccess()) {

            // A success with no per-student list is taken as every user succeeding. A Y entry is
            // made for each user and that student's isUpload column is set to Y. A database error
            // for one student is ignored and the loop continues. Only this branch writes to the
            // database in this method.
            if (list == null || list.size() == 0) {
                list = new ArrayList<>();
                for (IUploadUser u : users) {
                    HuaiAnCallBack callBack = new HuaiAnCallBack();
                    callBack.setIDNumber(u.getStuNum());
                    callBack.setResult("Y");
                    callBack.setData("");

                    list.add(callBack);
                    try {
                        DbUtil.db.update(Student.class, WhereBuilder.b("stuNum", "=", callBack.getIDNumber()),
                                new KeyValue("isUpload", callBack.getResult()));
                    } catch (Exception e) {

                    }
                }

            }

            // This set is declared outside the try, so the count gathered so far is still returned
            // if tallying throws. The catch reports that exception through emitter.onError.
            Set<String> successSet = new HashSet<>();
            try {
                Set<String> failedSet = new HashSet<>();
                // Any result other than N counts as a success. Entries are keyed by ID, so a
                // repeated ID counts once.
                for (HuaiAnCallBack c : list) {
                    if (c.getResult().equals("N")) {
                        failedSet.add(c.getIDNumber());
                    } else {
                        successSet.add(c.getIDNumber());
                    }
                }

                XLog.i("upload failed ids:" + failedSet);


                // The three cases compare set sizes with the number of users sent: all failed, all
                // succeeded, or mixed. Failed IDs are spelled out only when there are at most 10.
                // Example: 12 users with 9 Y and 3 N give 上传成功9条，失败3条 followed by the three IDs.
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

            return successSet.size();
        }
        return 0;
    }


}
