/*
 * Sends a list of Student results to the scoring platform chosen by
 * Machine.getInstance().platform, or over a socket, and drives the loading dialog inherited from
 * LoadingPresenter while it runs. Each platform path turns students into its own payload objects
 * and posts them on a background thread, through an RxJava io scheduler or an AbsTask. Results
 * come back to the main thread, where they update the dialog text, show toasts and finally hide
 * the dialog. The RxMsg observers share mUploadCallBack and call its finish() when an upload ends
 * with success or error. A platform without its own branch is matched by reflection to an IUpload
 * class in the uploader package.
 */
package zcp.hh.com.androidzcp.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lanridor.socketclient.util.SocketUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.common.task.AbsTask;
import org.xutils.http.RequestParams;
import org.xutils.x;

import zcp.hh.com.androidzcp.Constant;
import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.MyApplication;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.entity.IUploadResponse;
import zcp.hh.com.androidzcp.entity.IUploadUser;
import zcp.hh.com.androidzcp.entity.IUser;
import zcp.hh.com.androidzcp.entity.NJBY.NJBYResponse;
import zcp.hh.com.androidzcp.entity.NJBY.NJBYUser;
import zcp.hh.com.androidzcp.entity.OutputOld;
import zcp.hh.com.androidzcp.entity.RxMsg;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.entity.gzdx.GzdxSend;
import zcp.hh.com.androidzcp.entity.huaian.HAResponse;
import zcp.hh.com.androidzcp.entity.huaian.HAUser;
import zcp.hh.com.androidzcp.entity.huaian.Strsync;
import zcp.hh.com.androidzcp.entity.hubei.HuBeiReponse;
import zcp.hh.com.androidzcp.entity.hubei.HuBeiSendUser;
import zcp.hh.com.androidzcp.entity.huixue.HuiXueBaseResponse;
import zcp.hh.com.androidzcp.entity.huixue.HuiXueSendUser;
import zcp.hh.com.androidzcp.entity.rzh.BaseFloatScoreUser;
import zcp.hh.com.androidzcp.entity.rzh.HuBeiSend;
import zcp.hh.com.androidzcp.entity.rzh.MsgResponse;
import zcp.hh.com.androidzcp.entity.wuhan.WHResponse;
import zcp.hh.com.androidzcp.entity.wuhan.WHUser;
import zcp.hh.com.androidzcp.entity.ydsj.PhysicalRequestModel;
import zcp.hh.com.androidzcp.entity.ydsj.Response;
import zcp.hh.com.androidzcp.socket.TestClient;
import zcp.hh.com.androidzcp.uploader.AbstractUploader;
import zcp.hh.com.androidzcp.uploader.IUpload;
import zcp.hh.com.androidzcp.uploader.TaiZhouUnicomUploader;
import zcp.hh.com.androidzcp.uploader.ZhongJiaoKeHaoUploader;
import zcp.hh.com.androidzcp.util.DbUtil;
import zcp.hh.com.androidzcp.util.GZDXUtil;
import zcp.hh.com.androidzcp.util.HAUtil;
import zcp.hh.com.androidzcp.util.HYUtil;
import zcp.hh.com.androidzcp.util.HuBeiUtil;
import zcp.hh.com.androidzcp.util.HuiXueUtil;
import zcp.hh.com.androidzcp.util.NJBYUtil;
import zcp.hh.com.androidzcp.util.ScoreUtil;
import zcp.hh.com.androidzcp.util.WHUtil;

/**
 * Every upload path ends with hideLoading(), on success or failure, so the dialog opened by
 * uploadToWebServer or by an upload overload does not stay on screen; a new branch must keep that
 * pairing.
 */
public final class UploadScorePresenter extends LoadingPresenter {

    public UploadScorePresenter(Context context) {
        super(context);
    }

    TestClient client;

    /**
     * finish() is called from the RxMsg code-based observers on CODE_ERROR, CODE_FINISH and
     * onError, so the caller hears about the end of an upload whether it worked or not; the other
     * paths never call it.
     */
    public interface UploadCallBack {
        /**
         * 上传完成
         */
        public void finish();
    }

    /**
     * Can be null; every use checks first. It is one field shared by all observers, so calling
     * setUploadCallBack or a two-argument overload while an upload is still running sends that
     * earlier upload's finish() to the new callback.
     */
    private UploadCallBack mUploadCallBack;

    public void setUploadCallBack(UploadCallBack callBack) {
        mUploadCallBack = callBack;
    }


