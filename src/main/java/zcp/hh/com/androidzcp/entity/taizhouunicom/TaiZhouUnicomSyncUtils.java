/*
 * Syncs school, class and student data from the remote service into the local database.
 * getTokenFunction logs in and caches the token and its expiry in static fields shared by every
 * request here. getSchoolList gets a token, fetches the schools and shows a sorted picker on the
 * main thread, then hands the chosen school to the callback. getStudentList reads TOKEN without
 * refreshing it, so a token must already be held, for instance from an earlier getSchoolList. It
 * then fetches the school's classes and each class's students on an io thread, saves them class by
 * class and streams progress messages to the presenter.
 */
package zcp.hh.com.androidzcp.entity.taizhouunicom;

import android.os.SystemClock;
import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.xutils.http.RequestParams;
import org.xutils.x;

import zcp.hh.com.androidzcp.MyApplication;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.dialog.SyncBySchoolDialog;
import zcp.hh.com.androidzcp.entity.ISyncSchoolListCallBack;
import zcp.hh.com.androidzcp.entity.RxMsg;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.presenter.SyncDataPresenter;
import zcp.hh.com.androidzcp.util.DbUtil;
import zcp.hh.com.androidzcp.util.StudentUtils;

public class TaiZhouUnicomSyncUtils{

    /**
     * These become the default name and passwd of TaiZhouUnicomTokenRequest.
     */
    protected static final String USER_NAME = "admin";
    protected static final String PASSWD = "YOUR_PASSWORD";

    /**
     * Starts at the current uptime, so the first check sees no time left and logs in;
     * elapsedRealtime counts from boot, so wall-clock changes don't affect it.
     */
    private static long expireTime = SystemClock.elapsedRealtime();
    /**
     * Cached login token; getErr empties it when a reply reports it invalid, and an empty value
     * forces a new login.
     */
    public static String TOKEN = "";

    /**
     * Maps any input, which it ignores, to whether a usable token is held, logging in only when
     * the cache is empty or expired.
     */
    public static Function getTokenFunction() {
        return new Function<Integer, Boolean>() {

            @Override
            public Boolean apply(Integer o) throws Exception {
                if (expireTime - SystemClock.elapsedRealtime() > 0 && !TextUtils.isEmpty(TOKEN)) {
                    return true;
                }
                TaiZhouUnicomTokenRequest request = new TaiZhouUnicomTokenRequest();
                RequestParams requestParams = request.getRequestParams();
                try {
                    // postSync blocks, so this must run off the main thread; the callers run it on
                    // the io scheduler.
                    String result = x.http().postSync(requestParams, String.class);
                    TaiZhouUnicomTokenReponse reponse = new Gson().fromJson(result, TaiZhouUnicomTokenReponse.class);
                    // A reply without data yields false rather than an error, and the caller then
                    // logs the token failure.
                    if (reponse == null || reponse.data == null) {
                        return false;
                    }
                    // Keeps a 5-second margin: an expire of 3600 makes the token count as valid
                    // for 3595 seconds from now.
                    expireTime = SystemClock.elapsedRealtime() + (reponse.data.expire - 5) * 1000;

                    TaiZhouUnicomSyncUtils.TOKEN = reponse.data.token;
                    return true;
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    XLog.i("get token Throwable:" + throwable);
                    // The Error reaches the subscriber's onError, and its text becomes the message
                    // shown there.
                    throw new Error("获取Token异常:" + throwable.toString());
                }
            }
        };
    }

