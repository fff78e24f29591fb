/*
 * Fetches a school list, lets the user pick one school, then fetches that school's students and
 * hands them to the caller as Student objects. Tapping the school text runs HuiXueSyncListSchool,
 * turns its result into names through dealSchoolListCallBack and shows them in PopSchoolDialog.
 * The chosen position selects the id from the shared list field. The get button requires that id
 * and passes the HuiXueSyncListStudents result to dealStudentListCallBack. A lazily created
 * RefreshUtils dialog serves as the loading indicator for both requests.
 */
package zcp.hh.com.androidzcp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;

import common.lib.utils.RefreshUtils;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.List;

import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.entity.huixue.HuiXueSchool;
import zcp.hh.com.androidzcp.entity.huixue.HuiXueSchoolListResponse;
import zcp.hh.com.androidzcp.entity.huixue.HuiXueStudentListResponse;
import zcp.hh.com.androidzcp.syncstudents.HuiXueSyncListSchool;
import zcp.hh.com.androidzcp.syncstudents.HuiXueSyncListStudents;
import zcp.hh.com.androidzcp.syncstudents.ISyncCallBack;

public class HuiXueDialog extends FullScreenDialog {

    private final String TAG = HuiXueDialog.class.getSimpleName();

    Button btn_get;
    SpotsDialog dialog;
    TextView tv_school;
    /**
     * Last successfully loaded schools; the picker's positions index into it, so it must match the
     * order of the names shown.
     */
    private List<HuiXueSchool> list;
    /**
     * Stays empty until a school is picked, which blocks the student request.
     */
    private String schoolId;
    private RefreshUtils refreshUtils;

    public HuiXueDialog(@NonNull Context context, @StyleRes int themeResId, CallBack callBack) {
        super(context, themeResId);
        mCallBack = callBack;
    }

    public CallBack mCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tianbo);
        dialog = new SpotsDialog(getContext());
        tv_school = (TextView) findViewById(R.id.tv_school);
        btn_get = (Button) findViewById(R.id.btn_get);

        tv_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                new HuiXueSyncListSchool(new ISyncCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        // Loading is hidden in onSuccess and onError rather than onFinished, which
                        // is left empty.
                        hideLoading();
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        List<String> schoolNameList = dealSchoolListCallBack(result);
                        if (schoolNameList == null) {
                            return;
                        }
                        new PopSchoolDialog(getContext(), R.style.MDialog).show(schoolNameList, new PopSchoolDialog.StringCallBack() {
                            @Override
                            public void callback(String s, int position) {
                                tv_school.setText(s);
                                // Works because schoolNameList was built from list in the same
                                // order, so position n names list.get(n).
                                schoolId = list.get(position).id;
                                Log.i("xxx", "schoolId:" + schoolId);
                            }
                        });

                    }

                    @Override
                    public void onError(String msg) {
                        hideLoading();
                        ToastUtils.showShort(msg);
                    }

                    @Override
                    public void onFinished() {

                    }
                }).request();
            }
        });


        btn_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a picked school no request is sent, only a toast.
                if (TextUtils.isEmpty(schoolId)) {
                    ToastUtils.showShort("学校不能为空，不能同步数据");
                    return;
                }
                showLoading();
                new HuiXueSyncListStudents(schoolId, new ISyncCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        hideLoading();
                        dealStudentListCallBack(result);
                    }

                    @Override
                    public void onError(String msg) {
                        hideLoading();
                        Log.i(TAG, "get student list onError:" + msg);
                        ToastUtils.showShort(msg);
                    }

                    @Override
                    public void onFinished() {
                    }
                }).request();
            }
        });

    }


    /**
     * Also hides the loading indicator so it does not stay on screen after the dialog closes
     * mid-request.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        hideLoading();
    }

    /**
     * Returns null after a toast when parsing throws or yields nothing, when ServerNo is not 200
     * (showing ServerMsg) or when ServerData is null or empty. Otherwise it replaces list and
     * returns its names in order, so a failed load leaves the previous list in place.
     */
    public List<String> dealSchoolListCallBack(String json) {

        HuiXueSchoolListResponse response = null;
        try {
            response = new Gson().fromJson(json, HuiXueSchoolListResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (response == null) {
            ToastUtils.showShort("解析失败");
            return null;
        }
        if (response.ServerNo != 200) {
            ToastUtils.showShort(response.ServerMsg);
            return null;
        }

        if (response.ServerData == null || response.ServerData.size() == 0) {
            ToastUtils.showShort("没有数据返回");
            return null;
        }
        list = response.ServerData;
        List<String> schoolNameList = new ArrayList<>();
        for (HuiXueSchool shcool : list) {
            schoolNameList.add(shcool.schoolName);
        }
        return schoolNameList;

    }

    /**
     * Follows the same rejection rules as the school list; only a non-empty ServerData produces a
     * callback, with one Student per entry in server order.
     */
    public void dealStudentListCallBack(String json) {
        Log.i(TAG, "get student list callBack:" + json);
        HuiXueStudentListResponse response = null;
        try {
            response = new Gson().fromJson(json, HuiXueStudentListResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (response == null) {
            ToastUtils.showShort("解析失败");
            return;
        }
        if (response.ServerNo != 200) {
            ToastUtils.showShort(response.ServerMsg);
            return;
        }
        if (response.ServerData == null || response.ServerData.size() == 0) {
            ToastUtils.showShort("没有数据返回");
            return;
        }
        List<Student> stus = new ArrayList<>();
        int j = response.ServerData.size();
        for (int i = 0; i < j; i++) {
            stus.add(new Student(response.ServerData.get(i)));
        }

        if (mCallBack != null) {
            mCallBack.onCallBack(stus);
        }

    }


    public interface CallBack {
        void onCallBack(List<Student> students);
    }

    /**
     * Creates the RefreshUtils dialog on first use and reuses it afterwards.
     */
    public void showLoading() {
        if (refreshUtils == null) {
            refreshUtils = RefreshUtils.createDialog(getContext());
        }
        refreshUtils.show();
    }

    /**
     * Safe to call before any showLoading, since it skips a missing or hidden indicator.
     */
    public void hideLoading() {
        if (refreshUtils != null && refreshUtils.isShowing()) {
            refreshUtils.dismiss();
        }
    }
}
