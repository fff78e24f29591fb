/*
 * Drives student downloads and post-test uploads for the platform stored in Machine.
 * syncByPlatform picks a route by the platform name. Some routes open a dialog, some fetch a
 * school list and let the user pick one, and 乐望 and requestSync use the shared sync, which posts
 * an ISyncRequest, parses the reply into students and passes them to saveStudents.
 * syncStudentFromPC feeds data fetched from the PC over a socket into the same saveStudents. Every
 * upload entry point forwards its group to UploadScorePresenter.
 */
package zcp.hh.com.androidzcp.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.lanridor.socketclient.util.SocketUtil;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import common.lib.utils.CommonProgressListener;
import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.dialog.HuaianDialog;
import zcp.hh.com.androidzcp.dialog.HuiXueDialog;
import zcp.hh.com.androidzcp.dialog.SelectExamDataAndEventDialog;
import zcp.hh.com.androidzcp.dialog.SyncBySchoolDialog;
import zcp.hh.com.androidzcp.entity.IMakeStudent;
import zcp.hh.com.androidzcp.entity.ISyncRequest;
import zcp.hh.com.androidzcp.entity.ISyncResponse;
import zcp.hh.com.androidzcp.entity.ISyncSchoolListCallBack;
import zcp.hh.com.androidzcp.entity.OutputOld;
import zcp.hh.com.androidzcp.entity.SocketListUser;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.entity.jiankangkuaiche.JianKangKuaiCheRequest;
import zcp.hh.com.androidzcp.entity.jiankangkuaiche.JianKangKuaiCheResponse;
import zcp.hh.com.androidzcp.entity.lewang.LeWangRequest;
import zcp.hh.com.androidzcp.entity.lewang.LeWangResponse;
import zcp.hh.com.androidzcp.entity.taizhouunicom.TaiZhouUnicomSchoolReponse;
import zcp.hh.com.androidzcp.entity.taizhouunicom.TaiZhouUnicomSyncUtils;
import zcp.hh.com.androidzcp.entity.yidongdigital.YiDongDigitalSyncUtils;
import zcp.hh.com.androidzcp.entity.zhongjiaokehao.ZhongJiaoKeHaoSchoolResponse;
import zcp.hh.com.androidzcp.entity.zhongjiaokehao.ZhongJiaoKeHaoSyncUtils;
import zcp.hh.com.androidzcp.syncstudents.HubeiSyncListStudents;
import zcp.hh.com.androidzcp.syncstudents.ISyncCallBack;
import zcp.hh.com.androidzcp.util.DbUtil;

/**
 * Downloads students from the chosen platform or the PC into the Student table, and uploads one
 * finished group to the platform after a test.
 */
public class SyncDataPresenter extends LoadingPresenter {
    /**
     * Optional, and called only after a successful save, so it stays silent on platform, network,
     * parse or database failures.
     */
    private CommonProgressListener commonProgressListener;

    public SyncDataPresenter(Context context) {
        super(context);
    }

    public void setCommonProgressListener(CommonProgressListener listener) {
        this.commonProgressListener = listener;
    }