    /**
     * Runs the token and school requests on io threads, then handles the reply on the main thread,
     * where it may show the dialog.
     */
    public static void getSchoolList(ISyncSchoolListCallBack syncSchoolListCallBack) {
        Observable.just(1).observeOn(Schedulers.io()).map(getTokenFunction()).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(new Function<Boolean, TaiZhouUnicomSchoolReponse>() {
            @Override
            public TaiZhouUnicomSchoolReponse apply(Boolean hasToken) throws Exception {
                // Returning null ends the stream in onError, because RxJava 2 rejects a null item
                // from map.
                if (!hasToken) {
                    XLog.i("token failed");
                    return null;
                }

                XLog.i("token ok,get schools...");

                TaiZhouUnicomSchoolRequest taiZhouUnicomSchoolRequest = new TaiZhouUnicomSchoolRequest();
                taiZhouUnicomSchoolRequest.setToken(TOKEN);
                RequestParams requestParams = taiZhouUnicomSchoolRequest.getRequestParams();

                try {
                    String result = x.http().postSync(requestParams, String.class);
                    // An empty body takes the same null path into onError.
                    if (TextUtils.isEmpty(result)) {
                        XLog.i("get schools return is empty");
                        return null;
                    }
                    return new Gson().fromJson(result, TaiZhouUnicomSchoolReponse.class);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    throw new Error(throwable.toString());
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<TaiZhouUnicomSchoolReponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(TaiZhouUnicomSchoolReponse response) {
                // A failed status only shows a toast and does not call the callback; getErr may
                // also clear TOKEN.
                if (!response.isSuccess()) {
                    ToastUtils.showShort(response.getErr());
                    return;
                }

                // A successful reply with no schools is reported through syncSchoolListOnError.
                if (response.rows == null || response.rows.size() == 0) {

                    if (syncSchoolListCallBack != null) {
                        syncSchoolListCallBack.syncSchoolListOnError("学校数据为空");
                    }
                    return;
                }

                // Built on the main thread and attached to the activity currently in front.
                SyncBySchoolDialog syncBySchoolDialog = new SyncBySchoolDialog(MyApplication.getCurrActivity(), R.style.MDialog);

                List<SyncBySchoolDialog.ISchool> schoolList = new ArrayList<>();
                schoolList.addAll(response.rows);

                // Collator for the Chinese locale orders the names by locale rules rather than by
                // raw character codes.
                final Comparator cmp = Collator.getInstance(Locale.CHINA);
                Collections.sort(schoolList, new Comparator<SyncBySchoolDialog.ISchool>() {
                    public int compare(SyncBySchoolDialog.ISchool school1, SyncBySchoolDialog.ISchool school2) {
                        return cmp.compare(school1.getSchoolName(), school2.getSchoolName());
                    }
                });

                // The callback receives the school the user picks, not the whole list.
                syncBySchoolDialog.show(schoolList, new SyncBySchoolDialog.ISelectSchoolCallBack() {
                    @Override
                    public void callback(SyncBySchoolDialog.ISchool iSchool) {

                        if (syncSchoolListCallBack != null) {
                            syncSchoolListCallBack.onSelectSchool(iSchool);
                        }

                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                XLog.i("get school list onError:" + e);
                if (syncSchoolListCallBack != null) {
                    // Falls back to toString when the throwable has no message.
                    syncSchoolListCallBack.syncSchoolListOnError(e.getMessage() == null ? e.toString() : e.getMessage());
                }
            }

            @Override
            public void onComplete() {

            }
        });


    }

    /**
     * Emits loading messages while it fetches classes and then students class by class, and ends
     * with a count of synced students or an error.
     */
    public static void getStudentList(final TaiZhouUnicomSchoolReponse.TaiZhouUnicomSchoolRow schoolData, final SyncDataPresenter syncDataPresenter) {

        Observable.create(new ObservableOnSubscribe<RxMsg>() {
            @Override
            public void subscribe(ObservableEmitter<RxMsg> e) throws Exception {
                String msg = String.format("正在获取%s的班级列表", schoolData.name);
                e.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, msg));
                TaiZhouUnicomClassesRequest classesRequest = new TaiZhouUnicomClassesRequest();
                classesRequest.setSchoolId(schoolData.id);
                classesRequest.setToken(TaiZhouUnicomSyncUtils.TOKEN);
                RequestParams requestParams = classesRequest.getRequestParams();

                try {
                    String result = x.http().postSync(requestParams, String.class);
                    TaiZhouUnicomClassesReponse classesReponse = new Gson().fromJson(result, TaiZhouUnicomClassesReponse.class);
                    // A school with no classes ends the stream with an error before anything is
                    // saved.
                    if (classesReponse == null || classesReponse.rows == null || classesReponse.rows.size() == 0) {
                        e.onError(new Error("未获取到班级"));
                        return;
                    }

                    msg = String.format("已获取到%s的班级列表，正在获取学生", schoolData.name);
                    e.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, msg));

                    // Counts students across all classes of the school; it appears in the final
                    // toast.
                    int count = 0;//已处理学生的个数
                    for (TaiZhouUnicomClassesReponse.TaiZhouUnicomClassesRow row : classesReponse.rows) {
                        // Grade rows without classes are skipped.
                        if (row== null || row.classList == null || row.classList.size() == 0) {
                            continue;
                        }
                        for (TaiZhouUnicomClassesReponse.TaiZhouUnicomClasses classes : row.classList) {
                            // The count shown is the number of classes in this grade row, not in
                            // the whole school.
                            String classMsg = String.format("已获取 %s %d 个班，正在获取%s学生", schoolData.name, row.classList.size(), classes.name);
                            e.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, classMsg));

                            TaiZhouUnicomStudentRequest studentRequest = new TaiZhouUnicomStudentRequest();
                            studentRequest.setToken(TOKEN);
                            studentRequest.setClassId(classes.id);

                            requestParams = studentRequest.getRequestParams();

                            result = x.http().postSync(requestParams, String.class);

                            TaiZhouUnicomStudentReponse studentReponse = new Gson().fromJson(result, TaiZhouUnicomStudentReponse.class);
                            // A class whose reply has no rows is skipped, and nothing is saved for
                            // it.
                            if (studentReponse == null || studentReponse.rows == null) {
                                continue;
                            }

                            if (studentReponse.rows.size() == 0) {
                                continue;
                            }

                            // One batch per class, saved when that class is done.
                            ArrayList<Student> students = new ArrayList<Student>();
                            for (TaiZhouUnicomStudentReponse.TaiZhouUnicomStudentRow studentRow : studentReponse.rows) {
                                // An empty detail list stops the scan of this class's remaining
                                // rows, not just this row.
                                if (studentRow.detailList == null || studentRow.detailList.size() == 0) {
                                    break;
                                }

                                int studentIndex = 0;// 当前明细列表已处理学生个数
                                for (TaiZhouUnicomStudentReponse.TaiZhouUnicomStudent taiZhouUnicomStudent : studentRow.detailList) {
                                    ++studentIndex;
                                    Student student = new Student();
                                    student.name = taiZhouUnicomStudent.name;
                                    // The service id becomes stuNum, which TaiZhouUnicomUser later
                                    // sends back as studentId.
                                    student.stuNum = String.valueOf(taiZhouUnicomStudent.id);
                                    student.school = schoolData.name;
                                    student.schoolId = String.valueOf(schoolData.id);
                                    student.grade = String.valueOf(classes.grade);
                                    student.clazz = classes.name;
                                    student.sex = StudentUtils.getSexById(String.valueOf(taiZhouUnicomStudent.gender));
                                    students.add(student);

                                    ++count;

                                    // studentIndex over the list size gives the position within
                                    // this detail list, e.g. [3/40], and count gives the running
                                    // total for the school.
                                    String studentMsg = String.format("已获取 %s %d 个班，正在处理 %s %s_%s [%d/%d]，已处理%d",  schoolData.name, (row.classList.size()),  classes.name, student.name, student.stuNum, studentIndex, studentRow.detailList.size(), count);
                                    e.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, studentMsg));
                                }
                            }
                            // Saving per class keeps earlier classes stored if a later request
                            // throws.
                            DbUtil.db.saveOrUpdate(students);
                        }
                    }

                    // Short pause before the final message is emitted.
                    Thread.sleep(200);
                    e.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, String.format("已同步学生%d个", count)));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    XLog.i("Throwable:" + throwable);