    /**
     * 上传成绩
     */
    public final void uploadToWebServer(final List<Student> list) {
        // The dialog opens before dispatch with the full list size, e.g. 450 students give
        // "正在上传数据,共:450条"; each branch below is responsible for hiding it.
        showLoading("正在上传数据,共:" + list.size() + "条");
        // String switch matching is exact and case-sensitive; any value not listed goes to the
        // reflection lookup in the default branch.
        switch (Machine.getInstance().platform) {

            case "菁菁达人":
                synvHY(list);
                break;

            case "武汉":
                syncWH(list);
                break;

            case "中考":
                syncZK(list);
                break;

            case "运动世界":
                syncYDSJ(list);
                break;

            case "武汉慧搏":
                syncRZH(list);
                break;

            case "南京智体":
                syncNanJingSmartSports(list);
                break;

            case "米修体育":
                syncNJBY(list);
                break;

            case "广州电信":
                syncGZDX(list);
                break;

            case "瑞致和":
                uploadHubei(list);
                break;

            case "成长记忆":
                uploadHuiXue(list);
                break;

            default:

                // With no server URL configured, the default branch closes the loading dialog and
                // returns quietly.
                if (TextUtils.isEmpty(Machine.getInstance().url)) {
                    hideLoading();
                    return;
                }

                // uploader holds the resolved class; isOk turns true only once a matching constant
                // has produced a running IUpload, and it drives the toast after the loop.
                Class uploader = null;
                boolean isOk = false;

                // Field.get ignores its argument for static fields, so each constant's value is
                // read directly; a field whose value is null throws at toString and is caught
                // below, and the loop moves on.
                for (Field field : Constant.Platform.class.getDeclaredFields()) {
                    String value = null;
                    try {
                        value = field.get(Constant.Platform.class).toString();

                        // 平台常量的字段名加 "Uploader" 即为对应上传类的类名
                        if (value.equals(Machine.getInstance().platform)) {
                            // The package comes from the IUpload interface, so a constant field
                            // named ABC resolves to zcp.hh.com.androidzcp.uploader.ABCUploader;
                            // renaming either the field or the class breaks the match.
                            String classNameWithPath = IUpload.class.getPackage().getName() + "." + field.getName() + "Uploader";

                            uploader = Class.forName(classNameWithPath);

                            // newInstance needs a public no-argument constructor; a class that
                            // cannot be built or is not an IUpload throws, and the generic catch
                            // shows the exception text.
                            IUpload uploadHandler = (IUpload) uploader.newInstance();
                            XLog.i("uploader:" + uploadHandler.getClass().getSimpleName());
                            showLoading();
                            // The shared AbstractUploader callback hides the dialog on onSuccess
                            // and onFailed, so the uploader must report through it for the dialog
                            // to close.
                            uploadHandler.saveWebSync(list, getUploadCallBack());

                            // Scanning stops at the first field whose value matches, so only one
                            // uploader runs even if two constants hold the same text.
                            isOk = true;
                            break;

                        }


                    } catch (ClassNotFoundException e) {
                        hideLoading();
                        if (!Machine.getInstance().platform.equals("领康")) {
                            ToastUtils.showShort(R.string.platform_not_dev_cannot_upload);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        hideLoading();
                        ToastUtils.showShort(e.toString());
                    }
                }
                // Reached both when no constant matched and when a match failed to load; the same
                // platform value is exempt from the toast here.
                if (!isOk) {
                    if (!Machine.getInstance().platform.equals("领康")) {
                        ToastUtils.showShort(R.string.platform_not_dev_cannot_upload);
                    }
                }
                break;
        }
    }


    /**
     * 分批上传成绩数据，每批最多300条
     */

    public void uploadHuiXue(List<Student> list) {
        // This overload sends every student, scored or not, and reports through getHuiXueObserver;
        // it relies on the dialog already opened by uploadToWebServer.
        XLog.i("sync score");
        Observable.create(new ObservableOnSubscribe<RxMsg>() {

            @Override
            public void subscribe(ObservableEmitter<RxMsg> emitter) throws Exception {

                try {
                    List<HuiXueSendUser> lists = new ArrayList<>();
                    // Each student maps field by field: id from stuNum, event from
                    // ScoreUtil.getExamEvent(sex), score from ScoreUtil.getScore(result).
                    for (Student student : list) {
                        HuiXueSendUser user = new HuiXueSendUser();
                        user.studentId = student.stuNum;
                        user.examEvent = ScoreUtil.getExamEvent(student.sex);
                        // examData is a millisecond timestamp as a string; an empty time, or one
                        // that IUser.sdf cannot parse, falls back to the current clock so the
                        // record still has a value.
                        if (TextUtils.isEmpty(student.time)) {
                            user.examData = String.valueOf(System.currentTimeMillis());
                        } else {
                            try {
                                long time = IUser.sdf.parse(student.time).getTime();
                                user.examData = String.valueOf(time);
                            } catch (ParseException e) {
                                e.printStackTrace();
                                user.examData = String.valueOf(System.currentTimeMillis());
                            }
                        }
                        user.score_1 = ScoreUtil.getScore(student.result);
                        lists.add(user);
                    }

                    // Up to 300 records go in one post; above that the page count is the ceiling
                    // of total/300, e.g. 650 gives 650/300 = 2 plus 1 for the remainder 50, so 3
                    // pages, while exactly 600 gives 2.
                    int total = lists.size();
                    if (lists.size() <= 300) {

                        XLog.i("upload data size:" + total);

                        String json = HuiXueUtil.postSync(lists);
                        emitter.onNext(new RxMsg(json, RxMsg.CODE_OK));

                    } else {

                        int pageSize;
                        if (total % 300 == 0) {
                            pageSize = total / 300;
                        } else {
                            pageSize = total / 300 + 1;
                        }
                        XLog.i("upload data size:" + total + ",pageSize:" + pageSize);

                        for (int i = 0; i < pageSize; i++) {
                            List<HuiXueSendUser> mRoundUserList;
                            // The last page runs to total so it holds the remainder; with 650
                            // records the slices are 0–300, 300–600 and 600–650. subList returns
                            // views of lists, not copies.
                            if (i == pageSize - 1) {
                                mRoundUserList = lists.subList(i * 300, total);
                            } else {
                                mRoundUserList = lists.subList(i * 300, (i + 1) * 300);
                            }
                            // Pages are posted one after another, and each reply is emitted as its
                            // own CODE_OK, so the observer shows one toast per page.
                            String json = HuiXueUtil.postSync(mRoundUserList);

                            emitter.onNext(new RxMsg(json, RxMsg.CODE_OK));
                        }

                    }
                    // CODE_FINISH is sent only after every page; it is what hides the dialog and
                    // calls finish(), because this stream is never completed.
                    emitter.onNext(new RxMsg("", RxMsg.CODE_FINISH));

                } catch (Exception e) {
                    XLog.i("Exception:" + e);
                    emitter.onNext(new RxMsg("Exception:" + e.getMessage(), RxMsg.CODE_ERROR));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getHuiXueObserver());
    }


    /**
     * 分批上传成绩数据，每批最多300条
     */
    public void uploadHubei(List<Student> list) {

        XLog.i("sync score");
        // Same build-and-page scheme as the single-argument uploadHuiXue, with HuBeiSendUser
        // records, HuBeiUtil.postSync and getHubeiObserver.
        Observable.create(new ObservableOnSubscribe<RxMsg>() {

            @Override
            public void subscribe(ObservableEmitter<RxMsg> emitter) throws Exception {

                try {
                    List<HuBeiSendUser> lists = new ArrayList<>();
                    for (Student student : list) {
                        HuBeiSendUser user = new HuBeiSendUser();
                        user.studentId = student.stuNum;
                        user.examEvent = ScoreUtil.getExamEvent(student.sex);
                        if (TextUtils.isEmpty(student.time)) {
                            user.examData = String.valueOf(System.currentTimeMillis());
                        } else {
                            try {
                                long time = IUser.sdf.parse(student.time).getTime();
                                user.examData = String.valueOf(time);
                            } catch (ParseException e) {
                                e.printStackTrace();
                                user.examData = String.valueOf(System.currentTimeMillis());
                            }
                        }
                        user.score_1 = ScoreUtil.getScore(student.result);
                        lists.add(user);
                    }

                    // 300 per post here too; e.g. 301 records give 2 pages, of 300 and 1.
                    int total = lists.size();
                    if (lists.size() <= 300) {
                        XLog.i("upload data size:" + total);
                        String json = HuBeiUtil.postSync(lists);
                        emitter.onNext(new RxMsg(json, RxMsg.CODE_OK));

                    } else {

                        int pageSize;
                        if (total % 300 == 0) {
                            pageSize = total / 300;
                        } else {
                            pageSize = total / 300 + 1;
                        }
                        XLog.i("upload data size:" + total + ",pageSize:" + pageSize);

                        for (int i = 0; i < pageSize; i++) {
                            List<HuBeiSendUser> mRoundUserList;
                            if (i == pageSize - 1) {
                                mRoundUserList = lists.subList(i * 300, total);
                            } else {
                                mRoundUserList = lists.subList(i * 300, (i + 1) * 300);
                            }

                            String json = HuBeiUtil.postSync(mRoundUserList);
                            emitter.onNext(new RxMsg(json, RxMsg.CODE_OK));
                        }

                    }
                    // Only this message or a CODE_ERROR closes the dialog, since onComplete is
                    // never emitted.
                    emitter.onNext(new RxMsg("", RxMsg.CODE_FINISH));

                } catch (Exception e) {
                    XLog.i("Exception:" + e);
                    emitter.onNext(new RxMsg("Exception:" + e.getMessage(), RxMsg.CODE_ERROR));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getHubeiObserver());
    }


    /**
     * Builds a new observer on each call; it reads mUploadCallBack when a message arrives, not
     * when it is built.
     */
    public Observer<RxMsg> getHubeiObserver() {
        return new Observer<RxMsg>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(RxMsg value) {
                // Routing is by RxMsg.code; messages built with a type instead of a code are not
                // meant for this observer.
                switch (value.code) {

                    case RxMsg.CODE_ERROR:
                        XLog.i("upload failed:" + value.msg);
                        hideLoading();
                        ToastUtils.showShort(value.msg);
                        if (mUploadCallBack != null) {
                            mUploadCallBack.finish();
                        }
                        break;
                    case RxMsg.CODE_FINISH:
                        XLog.i("upload finish");
                        hideLoading();
                        if (mUploadCallBack != null) {
                            mUploadCallBack.finish();
                        }
                        break;
                    // Progress only replaces the dialog text; the dialog stays open.
                    case RxMsg.CODE_PROGRESS:
                        refreshMsg(value.msg);
                        break;

                    case RxMsg.CODE_OK:
                        XLog.i("upload callback:" + value.msg);
                        if (!TextUtils.isEmpty(value.msg)) {
                            // A reply that is not JSON (HuBeiUtil's "ERR..." on a failed request)
                            // is shown as it is; the 10000 that follows hides the dialog.
                            HuBeiReponse msgResponse;
                            try {
                                msgResponse = new Gson().fromJson(value.msg, HuBeiReponse.class);
                            } catch (JsonSyntaxException e) {
                                ToastUtils.showShort(value.msg);
                                return;
                            }
                            // Gson returns null for input that holds only whitespace, which is
                            // reported as a parse failure.
                            if (msgResponse == null) {
                                ToastUtils.showShort("数据解析失败");
                            } else {
                                // Any serverNo other than 200 shows the server's own message; a
                                // 200 on each page gives its own success toast.
                                if (msgResponse.serverNo != 200) {
                                    ToastUtils.showShort(msgResponse.getServerMsg());
                                    return;
                                }
                                ToastUtils.showShort("数据上传成功");
                            }
                        }
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                XLog.i("onError:" + e.getMessage());
                hideLoading();
                if (mUploadCallBack != null) {
                    mUploadCallBack.finish();
                }
            }

            @Override
            public void onComplete() {
                // Does not call finish(); the FINISH or ERROR message is what tells the caller.
                hideLoading();
            }
        };
    }


    /**
     * 先保存到本地，再上传有成绩的数据
     */
    public void uploadHuiXue(List<Student> list, final UploadCallBack callBack) {
        // Installing the callback before subscribing ensures the observer's finish() reaches this
        // caller.
        mUploadCallBack = callBack;

        // This overload opens its own dialog, so it can be called without going through
        // uploadToWebServer.
        showLoading("保存数据...");
        Observable.create(new ObservableOnSubscribe<RxMsg>() {

            @Override
            public void subscribe(ObservableEmitter<RxMsg> emitter) throws Exception {
                try {
                    // The whole list, unscored students included, is written locally before any
                    // upload; a failed save is shown only as progress text and the upload still
                    // runs.
                    DbUtil.db.replace(list);
                    emitter.onNext(new RxMsg("数据已保存到本地", RxMsg.CODE_PROGRESS));
                    XLog.i("save student to db success");
                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.i("save student to db Exception:" + e);
                    emitter.onNext(new RxMsg("数据保存到本地失败:" + e.getMessage(), RxMsg.CODE_PROGRESS));
                }

                try {

                    List<HuiXueSendUser> lists = new ArrayList<>();
                    for (Student student : list) {
                        // Students with no result, or with the all-zero "00:00.00" result, are
                        // left out of the upload but were still saved above.
                        if (TextUtils.isEmpty(student.getResult()) || student.getResult().equals("00:00.00"))
                            continue;
                        lists.add(new HuiXueSendUser(student));
                    }

                    // With nothing left to send, CODE_ERROR closes the dialog and still calls
                    // finish().
                    if (lists.size() == 0) {
                        emitter.onNext(new RxMsg("当前成绩为空，不能上传", RxMsg.CODE_ERROR));
                        return;
                    }

                    XLog.i("sync score student list size:" + lists.size());
                    emitter.onNext(new RxMsg("正在上传" + lists.size() + "条数据", RxMsg.CODE_PROGRESS));


                    // Unlike the single-argument overload, every scored record goes in one post
                    // with no 300-record paging.
                    String json = HuiXueUtil.postSync(lists);
                    emitter.onNext(new RxMsg(json, RxMsg.CODE_OK));

                    emitter.onNext(new RxMsg("", RxMsg.CODE_FINISH));


                } catch (Exception e) {
                    XLog.i("Exception:" + e);
                    emitter.onNext(new RxMsg("Exception:" + e.getMessage(), RxMsg.CODE_ERROR));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getHuiXueObserver());
    }


    /**
     * 先保存到本地，再上传有成绩的数据
     */
    public void uploadHubei(List<Student> list, final UploadCallBack callBack) {
        // Same save-then-upload order as the two-argument uploadHuiXue, using HuBeiSendUser,
        // HuBeiUtil and getHubeiObserver.
        mUploadCallBack = callBack;

        showLoading("保存数据...");
        Observable.create(new ObservableOnSubscribe<RxMsg>() {

            @Override
            public void subscribe(ObservableEmitter<RxMsg> emitter) throws Exception {
                try {
                    // Local save comes first, so the database holds the list even when the upload
                    // later fails.
                    DbUtil.db.replace(list);
                    emitter.onNext(new RxMsg("数据已保存到本地", RxMsg.CODE_PROGRESS));
                    XLog.i("save student to db success");
                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.i("save student to db Exception:" + e);
                    emitter.onNext(new RxMsg("数据保存到本地失败:" + e.getMessage(), RxMsg.CODE_PROGRESS));
                }

                try {

                    List<HuBeiSendUser> lists = new ArrayList<>();
                    for (Student student : list) {
                        if (TextUtils.isEmpty(student.getResult()) || student.getResult().equals("00:00.00"))
                            continue;
                        lists.add(new HuBeiSendUser(student));
                    }

                    if (lists.size() == 0) {
                        emitter.onNext(new RxMsg("当前成绩为空，不能上传", RxMsg.CODE_ERROR));
                        return;
                    }

                    XLog.i("sync score student list size:" + lists.size());
                    emitter.onNext(new RxMsg("正在上传" + lists.size() + "条数据", RxMsg.CODE_PROGRESS));

                    // One post for all scored records; its reply is parsed by getHubeiObserver's
                    // CODE_OK branch.
                    String json = HuBeiUtil.postSync(lists);
                    emitter.onNext(new RxMsg(json, RxMsg.CODE_OK));


                    emitter.onNext(new RxMsg("", RxMsg.CODE_FINISH));


                } catch (Exception e) {
                    XLog.i("Exception:" + e);
                    emitter.onNext(new RxMsg("Exception:" + e.getMessage(), RxMsg.CODE_ERROR));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getHubeiObserver());
    }

    /**
     * Same code routing as getHubeiObserver; only the CODE_OK handling differs.
     */
    public Observer<RxMsg> getHuiXueObserver() {
        return new Observer<RxMsg>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(RxMsg value) {
                switch (value.code) {

                    case RxMsg.CODE_ERROR:
                        XLog.i("upload failed:" + value.msg);
                        hideLoading();
                        ToastUtils.showShort(value.msg);
                        if (mUploadCallBack != null) {
                            mUploadCallBack.finish();
                        }
                        break;
                    case RxMsg.CODE_FINISH:
                        XLog.i("upload finish");
                        hideLoading();
                        if (mUploadCallBack != null) {
                            mUploadCallBack.finish();
                        }
                        break;
                    case RxMsg.CODE_PROGRESS:
                        refreshMsg(value.msg);
                        break;

                    case RxMsg.CODE_OK:
                        XLog.i("upload callback:" + value.msg);
                        if (!TextUtils.isEmpty(value.msg)) {
                            // Any parse exception leaves msgResponse null, so a non-JSON reply is
                            // shown as it is rather than treated as an error.
                            HuiXueBaseResponse msgResponse=null;
                            try {
                                msgResponse = new Gson().fromJson(value.msg, HuiXueBaseResponse.class);
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                            if (msgResponse == null) {
                                ToastUtils.showShort(value.msg);
                                return;
                            }
                            // ServerNo other than 200 shows the server text after a failure
                            // prefix.
                            if (msgResponse.ServerNo != 200) {
                                ToastUtils.showShort("数据上传失败：" + msgResponse.ServerMsg);
                                return;
                            }
                            ToastUtils.showShort("数据上传成功");

                        } else {
                            ToastUtils.showShort("数据上传失败");
                        }
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                XLog.i("onError:" + e.getMessage());
                hideLoading();
                if (mUploadCallBack != null) {
                    mUploadCallBack.finish();
                }
            }

            @Override
            public void onComplete() {
                hideLoading();
            }
        };
    }

    private void synvHY(List<Student> list) {
        String ip = null;
        // The configured url is split on ";" and its second part is taken as the ip, e.g.
        // "abc;def" gives "def"; with no ";" ip stays null and the upload stops.
        String url = Machine.getInstance().url;
        if (url.contains(";")) {
            ip = url.split(";")[1];
        }
        if (TextUtils.isEmpty(ip)) {
            hideLoading();
            ToastUtils.showShort("ip地址不能为空");
            return;
        }

        final String postUrl = "";
        final List<Student> finalList = list;

        AbsTask task = new AbsTask() {
            @Override
            protected Object doBackground() throws Throwable {
                // The JSON payload is built off the main thread from the list and
                // Machine.getInstance().proName.
                String json = HYUtil.getJsonFromList(finalList, Machine.getInstance().proName);
                HYUtil.post(postUrl, json, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // The reply code "2" is the only one treated as success; any other code
                        // shows the server message, and a null parse result shows nothing.
                        HYUtil.HYData data = new Gson().fromJson(result, HYUtil.HYData.class);
                        if (data != null) {
                            if (data.getCode().equals("2")) {
                                ToastUtils.showShort("上传成功");
                            } else {
                                ToastUtils.showShort(data.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A failed request closes the dialog; onFinished below closes it again,
                        // which has no further effect.
                        Log.e("submitMultipleResult", ex.getMessage());
                        hideLoading();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        hideLoading();
                    }
                });
                // The task's own onSuccess does nothing, so the dialog is closed by the HYUtil
                // callback, not by this return.
                return null;
            }

            @Override
            protected void onSuccess(Object result) {
            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
                hideLoading();
            }
        };

        x.task().start(task);
    }

    public void syncWH(List<Student> list) {

        AbsTask task = new AbsTask() {
            @Override
            protected Object doBackground() throws Throwable {
                List<WHUser> users = new ArrayList<>();
                for (Student student : list) {
                    // Each student becomes a WHUser, and only records whose score_1 is not the
                    // all-zero "00:00.00" are kept.
                    WHUser user = new WHUser(student);
                    if (!user.getScore_1().equals("00:00.00")) {
                        users.add(user);
                    }
                }


                // Pages hold up to 500 records, e.g. 1200 gives 3 pages of 500, 500 and 200; zero
                // records give 0 pages, so nothing is posted, no toast appears and onSuccess just
                // hides the dialog.
                int total = users.size();

                int pageSize;
                if (total % 500 == 0) {
                    pageSize = total / 500;
                } else {
                    pageSize = total / 500 + 1;
                }

                // failed remembers an earlier rejected page so that the success toast is withheld
                // on the last page.
                boolean failed = false;
                for (int i = 0; i < pageSize; i++) {
                    try {
                        List<WHUser> mRoundUserList;
                        if (i == pageSize - 1) {
                            mRoundUserList = users.subList(i * 500, total);
                        } else {
                            mRoundUserList = users.subList(i * 500, (i + 1) * 500);
                        }
                        // Pages are posted in order on the background thread, one request at a
                        // time.
                        String result = WHUtil.postSync("/index/Record/upStudentGrade", mRoundUserList);
                        Log.e("武汉", result);
                        WHResponse response = new Gson().fromJson(result, WHResponse.class);
                        // A null parse result leaves the page silent, neither failed nor
                        // successful.
                        if (response != null) {
                            // Each page that fails shows the server message. The success toast
                            // appears only when the last page succeeds and no earlier page failed.
                            if (response.getServerNo() != 200) {
                                failed = true;
                                ToastUtils.showShort(response.getServerMsg());
                            } else if (i == pageSize - 1 && !failed) {
                                ToastUtils.showShort("数据上传成功");
                            }
                        }
                    } catch (Exception e) {
                        ToastUtils.showShort(e.getMessage());
                        return null;
                    }
                }
                return null;
            }

            @Override
            protected void onSuccess(Object result) {
                hideLoading();
            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
                ToastUtils.showShort(ex.getMessage());
                hideLoading();
            }
        };

        x.task().start(task);

    }

    public void syncZK(List<Student> list) {
        final List<Student> studentList = list;
        Observable.create(new ObservableOnSubscribe<RxMsg>() {
            @Override
            public void subscribe(ObservableEmitter<RxMsg> emitter) {

                try {

                    List<HAUser> huaianUserList = new ArrayList<>();
                    for (Student student : studentList) {
                        if (TextUtils.isEmpty(student.getResult()) || student.getResult().equals("00:00.00"))
                            continue;

                        // Each scored student becomes an HAUser with a fixed user key, its own ID
                        // as exam event, the device mac and the test time as remark.
                        HAUser ha = new HAUser(student);
                        ha.setUserKey("HAPE");
                        ha.setExamEvent(ha.getID());
                        ha.setDeviceNo(Machine.getInstance().mac);
                        ha.setRemark(student.getTime());
                        huaianUserList.add(ha);
                    }

                    // With no scored records CODE_ERROR closes the dialog; this return skips the
                    // onComplete at the end.
                    if (huaianUserList.size() == 0) {
                        emitter.onNext(new RxMsg("当前成绩为空，不能上传", RxMsg.CODE_ERROR));
                        return;
                    }
                    XLog.i("sync score student list size:" + huaianUserList.size());
                    emitter.onNext(new RxMsg("正在上传" + huaianUserList.size() + "条数据", RxMsg.CODE_PROGRESS));

                    // Pages hold up to 20 records, e.g. 45 gives 3 pages of 20, 20 and 5.
                    int total = huaianUserList.size();
                    int pageSize;
                    if (total % 20 == 0) {
                        pageSize = total / 20;
                    } else {
                        pageSize = total / 20 + 1;
                    }

                    for (int i = 0; i < pageSize; i++) {

                        List<HAUser> mRoundUserList;
                        if (i == pageSize - 1) {
                            mRoundUserList = huaianUserList.subList(i * 20, total);
                        } else {
                            mRoundUserList = huaianUserList.subList(i * 20, (i + 1) * 20);
                        }

                        String result = HAUtil.postSync("/ScoreSubmit", mRoundUserList);
                        Log.e("淮安", result);
                        // A reply containing "ERR" is the request's failure, shown like the
                        // platform's own refusals.
                        if (result.contains("ERR")) {
                            emitter.onNext(new RxMsg(result, RxMsg.CODE_PROGRESS));
                        } else {

                            HAResponse response = new Gson().fromJson(result, HAResponse.class);
                            if (response == null) {
                                String msg = "数据解析失败";
                                XLog.i(msg + ",result:" + result);
                                emitter.onNext(new RxMsg(msg, RxMsg.CODE_PROGRESS));
                            } else {
                                // A rejected page shows the platform's error text, and each page's
                                // outcome replaces the previous dialog text, so the last page's
                                // message is the one left showing before FINISH.
                                if (!response.isSuccess()) {
                                    XLog.i(response.getErr());
                                    emitter.onNext(new RxMsg(response.getErr(), RxMsg.CODE_PROGRESS));
                                } else {
                                    emitter.onNext(new RxMsg("数据上传成功", RxMsg.CODE_PROGRESS));
                                }
                            }
                        }
                    }

                    // Sent after every page regardless of per-page outcome; it hides the dialog
                    // and calls finish().
                    emitter.onNext(new RxMsg("", RxMsg.CODE_FINISH));

                } catch (Exception e) {
                    XLog.i("Exception:" + e);
                    emitter.onNext(new RxMsg("Exception:" + e.getMessage(), RxMsg.CODE_ERROR));
                }
                // Reached after FINISH or after a caught exception; both have already closed the
                // dialog.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxMsg>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(RxMsg value) {
                        // This stream emits only ERROR, FINISH and PROGRESS codes, so there is no
                        // CODE_OK case.
                        switch (value.code) {

                            case RxMsg.CODE_ERROR:
                                XLog.i("upload failed:" + value.msg);
                                hideLoading();
                                ToastUtils.showShort(value.msg);
                                if (mUploadCallBack != null) {
                                    mUploadCallBack.finish();
                                }
                                break;
                            case RxMsg.CODE_FINISH:
                                XLog.i("upload finish");
                                hideLoading();
                                if (mUploadCallBack != null) {
                                    mUploadCallBack.finish();
                                }
                                break;
                            case RxMsg.CODE_PROGRESS:
                                refreshMsg(value.msg);
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Hides the dialog but does not call finish().
                        hideLoading();
                    }

                    @Override
                    public void onComplete() {
                        hideLoading();
                    }
                });
    }

    public void syncYDSJ(final List<Student> students) {

        // Unlike the code-based paths, this one routes by RxMsg type to getObserver and reports
        // fatal problems with emitter.onError, whose message the observer shows in a long toast.
        Observable.create(new ObservableOnSubscribe<RxMsg>() {
            @Override
            public void subscribe(ObservableEmitter<RxMsg> emitter) throws Exception {

                // A null or empty list ends the stream at once with an Error.
                if (students == null || students.size() == 0) {
                    emitter.onError(new Error("数据为空"));
                    return;
                }

                String msg = "正在生成数据...";
                emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, msg));

                List<IUploadUser> list = new ArrayList<>();
                RequestParams params;

                for (int i = 0; i < students.size(); i++) {
                    Student student = students.get(i);

                    // Unscored students are skipped, then the school filter below.
                    if (TextUtils.isEmpty(student.result) || student.result.equals("00:00.00"))
                        continue;

                    // 只上传 school 与本机 mac 一致的数据
                    if (TextUtils.isEmpty(student.school)
                            || !student.school.equals(Machine.getInstance().mac)) {
                        continue;
                    }

                    PhysicalRequestModel model = new PhysicalRequestModel(student);
                    // The model computes its own signature from its fields before it is queued.
                    model.setSign(model);
                    list.add(model);

                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, msg + list.size()));
                }

                // If every student was filtered out, the stream errors before any request.
                if (list.size() == 0) {
                    emitter.onError(new Error("上传数据为空"));
                    return;
                }

                String fm = MyApplication.getContext().getString(R.string.fm_upload_data_info);
                msg = String.format(fm, list.size());
                emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, msg));

                XLog.i("upload data size:" + list.size());

                String url = Machine.getInstance().url + "/manufacturerapi/v1/physical/upload";


                // The counters drive the status text: successfulSize and failedSize together say
                // how many students have been answered.
                int successfulSize, failedSize;
                successfulSize = failedSize = 0;


                String fmTotal = MyApplication.getContext().getString(R.string.fm_total_data);
                String totalMsg = String.format(fmTotal, list.size());

                Gson gson = new Gson();

                // One request per student, each with 30-second connect and read timeouts and the
                // student's JSON as the raw body.
                for (int i = 0; i < list.size(); i++) {
                    String errorMsg = null;

                    params = new RequestParams(url);
                    params.setConnectTimeout(30000);
                    params.setReadTimeout(30000);

                    IUploadUser user = list.get(i);
                    String json = new Gson().toJson(user);
                    params.setBodyContent(json);
                    Strsync result = null;
                    Throwable e = null;
                    try {
                        // The reply arrives as a Strsync whose data holds the server's raw text,
                        // parsed next as a Response.
                        result = x.http().postSync(params, Strsync.class);
                        XLog.i("--upload stuNum:" + user.getStuNum() + ",result:" + result.getData());

                        // A missing body ends the whole run with an upload-failed error.
                        if (result == null || result.getData() == null) {
                            emitter.onError(new Error(MyApplication.getContext().getString(R.string.upload_failed)));
                            return;
                        }

                        // An empty body changes neither counter and leaves errorMsg null, so this
                        // student counts as neither success nor failure.
                        if (!TextUtils.isEmpty(result.getData())) {
                            IUploadResponse messageBean = gson.fromJson(result.getData(), Response.class);

                            // Success bumps the counter and rebuilds msg with the running success
                            // count; failure records "stuNum:err", wrapped with the failure count
                            // unless only one student is being sent.
                            if (messageBean.isSuccess()) {
                                successfulSize++;
                                String fm_upload_success = MyApplication.getContext().getString(R.string.fm_upload_success);
                                msg = String.format(fm_upload_success, successfulSize);

                            } else {
                                failedSize++;
                                String fm_upload_failed = MyApplication.getContext().getString(R.string.fm_upload_failed2);
                                String errorString = user.getStuNum() + ":" + messageBean.getErr();

                                if (list.size() == 1) {
                                    errorMsg = errorString;
                                } else {
                                    errorMsg = String.format(fm_upload_failed, failedSize, errorString);
                                }
                            }
                        }

                        // No error on this student: if all have succeeded the final text is sent
                        // as a finish message, e.g. 3 of 3 gives the total plus upload success.
                        if (errorMsg == null) {
                            String state;
                            if (successfulSize == list.size()) {

                                //发送上传完成的状态
                                if (list.size() > 1) {
                                    state = String.format("%s,%s", totalMsg, MyApplication.getContext().getString(R.string.upload_success));
                                } else {
                                    state = MyApplication.getContext().getString(R.string.upload_success);
                                }

                                emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, state));

                            } else if (failedSize != 0) {
                                // Example with 3 students, the second failing: after the third
                                // success the counts are 2+1 = 3, so the finish text carries
                                // "失败1条".
                                if (successfulSize + failedSize == list.size()) {
                                    state = String.format("%s,%s,失败%d条", totalMsg, msg, failedSize);
                                    emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, state));
                                    // The 200 ms pause delays the onComplete that hides the dialog
                                    // until after the finish text has been shown.
                                    Thread.sleep(200L);

                                } else {
                                    state = String.format("%s,%s,失败%d条", totalMsg, msg, failedSize);
                                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, state));
                                }

                            } else {
                                state = String.format("%s,%s", totalMsg, msg);
                                emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, state));
                            }
                            continue;
                        }

                        // This holds only when every student has failed, which can happen only on
                        // the last one, so the run ends with onError and its message; with one
                        // student that message is "stuNum:err".
                        if (failedSize == list.size()) {
                            if (TextUtils.isEmpty(errorMsg))
                                errorMsg = MyApplication.getContext().getString(R.string.upload_failed);
                            emitter.onError(new Error(errorMsg));
                            continue;
                        }

                        String state;
                        // Mixed outcome: when all students are answered the text goes out as a
                        // finish message, otherwise as loading text with the latest error.
                        if (successfulSize + failedSize == list.size()) {
                            state = String.format("%s,%s,%s", totalMsg, msg, errorMsg);
                            emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, state));
                            Thread.sleep(200L);
                        } else {
                            state = String.format("%s,%s,%s", totalMsg, msg, errorMsg);
                            emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, state));

                        }
                        continue;

                    } catch (Throwable e1) {
                        e1.printStackTrace();
                        e = e1;
                    }

                    if (e != null) {
                        XLog.i("sync post Exception:" + e);

                        // An exception without a message aborts the run with its toString in the
                        // failure text.
                        if (e.getMessage() == null) {

                            String fm_upload_hailed = MyApplication.getContext().getString(R.string.fm_upload_failed);
                            String result_hailed = String.format(fm_upload_hailed, e.toString());
                            emitter.onError(new Error(result_hailed));
                            return;

                        }

                        // A Gson syntax exception aborts with the parser error message built from
                        // the raw reply.
                        if (e.getMessage().startsWith("com.google.gson.JsonSyntaxException")) {
                            String fm_parser_error = MyApplication.getContext().getString(R.string.fm_parser_error);
                            String result_parser = String.format(fm_parser_error, result.getData());
                            emitter.onError(new Error(result_parser));
                            return;
                        }

                        // Network exceptions, recognised by a java.net. prefix or a "No route to
                        // host" ending, abort the remaining students.
                        if (e.toString().startsWith("java.net.")
                                || e.getMessage() != null && e.getMessage().startsWith("java.net.")
                                || e.getMessage().endsWith("(No route to host)")
                        ) {

                            XLog.i("------network error, exit post sync");

                            String fm_network_error_upload_failed = MyApplication.getContext().getString(R.string.fm_network_error_upload_failed);
                            String result_net_error = String.format(fm_network_error_upload_failed, e.getMessage());
                            emitter.onError(new Error(result_net_error));


                            return;
                        }

                        // Any other exception is shown with the zero-based index, e.g. i = 0 for
                        // the first student, and the loop moves on.
                        String errorState = "上传第" + i + "条数据异常:" + e.toString();
                        emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, errorState));

                    }
                }

