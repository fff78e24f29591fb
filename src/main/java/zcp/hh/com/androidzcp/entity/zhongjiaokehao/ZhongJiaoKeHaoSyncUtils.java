/*
 * Holds the server credentials and drives two fetch flows. getToken derives the hourly token that
 * every request carries. getSchoolList and getStudentList each run their HTTP call and JSON parse
 * on an io-scheduler thread and deliver results on the Android main thread, where the dialog,
 * toasts and loading view are touched. getStudentList takes a school record of the same type that
 * getSchoolList offers in its picker, then saves the fetched students to the local database.
 */
package zcp.hh.com.androidzcp.entity.zhongjiaokehao;

import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

import zcp.hh.com.androidzcp.MyApplication;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.dialog.SyncBySchoolDialog;
import zcp.hh.com.androidzcp.entity.IMakeStudent;
import zcp.hh.com.androidzcp.entity.ISyncSchoolListCallBack;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.presenter.SyncDataPresenter;
import zcp.hh.com.androidzcp.util.DbUtil;

public class ZhongJiaoKeHaoSyncUtils {
    /**
     * Formats the hour stamp for the token as ten digits of year, month, day and hour, so the
     * token changes at each clock hour.
     */
    public static final SimpleDateFormat SECRET_SDF = new SimpleDateFormat("yyyyMMddHH");
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    public static final String AUTHORIZE_TYPE = "1";//都填充1
    public static final String CLENT_ID = "YOUR_CLIENT_ID";

    public static final String UPLOAD_SERVER = "http://upload.example:8007";

    public static final int CODE_TYPE_STUDENT_NUM = 0;
    public static final int CODE_TYPE_STUDENT_ID = 1;

    /**
     * 计算加密流程：
     * 1.截取当前时间前10位（yyyyMMddHH）
     * 2.将第一步的数字连接到clientSecret后面
     * 3.将第二步计算到的字符串MD5加密后的参数即为token
     */
    public static final String getToken() {
        // format(new Date()) uses the device's current local time, so two calls on either side of
        // an hour boundary give different tokens.
        String secretAndHour = CLIENT_SECRET + SECRET_SDF.format(new Date());
        return MD5.md5(secretAndHour);
    }

