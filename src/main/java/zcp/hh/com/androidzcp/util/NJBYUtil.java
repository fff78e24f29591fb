/*
 * Sends lists of NJBYUser records as a JSON NJBYSend body to a path under the base url held by
 * Machine, tagging each request with the device mac and the school number. post works
 * asynchronously through xUtils and hands only success and error back to the caller. postSync
 * blocks and always returns a string taken from a Strsync object.
 */
package zcp.hh.com.androidzcp.util;

import android.util.Log;

import com.google.gson.Gson;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.entity.NJBY.NJBYSend;
import zcp.hh.com.androidzcp.entity.NJBY.NJBYUser;
import zcp.hh.com.androidzcp.entity.huaian.Strsync;

public class NJBYUtil {
    public static void post(String url, List<NJBYUser> data, final Callback.CommonCallback<String> listener) {
        Gson g = new Gson();
        NJBYSend send = new NJBYSend();
        send.setDeviceNum(Machine.getInstance().mac);
        send.setRequest(data);
        send.setSchoolId(Machine.getInstance().schoolNum);
        // The async path sends this fixed sign string, whereas postSync signs with an MD5 of the
        // device number.
        send.setSign("11111111111111111111111111111");
        RequestParams params = new RequestParams(Machine.getInstance().url + url);
        String json = g.toJson(send);
        Log.i("xxx", "json:" + json);
        params.setBodyContent(json);
        //设置连接超时
        params.setConnectTimeout(30 * 1000);
        //设置读写超时
        params.setReadTimeout(30 * 1000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                listener.onError(ex, isOnCallback);
            }

            // Cancellation and completion are not forwarded, so the listener hears nothing when a
            // request is cancelled.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 同步提交
     */
    public static String postSync(String url, List<NJBYUser> data) {
        Gson g = new Gson();
        NJBYSend send = new NJBYSend();
        send.setDeviceNum(Machine.getInstance().mac);
        send.setRequest(data);
        // The sign is computed after setDeviceNum, so it hashes deviceNum= followed by the mac
        // just set.
        send.setSign(MD5.md5("deviceNum=" + send.getDeviceNum()));
        send.setSchoolId(Machine.getInstance().schoolNum);
        RequestParams params = new RequestParams(Machine.getInstance().url + url);
        params.setBodyContent(g.toJson(send));
        //设置连接超时
        params.setConnectTimeout(30 * 1000);
        //设置读写超时
        params.setReadTimeout(30 * 1000);
        Strsync sync = null;

        try {
            // This blocks the calling thread until the response is parsed or the 30 second timeout
            // hits; any failure becomes a Strsync built from ERR plus the exception message.
            sync = x.http().postSync(params, Strsync.class);
        } catch (Throwable throwable) {
            sync = new Strsync("ERR" + throwable.getMessage());
        }
        return sync.getData();
    }
}