                    // Network failures are recognised by a java.net class-name prefix or a "No
                    // route to host" ending and get a network-error message.
                    if (throwable.toString().startsWith("java.net.") || String.valueOf(throwable.getMessage()).startsWith("java.net.") || String.valueOf(throwable.getMessage()).endsWith("(No route to host)")) {
                        XLog.i("------network error");
                        e.onError(new Error(String.format("同步学生失败，网络错误:%s", throwable.getMessage())));
                    } else if (throwable.toString().startsWith("com.google.gson.JsonSyntaxException")) {
                        e.onError(new Error(String.format(MyApplication.getContext().getString(R.string.fm_parser_error), throwable.toString())));
                    } else {
                        e.onError(throwable);
                    }

                    // Returning here skips onComplete, since the stream has already ended in
                    // onError.
                    return;
                }

                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<RxMsg>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(RxMsg rxMsg) {
                // Without a presenter the progress messages are dropped.
                if (syncDataPresenter == null) {
                    return;
                }
                // TYPE_ON_FINISH_SUCCESS_AND_FAILURE is handled like TYPE_ON_FINISH_MSG, though
                // only the latter is emitted above.
                switch (rxMsg.type) {
                    case RxMsg.TYPE_SEND_LOADING:
                        syncDataPresenter.refreshMsg(rxMsg.msg);
                        break;
                    case RxMsg.TYPE_ON_FINISH_MSG:
                    case RxMsg.TYPE_ON_FINISH_SUCCESS_AND_FAILURE:
                        syncDataPresenter.hideLoading();
                        ToastUtils.showShort(rxMsg.msg);
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                ToastUtils.showShort(e.getMessage() == null ? e.toString() : e.getMessage());
                // Asks for garbage collection once the sync has failed.
                System.gc();
                if (syncDataPresenter != null) {
                    // Loading is hidden on error; on success it is hidden by the finish message
                    // instead.
                    syncDataPresenter.hideLoading();
                }
            }

            @Override
            public void onComplete() {
                System.gc();
            }
        });
    }



}