    public static final SimpleDateFormat DATE_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    /**
     * Fetches the school list and, on success, shows it in a picker dialog; the school the user
     * picks is passed to onSelectSchool. A null callback is allowed, and then the outcome shows
     * only as a dialog or toast.
     */
    public static void getSchoolList(final ISyncSchoolListCallBack syncSchoolListCallBack) {
        Observable.create(new ObservableOnSubscribe<ZhongJiaoKeHaoSchoolResponse>() {
            @Override
            public void subscribe(ObservableEmitter<ZhongJiaoKeHaoSchoolResponse> e) throws Exception {
                ZhongJiaoKeHaoSchoolRequest request = new ZhongJiaoKeHaoSchoolRequest();
                RequestParams params = request.getRequestParams();
                try {
                    // postSync blocks, which is why this runs on Schedulers.io(). Any network or
                    // parse exception falls to the catch and is forwarded as onError.
                    String syncSchoolResult = x.http().postSync(params, String.class);
                    Log.i("xxx56", "syncReturnResult:" + syncSchoolResult);
                    Gson g = new Gson();
                    ZhongJiaoKeHaoSchoolResponse zhongJiaoKeHaoSchoolResponse = g.fromJson(syncSchoolResult, ZhongJiaoKeHaoSchoolResponse.class);
                    // A null parse result (an empty body) is reported as a parse failure.
                    if (zhongJiaoKeHaoSchoolResponse == null) {
                        e.onError(new Error(MyApplication.getContext().getString(R.string.parser_failed)));
                        return;
                    }
                    // The response is forwarded even when Result is not success; the main-thread
                    // observer decides what to show.
                    e.onNext(zhongJiaoKeHaoSchoolResponse);
                } catch (Throwable throwable) {
                    XLog.i("Throwable:" + throwable);
                    e.onError(throwable);
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ZhongJiaoKeHaoSchoolResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ZhongJiaoKeHaoSchoolResponse zhongJiaoKeHaoSchoolResponse) {
                        // There are three outcomes. Success with schools opens the dialog; success
                        // with an empty or missing list reports an error to the callback; a server
                        // error only shows a toast and does not call back.
                        if (zhongJiaoKeHaoSchoolResponse.isSuccess()) {
                            if (zhongJiaoKeHaoSchoolResponse.Data == null || zhongJiaoKeHaoSchoolResponse.Data.size() == 0) {
                                if (syncSchoolListCallBack != null) {
                                    syncSchoolListCallBack.syncSchoolListOnError("学校数据为空");
                                }
                            } else {
                                // The dialog needs the current activity, which is why this runs
                                // after observeOn(mainThread).
                                SyncBySchoolDialog syncBySchoolDialog = new SyncBySchoolDialog(MyApplication.getCurrActivity(), R.style.MDialog);
                                // The records are copied into a list of the interface type,
                                // because a List<ZhongJiaoKeHaoSchoolData> is not a List<ISchool>
                                // in Java generics.
                                List<SyncBySchoolDialog.ISchool> data = new ArrayList<>();
                                data.addAll(zhongJiaoKeHaoSchoolResponse.Data);
                                syncBySchoolDialog.show(data, new SyncBySchoolDialog.ISelectSchoolCallBack() {
                                    @Override
                                    public void callback(SyncBySchoolDialog.ISchool school) {
                                        if (syncSchoolListCallBack != null) {
                                            syncSchoolListCallBack.onSelectSchool(school);
                                        }
                                    }
                                });
                            }
                        } else {
                            ToastUtils.showShort(zhongJiaoKeHaoSchoolResponse.getErr());
                            Log.i("xxx56", "error:" + zhongJiaoKeHaoSchoolResponse.getErr());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (syncSchoolListCallBack != null) {
                            // Falls back to toString when the throwable has no message, so the
                            // callback gets non-null text.
                            syncSchoolListCallBack.syncSchoolListOnError(e.getMessage() == null ? e.toString() : e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Downloads all students of the given school, converts them and saves them with saveOrUpdate,
     * reporting progress through the presenter's loading text. The loading view is shown before
     * the work starts and hidden on either completion or error.
     */
    public static void getStudentList(final ZhongJiaoKeHaoSchoolResponse.ZhongJiaoKeHaoSchoolData schoolData, final SyncDataPresenter syncDataPresenter) {
        syncDataPresenter.showLoading("正在获取学生...");
        // Emits progress strings, and each onNext becomes the loading text on the main thread.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                ZhongJiaoKeHaoRequest zhongJiaoKeHaoRequest = new ZhongJiaoKeHaoRequest();
                zhongJiaoKeHaoRequest.setSchoolId(schoolData.SchoolId);
                RequestParams params = zhongJiaoKeHaoRequest.getRequestParams();
                try {
                    String studentListResult = x.http().postSync(params, String.class);
                    e.onNext("正在解释数据");
                    Gson gson = new Gson();
                    // Any failure here, including a reply that parses to null, throws into the
                    // catch below and ends the stream with onError.
                    ZhongJiaoKeHaoResponse response = gson.fromJson(studentListResult, ZhongJiaoKeHaoResponse.class);
                    List<IMakeStudent> data = response.getIStudents();
                    ArrayList<Student> students = new ArrayList<>();
                    e.onNext("正在解释数据,共" + data.size() + "条");
                    for (IMakeStudent studentData : data) {
                        students.add(studentData.makeStudent());
                    }
                    e.onNext("正在保存学生,共" + students.size() + "条");
                    // Saving also runs on the io thread, and the whole list goes in one call.
                    DbUtil.db.saveOrUpdate(students);
                    // Delays onComplete by 300 ms after the save, so the saving message stays on
                    // screen at least that long.
                    Thread.sleep(300);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    e.onError(throwable);
                    XLog.i("Throwable:" + throwable);
                    // Returning here keeps onComplete from being emitted after onError.
                    return;
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String value) {
                        syncDataPresenter.showLoading(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        XLog.i("on error:" + e);
                        syncDataPresenter.hideLoading();
                        ToastUtils.showShort("同步失败:" + (e.getMessage() == null ? e.toString() : e.getMessage()));
                    }

                    @Override
                    public void onComplete() {
                        syncDataPresenter.hideLoading();
                        ToastUtils.showShort("同步成功");
                    }
                });
    }
}
