/*
 * Uploads student results to the upStudentGrade endpoint under the configured server URL. The list
 * is wrapped in a HuBeiSend with the device MAC and an empty sign, and its JSON is sent as the
 * form field objJson. post does this asynchronously and forwards success and error to the caller's
 * callback, while postSync blocks and returns the response data or an error text.
 */
package zcp.hh.com.androidzcp.util;

import android.util.Log;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.entity.huaian.Strsync;
import zcp.hh.com.androidzcp.entity.hubei.HuBeiSend;
import zcp.hh.com.androidzcp.entity.hubei.HuBeiSendUser;

public class HuBeiUtil {
    /**
     * Joins the base URL and the endpoint with exactly one slash, whether or not the URL ends in
     * one.
     */
    public static RequestParams getRequestParams(){
        String uri;
        if (Machine.getInstance().url.endsWith("/")){
            uri=Machine.getInstance().url+"upStudentGrade";
        }else{
            uri=Machine.getInstance().url+"/upStudentGrade";
        }

        return new RequestParams(uri);
    }
    public static void post(final List<HuBeiSendUser> list , final Callback.CommonCallback<String> listener) {
        RequestParams params=getRequestParams();
        Gson gson=new Gson();
        HuBeiSend huBeiSend=new HuBeiSend();
        huBeiSend.setDeviceNum(Machine.getInstance().mac);
        huBeiSend.setRequest(list);
        huBeiSend.setSign("");
        String json=gson.toJson(huBeiSend);

        params.addBodyParameter("objJson",json);
        XLog.i("post student:"+json);
        // Only success and error reach the listener; cancellation and finish are not forwarded.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                XLog.i("post student onSuccess:"+result);
                listener.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                XLog.i("post student onError:"+ex);
                listener.onError(ex,isOnCallback);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * Blocks until the response is parsed into a Strsync; on any throwable it returns the data of
     * a Strsync built from "ERR" followed directly by the exception message.
     */
    public static String postSync(final List<HuBeiSendUser> list ){
        RequestParams params=getRequestParams();
        Gson gson=new Gson();
        HuBeiSend huBeiSend=new HuBeiSend();
        huBeiSend.setDeviceNum(Machine.getInstance().mac);
        huBeiSend.setRequest(list);
        huBeiSend.setSign("");
        params.addBodyParameter("objJson",gson.toJson(huBeiSend));
        Log.e("send",gson.toJson(huBeiSend));
        Strsync sync;
        try {

            sync=x.http().postSync(params,Strsync.class);


        } catch (Throwable throwable) {
           sync=new Strsync("ERR"+throwable.getMessage());
        }
        return sync.getData();
    }
}