                // Completion hides the dialog; after an earlier onError the emitter ignores it.
                emitter.onComplete();

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getObserver());
    }

    public Observer getObserver() {
        return new Observer<RxMsg>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(RxMsg value) {
                // Routing is by RxMsg.type; loading messages only change the dialog text, while
                // finish and send messages also show a toast.
                switch (value.type) {

                    case RxMsg.TYPE_SEND_LOADING:
                        showLoading(value.msg);
                        break;


                    case RxMsg.TYPE_SEND_MSG:
                    case RxMsg.TYPE_ON_FINISH_MSG:
                        showLoading(value.msg);
                        ToastUtils.showShort(value.msg);

                        break;

                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                hideLoading();
                // Errors from syncYDSJ are built as new Error(text), so getMessage is the text
                // shown to the user.
                ToastUtils.showLong(e.getMessage());
            }

            @Override
            public void onComplete() {
                hideLoading();
            }
        };
    }

    /**
     * doBackground only hands the list on. The filtering and the async POST run in onSuccess on
     * the main thread. The loading dialog is hidden before the request is sent. Students without a
     * result are skipped.
     */
    public void syncRZH(final List<Student> list) {
        AbsTask task = new AbsTask<List<Student>>() {
            @Override
            protected List<Student> doBackground() throws Throwable {
                return list;
            }

            @Override
            protected void onSuccess(List<Student> result) {
                hideLoading();
                // A null list is reported; the dialog has already been hidden above.
                if (result == null) {
                    ToastUtils.showShort("沒有测试数据要上传");
                    return;
                }

                List<BaseFloatScoreUser> users = new ArrayList<>();

                for (Student student : result) {
                    if (TextUtils.isEmpty(student.getResult()) || student.getResult().equals("00:00.00"))
                        continue;

                    BaseFloatScoreUser user = new BaseFloatScoreUser(student);
                    users.add(user);
                }

                // With no scored students the method returns without a toast.
                if (users.size() == 0) {
                    return;
                }
                // The endpoint is always joined with a leading "/", so a url ending in "/" ends up
                // with two slashes.
                RequestParams params = new RequestParams(Machine.getInstance().url + "/upStudentGrade");
                Gson gson = new Gson();
                // The payload carries the device mac, the scored records and an empty sign string.
                HuBeiSend send = new HuBeiSend();
                send.setDeviceNum(Machine.getInstance().mac);
                send.setRequest(users);
                send.setSign("");
                String json = gson.toJson(send);

                // The JSON goes as a form field named objJson, not as a raw body.
                params.addBodyParameter("objJson", json);
                params.setConnectTimeout(30000);
                params.setReadTimeout(30000);

                x.http().post(params, new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        hideLoading();
                        Log.i("xxx", "onSuccess:" + result);
                        MsgResponse msgRes = new Gson().fromJson(result, MsgResponse.class);
                        if (msgRes == null) {
                            ToastUtils.showShort("数据解析失败");
                            return;
                        }
                        // Only serverNo 200 counts as success; any other value shows the server
                        // message.
                        if (msgRes.getServerNo() != 200) {
                            ToastUtils.showShort(msgRes.getServerMSg());
                            return;
                        }
                        ToastUtils.showShort("数据上传成功");
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                        ToastUtils.showShort("数据上传失敗");

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {


                    }
                });
            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
                ToastUtils.showShort(ex.getMessage());
                hideLoading();
            }
        };

        x.task().start(task);

    }

    public void syncNanJingSmartSports(final List<Student> list) {

        AbsTask task = new AbsTask<List<Student>>() {
            @Override
            protected List<Student> doBackground() throws Throwable {
                return list;
            }

            @Override
            protected void onSuccess(List<Student> result) {
                hideLoading();
                if (result == null) {
                    ToastUtils.showShort("沒有测试数据要上传");
                    return;
                }

                List<BaseFloatScoreUser> users = new ArrayList<>();

                for (Student student : result) {
                    if (TextUtils.isEmpty(student.result) || student.result.equals("00:00.00"))
                        continue;

                    BaseFloatScoreUser user = new BaseFloatScoreUser(student);
                    users.add(user);

                }

                if (users.size() == 0) {
                    return;
                }

                String url;
                // The slash is added only when the url lacks one, so "base/" and "base" both give
                // "base/upStudentGrade".
                if (Machine.getInstance().url.endsWith("/")) {
                    url = Machine.getInstance().url + "upStudentGrade";
                } else {
                    url = Machine.getInstance().url + "/upStudentGrade";
                }
                RequestParams params = new RequestParams(url);
                Gson gson = new Gson();
                HuBeiSend send = new HuBeiSend();
                send.setDeviceNum(Machine.getInstance().mac);
                send.setRequest(users);
                send.setSign("");
                String json = gson.toJson(send);

                // The JSON is sent as the objJson form field with 30-second timeouts.
                params.addBodyParameter("objJson", json);
                params.setConnectTimeout(30000);
                params.setReadTimeout(30000);

                x.http().post(params, new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        XLog.i("upload result:" + result);
                        hideLoading();
                        // A reply that fails to parse is reported below instead of crashing the
                        // callback.
                        try {
                            MsgResponse msgRes = new Gson().fromJson(result, MsgResponse.class);

                            if (msgRes == null) {
                                ToastUtils.showShort("数据解析失败");
                                return;
                            }
                            if (msgRes.getServerNo() != 200) {
                                ToastUtils.showShort(msgRes.getServerMSg());
                                return;
                            }
                            ToastUtils.showShort("数据上传成功");

                        } catch (Exception e) {
                            XLog.i("deal result exception:" + e);
                            // An HTML page is treated as the network not being ready; other
                            // replies under 1000 characters are shown in full, longer ones only as
                            // the exception.
                            if (result.startsWith("<html>")) {
                                ToastUtils.showShort("网络未准备好，请检查并稍后再试");
                            } else if (result.length() < 1000) {
                                ToastUtils.showLong("处理返回结果异常:" + e.toString() + "[" + result + "]");
                            } else {
                                ToastUtils.showLong("处理返回结果异常:" + e.toString());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        XLog.i("upload onError:" + ex);
                        // Exceptions whose text starts with java.net. get the network message; all
                        // others a generic failure.
                        if (ex.toString().startsWith("java.net.")) {
                            ToastUtils.showShort("网络异常,请检查网络后再试." + ex.toString());
                        } else {
                            ToastUtils.showShort("上传失败:" + ex.toString());
                        }
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
                ToastUtils.showShort(ex.getMessage());
                hideLoading();
            }
        };

        x.task().start(task);

    }


    public void syncGZDX(List<Student> list) {
        final List<Student> studentList = list;
        Observable.create(new ObservableOnSubscribe<RxMsg>() {
            @Override
            public void subscribe(ObservableEmitter<RxMsg> emitter) {
                try {
                    List<BaseFloatScoreUser> users = new ArrayList<>();
                    for (Student student : studentList) {
                        // Only students with a non-zero result are sent, in one request.
                        if (TextUtils.isEmpty(student.getResult()) || student.getResult().equals("00:00.00"))
                            continue;
                        BaseFloatScoreUser user = new BaseFloatScoreUser(student);
                        users.add(user);
                    }

                    if (users.size() == 0) {
                        emitter.onNext(new RxMsg("当前成绩为空，不能上传", RxMsg.CODE_ERROR));
                        return;
                    }
                    XLog.i("sync score student list size:" + users.size());
                    emitter.onNext(new RxMsg("正在上传" + users.size() + "条数据", RxMsg.CODE_PROGRESS));

                    RequestParams params = new RequestParams(Machine.getInstance().url + "/upStudentGrade");
                    Gson gson = new Gson();
                    GzdxSend send = new GzdxSend();
                    send.setDeviceNum(Machine.getInstance().mac);
                    send.setRequest(users);

                    // The sign is derived from the device mac by GZDXUtil and travels in the
                    // payload.
                    String sign = GZDXUtil.getSign(Machine.getInstance().mac);
                    send.setSign(sign);

                    String json = gson.toJson(send);
                    // Unlike the objJson-form paths, this one sends the JSON as the raw request
                    // body.
                    params.setBodyContent(json);
                    params.setConnectTimeout(30000);
                    params.setReadTimeout(30000);
                    try {
                        Strsync result = x.http().postSync(params, Strsync.class);
                        MsgResponse msgResponse = new Gson().fromJson(result.getData(), MsgResponse.class);
                        // A missing or rejected reply goes out as CODE_ERROR, which closes the
                        // dialog and calls finish(); these returns skip onComplete.
                        if (msgResponse == null) {
                            String msg = "数据解析失败";
                            XLog.i(msg + ",result:" + result.getData());
                            emitter.onNext(new RxMsg(msg, RxMsg.CODE_ERROR));
                            return;
                        }
                        if (msgResponse.getServerNo() != 200) {
                            XLog.i(msgResponse.getServerMSg());
                            emitter.onNext(new RxMsg(msgResponse.getServerMSg(), RxMsg.CODE_ERROR));
                            return;
                        }
                        // Success is sent as CODE_OK, which only shows a toast; no FINISH follows,
                        // so finish() is not called and onComplete closes the dialog.
                        emitter.onNext(new RxMsg("数据上传成功", RxMsg.CODE_OK));

                    } catch (Throwable e) {
                        // A request failure goes to onError; the onComplete after it is ignored by
                        // the emitter.
                        emitter.onError(e);
                    }


                } catch (Exception e) {
                    XLog.i("Exception:" + e);
                    emitter.onNext(new RxMsg("Exception:" + e.getMessage(), RxMsg.CODE_ERROR));
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxMsg>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(RxMsg value) {
                        switch (value.code) {

                            case RxMsg.CODE_ERROR:
                                XLog.i("upload failed:" + value.msg);
                                hideLoading();
                                ToastUtils.showShort(value.msg);
                                if (mUploadCallBack != null) {
                                    mUploadCallBack.finish();
                                }
                                break;
                            case RxMsg.CODE_FINISH:
                                XLog.i("upload finish");
                                hideLoading();
                                if (mUploadCallBack != null) {
                                    mUploadCallBack.finish();
                                }
                                break;
                            case RxMsg.CODE_PROGRESS:
                                refreshMsg(value.msg);
                                break;
                            case RxMsg.CODE_OK:
                                ToastUtils.showShort(value.msg);
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        XLog.i("upload onError:" + e.toString());
                        hideLoading();
                        // Network exceptions, recognised by the java.net. prefix, get their own
                        // message.
                        if (e.toString().startsWith("java.net.")) {
                            ToastUtils.showShort("网络错误:" + e.toString());
                        } else {
                            ToastUtils.showShort("上传失败:" + e.toString());
                        }

                    }

                    @Override
                    public void onComplete() {
                        hideLoading();
                    }
                });
    }


    /**
     * 上传到Socket
     */

    public final void uploadToSocket(final List<Student> list) {

        // Without a network connection the system settings screen opens through the
        // android.settings.SETTINGS action, and nothing is sent.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort(R.string.msg_conncet_network);
            MyApplication.getCurrActivity().startActivity(new Intent("android.settings.SETTINGS"));
            return;
        }

        if (TextUtils.isEmpty(Machine.getInstance().socketServer)) {
            ToastUtils.showShort("Socket地址未配置");
            return;
        }

        showLoading("正在加载数据...");
        Observable.create(new ObservableOnSubscribe<RxMsg>() {
            @Override
            public void subscribe(ObservableEmitter<RxMsg> emitter) {

                // Every student is converted, scored or not.
                List<OutputOld> studentList = new ArrayList<>();
                int i = 0;
                String fm = "正在创建数据已创建%d,共%d条";
                // Progress is limited to about one message per second using the monotonic
                // elapsedRealtime clock, so a long list does not flood the main thread.
                long lastProgressTime = SystemClock.elapsedRealtime();
                for (Student student : list) {

                    studentList.add(new OutputOld(student));

                    i++;
                    long now = SystemClock.elapsedRealtime();
                    if (now - lastProgressTime > 1000) {
                        lastProgressTime = now;
                        String msg = String.format(fm, i, list.size());
                        emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, msg));
                    }
                }

                //序列化
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                String json = "";
                json += gson.toJson(studentList, new TypeToken<List<OutputOld>>() {
                }.getType());
                // The whole JSON travels to the main thread inside the finish message, where the
                // socket send starts.
                emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, json));


                XLog.i("upload to socket,list size:" + studentList.size());

                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxMsg>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(RxMsg value) {
                        switch (value.type) {

                            // Build progress is discarded; the dialog keeps its "正在加载数据..." text.
                            case RxMsg.TYPE_SEND_LOADING:
                                break;

                            case RxMsg.TYPE_ON_FINISH_MSG:

                                showLoading("开始上传...");


                                // SocketUtil reports progress, the reply, and failures by message
                                // or by exception; each end result hides the dialog.
                                SocketUtil.getInstance().sendResult2PCByRxJava(Machine.getInstance().getSocketServer(), value.msg, new SocketUtil.SocketDataListener() {
                                    @Override
                                    public void onProgress(String msg) {
                                        refreshMsg(msg);
                                    }

                                    @Override
                                    public void responseData(String data) {
                                        hideLoading();
                                        ToastUtils.showShort(MyApplication.getContext().getString(R.string.upload_success));
                                    }

                                    @Override
                                    public void onFail(String msg) {
                                        hideLoading();
                                        ToastUtils.showShort("发送异常：" + msg);
                                    }

                                    @Override
                                    public void onFail(Throwable e) {

                                        hideLoading();
                                        // java.net exceptions and socket connect timeouts get the
                                        // network-failure wording.
                                        if (e.toString().startsWith("java.net") || e.toString().contains("Socket Connect TimeOut")) {
                                            ToastUtils.showShort("上传失败，网络异常：" + e.toString());
                                        } else {
                                            ToastUtils.showShort("发送异常：" + e.toString());
                                        }
                                        XLog.i("upload to socket failed:" + e);
                                    }
                                });
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    private void uploadZhongJiaoKeHao(List<Student> list) {
        // Opens the dialog, then runs this uploader with the shared callback, which closes the
        // dialog when the uploader reports success or failure.
        showLoading();
        new ZhongJiaoKeHaoUploader().saveWebSync(list, getUploadCallBack());
    }

    private void uploadTaiZhouUnicom(List<Student> list) {
        // Same pattern as uploadZhongJiaoKeHao, with TaiZhouUnicomUploader.
        showLoading();
        new TaiZhouUnicomUploader().saveWebSync(list, getUploadCallBack());
    }


    public AbstractUploader.UploadCallBack getUploadCallBack() {
        // A new callback per call; it touches only the dialog and toasts and never calls
        // mUploadCallBack.
        return new AbstractUploader.UploadCallBack() {
            @Override
            public void onProcess(String msg) {
                refreshMsg(msg);
            }

            @Override
            public void onSuccess(String msg) {
                hideLoading();
                ToastUtils.showShort(msg);
            }

            @Override
            public void onSuccessAndFailure(String msg, Set<String> failMsgSet) {
            }

            @Override
            public void onFailed(String err) {
                XLog.i("failed err:" + err);
                hideLoading();
                ToastUtils.showShort(err);
            }
        };
    }

    public static final boolean checkIsValue(String text) {
        // Accepts an optional sign, digits and an optional fractional part: "-12.5" and "+3"
        // match, while "12.", ".5" and "" do not; a null argument throws NullPointerException.
        return text.matches("^[-+]?\\d+(\\.\\d+)?$");
    }

    /**
     * Sends every student, including unscored ones, in a single call. serverNo is compared as the
     * string "200".
     */
    public void syncNJBY(List<Student> studentList) {
        List<NJBYUser> users = new ArrayList<>();
        for (Student student : studentList) {
            NJBYUser user = new NJBYUser(student);
            users.add(user);
        }

        // The reply comes through the callback; the dialog is hidden when it succeeds or fails.
        NJBYUtil.post("/eduTest/index/Record/upStudentGrade", users, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("示例平台", result);
                hideLoading();

                // A null parse result shows the data-parse-failed string resource.
                NJBYResponse response = new Gson().fromJson(result, NJBYResponse.class);
                if (response == null) {
                    ToastUtils.showShort(R.string.data_parser_failed);
                    return;
                }

                if (!response.getServerNo().equals("200")) {
                    ToastUtils.showShort(response.getServerMSg());
                    return;
                }
                ToastUtils.showShort("数据上传成功");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideLoading();
                // Exceptions whose text starts with java.net get the network-failure wording; all
                // others are shown as they are.
                if (ex.toString().startsWith("java.net")) {
                    ToastUtils.showShort("上传失败，网络异常:" + ex.toString());
                } else {
                    ToastUtils.showShort(ex.toString());
                }
                XLog.i("upload onError:" + ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


}