    /** Opens the download that the chosen platform offers. */
    public void syncByPlatform() {
        String platform = Machine.getInstance().platform;
        // An empty or null platform stops here with a toast, before any dialog or request is made.
        if (TextUtils.isEmpty(platform)) {
            ToastUtils.showShort("请选择平台");
            return;
        }
        // The stored name must match a case exactly; any other name falls to the default toast.
        switch (platform) {
            case "成长记忆":
                // These dialogs hand back students that are already built, so they skip sync and
                // go straight to saveStudents.
                new HuiXueDialog(mContext, R.style.MDialog, new HuiXueDialog.CallBack() {
                    @Override
                    public void onCallBack(List<Student> students) {
                        saveStudents(students);
                    }
                }).show();
                break;
            case "中考":
                new HuaianDialog(mContext, R.style.dialog, new HuaianDialog.CallBack() {
                    @Override
                    public void onCallBack(List<Student> students) {
                        saveStudents(students);
                    }
                }).show();
                break;
            case "健康快车":
            case "健康快车演示":
                // The dialog receives this presenter; in the code shown, 健康快车 students are fetched
                // only through requestSync.
                new SelectExamDataAndEventDialog(mContext, R.style.MDialog, this).show();
                break;
            case "台州联通":
                TaiZhouUnicomSyncUtils.getSchoolList(new SchoolCallBack() {
                    @Override
                    public void onSelectSchool(SyncBySchoolDialog.ISchool school) {
                        // its progress goes to this loading dialog, which it hides at the end
                        showLoading("正在获取学生...");
                        // The cast expects the list to hold TaiZhouUnicomSchoolRow items; any
                        // other ISchool throws ClassCastException here.
                        TaiZhouUnicomSyncUtils.getStudentList((TaiZhouUnicomSchoolReponse.TaiZhouUnicomSchoolRow) school, SyncDataPresenter.this);
                    }
                });
                break;
            case "中教科昊":
                ZhongJiaoKeHaoSyncUtils.getSchoolList(new SchoolCallBack() {
                    @Override
                    public void onSelectSchool(SyncBySchoolDialog.ISchool school) {
                        // Unlike 台州联通, no loading is shown before this student fetch, and the cast
                        // expects ZhongJiaoKeHaoSchoolData.
                        ZhongJiaoKeHaoSyncUtils.getStudentList((ZhongJiaoKeHaoSchoolResponse.ZhongJiaoKeHaoSchoolData) school, SyncDataPresenter.this);
                    }
                });
                break;
            case "乐望":
                sync(new LeWangRequest(), LeWangResponse.class);
                break;
            case "怡动数字体育":
                YiDongDigitalSyncUtils.getSyncStudentList(this);
                break;
            case "瑞致和":
                showLoading("正在获取学生...");
                // onSuccess ignores the result string, and the table change is announced only
                // through notifyUpdateDb in onFinished.
                new HubeiSyncListStudents(new ISyncCallBack() {
                    @Override
                    public void onSuccess(String result) {
                    }

                    @Override
                    public void onError(String errMsg) {
                        refreshMsg(errMsg);
                        ToastUtils.showShort(errMsg);
                    }

                    @Override
                    public void onFinished() {
                        hideLoading();
                        Machine.getInstance().notifyUpdateDb();
                    }
                }).request();
                break;
            default:
                ToastUtils.showShort("该平台暂不支持下载学生");
        }
    }

    /** 健康快车: the students of one exam session (date plus AM/PM) and event. */
    public void requestSync(String dateWithAmPm, String examEventCode) {
        sync(new JianKangKuaiCheRequest(dateWithAmPm, examEventCode), JianKangKuaiCheResponse.class);
    }

