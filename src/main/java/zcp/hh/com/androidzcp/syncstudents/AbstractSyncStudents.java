/*
 * Pulls a student list from the server and saves it locally. The constructor builds the endpoint
 * from Machine's url and the subclass path. request() fills the body through setRequestParams and
 * posts it asynchronously with xUtils, and dealResult turns the reply into Student rows saved
 * through DbUtil. Outcomes reach the caller through ISyncCallBack. Subclasses choose the path and
 * the sign, and may replace how the body is built or how the result is handled.
 */
package zcp.hh.com.androidzcp.syncstudents;

import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.entity.BaseListResponse;
import zcp.hh.com.androidzcp.entity.BaseRequest;
import zcp.hh.com.androidzcp.entity.BaseUser;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.util.DbUtil;

public abstract class AbstractSyncStudents {
    public static final int CODE_SUCCESS = 200;
    /**
     * Runtime class name, so log lines carry the subclass name.
     */
    String TAG = getClass().getSimpleName();

    protected ISyncCallBack mCallBack;
    protected String mUri;
    protected RequestParams mParams;
    /**
     * Set only by subclasses in setRequestParams; this class never reads it.
     */
    protected String mac;

    public AbstractSyncStudents(ISyncCallBack callBack) {
        mCallBack = callBack;
        // getMethod runs inside this constructor, before subclass fields are assigned, so
        // overrides must not depend on them. The flag prevents a doubled or missing slash: a base
        // ending in / gets getStudentList, and one without gets /getStudentList.
        mUri = Machine.getInstance().url + getMethod(Machine.getInstance().url.endsWith("/"));
        // One RequestParams per instance, refilled by every request() call.
        mParams = new RequestParams(mUri);
        Log.i(TAG, "uri:" + mUri);
    }

    public void setRequestParams() {
        BaseRequest request = new BaseRequest();
        request.deviceNum = Machine.getInstance().mac;
        request.sign = getSign();
        String req = new Gson().toJson(request);
        mParams.setBodyContent(req);
        Log.i(TAG, "request:" + req);
    }

    public void request() {
        setRequestParams();

        x.http().post(mParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "onSuccess result:" + result);
                dealResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i(TAG, "onError:" + ex);
                if (mCallBack != null) {
                    mCallBack.onError(ex.getMessage());
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                if (mCallBack != null) {
                    mCallBack.onFinished();
                }
            }
        });
    }

    public void dealResult(String result) {
        BaseListResponse response = null;
        try {
            // Gson returns null for an empty body and throws on malformed JSON; both cases end in
            // the parse-failure branch below.
            response = new Gson().fromJson(result, BaseListResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (response == null) {
            if (mCallBack != null) {
                mCallBack.onError("解析失败");
            }
            return;
        }

        // Only serverNo 200 counts as success; otherwise the server message is passed on.
        if (response.serverNo != CODE_SUCCESS) {
            if (mCallBack != null) {
                mCallBack.onError(response.getServerMsg());
            }
            return;
        }

        List<BaseUser> list = response.serverData;
        if (list == null || list.size() == 0) {
            if (mCallBack != null) {
                mCallBack.onError("没有数据返回");
            }
            return;
        }


        // The record count and the later save-success text are also delivered through onError.
        if (mCallBack != null) {
            mCallBack.onError("共返回数据" + list.size() + "条");
        }
        List<Student> stus = new ArrayList<Student>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            stus.add(new Student(list.get(i)));
        }

        // A DbException thrown by save itself is only printed and reaches no callback; failures
        // reported later arrive through onErr.
        try {
            DbUtil.save(stus, new DbUtil.DbCallBack() {
                @Override
                public void onSuccess(String msg) {
                    if (mCallBack != null) {
                        mCallBack.onError("同步成功");
                    }
                }

                @Override
                public void onErr(Throwable ex) {
                    ex.printStackTrace();
                    if (mCallBack != null) {
                        mCallBack.onError(ex.getMessage());
                    }
                }
            });
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    protected abstract String getMethod(boolean isEndWithSeparator);

    public abstract String getSign();
}