    /** Posts the request, decodes and parses the reply, and saves the students it holds. */
    private void sync(ISyncRequest request, final Class<? extends ISyncResponse> responseClass) {
        // Without a platform address, no loading is shown and nothing is sent.
        if (TextUtils.isEmpty(Machine.getInstance().url)) {
            ToastUtils.showShort("请先配置平台地址");
            return;
        }
        showLoading("正在获取学生...");
        // The request builds its own URL, body and timeouts; only the GET or POST choice below is
        // made here.
        RequestParams params = request.getRequestParams();
        Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    try {
                        // This looks up an optional public static method, named by
                        // ISyncResponse.decodeMethod, that takes one String. When it exists, the
                        // raw text is replaced by its return value before parsing. When it is
                        // absent, NoSuchMethodException is swallowed and the raw text is parsed
                        // unchanged.
                        Method decode = responseClass.getMethod(ISyncResponse.decodeMethod, String.class);
                        result = (String) decode.invoke(null, result);
                    } catch (NoSuchMethodException ignored) {
                    }
                    // An empty reply makes Gson return null, so isSuccess() throws and the catch
                    // below shows the parse-error toast.
                    ISyncResponse response = new Gson().fromJson(result, responseClass);
                    // A refused reply shows the server's error and saves nothing; onFinished still
                    // hides the loading.
                    if (!response.isSuccess()) {
                        ToastUtils.showShort(response.getErr());
                        return;
                    }
                    List<Student> students = new ArrayList<>();
                    // Each row builds its own Student; a null list from getIStudents() throws and
                    // also ends in the parse-error toast.
                    for (IMakeStudent user : response.getIStudents()) {
                        students.add(user.makeStudent());
                    }
                    saveStudents(students);
                } catch (Exception e) {
                    ToastUtils.showShort(String.format(mContext.getString(R.string.fm_parser_error), e.toString()));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network and HTTP failures end here; the loading is hidden in onFinished, not
                // here.
                ToastUtils.showShort(String.format(mContext.getString(R.string.fm_sync_failed), ex.getMessage()));
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        };
        // The request object decides the HTTP verb, and both paths share the same callback.
        if (request.isPost()) {
            x.http().post(params, callback);
        } else {
            x.http().get(params, callback);
        }
    }

    /** Asks the PC software for its students. */
    public void syncStudentFromPC() {
        String ip = Machine.getInstance().socketServer;
        if (TextUtils.isEmpty(ip)) {
            ToastUtils.showShort("Socket地址未配置");
            return;
        }
        showLoading(mContext.getString(R.string.connecting_server));
        SocketUtil.getInstance().requestSchoolByRxJava(ip, OutputOld.REQ_STUDENT_LIST, new SocketUtil.SocketDataListener() {
            @Override
            public void responseData(String data) {
                // The loading is hidden before parsing, so a parse failure shows only the toast.
                hideLoading();
                try {
                    SocketListUser listUser = new Gson().fromJson(data, SocketListUser.class);
                    List<Student> students = new ArrayList<>();
                    // A reply without a students array makes this loop throw, and it is caught as
                    // a parse error.
                    for (IMakeStudent user : listUser.students) {
                        students.add(user.makeStudent());
                    }
                    saveStudents(students);
                } catch (Exception e) {
                    ToastUtils.showShort(String.format(mContext.getString(R.string.fm_parser_error), e.toString()));
                }
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtils.showShort(e.getMessage());
            }

            // This overload handles an address the socket client rejects, and shows its text
            // unchanged.
            @Override
            public void onFail(String invalidIpAddress) {
                hideLoading();
                ToastUtils.showShort(invalidIpAddress);
            }

            @Override
            public void onProgress(String s) {
                refreshMsg(s);
            }
        });
    }

    /** Saves or updates the students by student number, then shows how many came. */
    private void saveStudents(List<Student> students) {
        try {
            // Rows already in the table are updated and the rest inserted, so the count below
            // includes both. With 3 new and 2 known students, the toast reports 5.
            DbUtil.db.saveOrUpdate(students);
            // Listeners hear of the change only after the write succeeded.
            Machine.getInstance().notifyUpdateDb();
            ToastUtils.showShort("同步成功,共" + students.size() + "人");
            if (commonProgressListener != null) {
                commonProgressListener.onSuccess();
            }
        } catch (DbException e) {
            // A failed write shows the error and skips both the notify and the listener.
            ToastUtils.showShort(e.getMessage());
        }
    }

    /** After a test, the finished group goes to the platform the machine is set to. */
    private void upload(CopyOnWriteArrayList<Student> students) {
        // Each group gets a new UploadScorePresenter, and the target platform is not chosen here.
        new UploadScorePresenter(mContext).uploadToWebServer(students);
    }

    /**
     * Like every sync method below and syncByUploader, this only forwards to upload; the platform
     * in its name does not change the path.
     */
    public void synvHY(CopyOnWriteArrayList<Student> students) {
        upload(students);
    }

    public void syncWH(CopyOnWriteArrayList<Student> students) {
        upload(students);
    }

    public void syncZK(CopyOnWriteArrayList<Student> students) {
        upload(students);
    }

    public void syncCG(CopyOnWriteArrayList<Student> students) {
        upload(students);
    }

    public void syncYDSJ(CopyOnWriteArrayList<Student> students) {
        upload(students);
    }

    public void syncNanJingSmartSports(CopyOnWriteArrayList<Student> students) {
        upload(students);
    }

    public void syncRZH(CopyOnWriteArrayList<Student> students) {
        upload(students);
    }

    public void syncJJ(CopyOnWriteArrayList<Student> students) {
        upload(students);
    }

    public void syncNJBY(CopyOnWriteArrayList<Student> students) {
        upload(students);
    }

    public void syncGZDX(CopyOnWriteArrayList<Student> students) {
        upload(students);
    }

    public void syncByUploader(CopyOnWriteArrayList<Student> students) {
        upload(students);
    }

    /** A school list failure is shown; the choice goes to the subclass. */
    private abstract class SchoolCallBack implements ISyncSchoolListCallBack {
        @Override
        public void syncSchoolListOnError(String s) {
            // Hides the loading so a failed school list does not leave it showing.
            hideLoading();
            ToastUtils.showShort(s);
        }
    }
}
