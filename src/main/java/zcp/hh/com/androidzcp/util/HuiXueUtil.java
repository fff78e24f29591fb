/*
 * Uploads student results to index/Record/upStudentGrade under the configured server URL as three
 * form fields: deviceNum, data and sign. data is the JSON of a HuiXueSend holding the list. sign
 * is the MD5 of the JSON of a TreeMap holding deviceNum and data, with a fixed key appended, so
 * the key order and the exact JSON text decide the signature. post sends asynchronously and
 * forwards success and error to the caller, while postSync blocks and returns the response data or
 * an error text.
 */
package zcp.hh.com.androidzcp.util;

import android.util.Log;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;

import java.util.List;
import java.util.TreeMap;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.entity.huixue.HuiXueSend;
import zcp.hh.com.androidzcp.entity.huixue.HuiXueSendUser;
import zcp.hh.com.androidzcp.entity.wuhan.Strsync;

public class HuiXueUtil {
    public static RequestParams getRequestParams(){
        String uri;
        String url=Machine.getInstance().url;
        // Adds the path with a single slash, whether or not the base URL ends in one.
        if (url.endsWith("/")){
            uri=url+"index/Record/upStudentGrade";
        }else{
            uri=url+"/index/Record/upStudentGrade";
        }
        XLog.i("uri:"+uri);
        return new RequestParams(uri);
    }
    public static void post(final List<HuiXueSendUser> list , final Callback.CommonCallback<String> listener) {
        RequestParams params=getRequestParams();
        Gson gson=new Gson();
        HuiXueSend huiXueSend=new HuiXueSend();
        huiXueSend.request=list;
        String data=gson.toJson(huiXueSend);
        // TreeMap sorts its keys, so the signed JSON lists data before deviceNum.
        TreeMap<String,String> map=new TreeMap<>();
        String deviceNum=Machine.getInstance().mac;
        map.put("deviceNum",deviceNum);
        map.put("data",data);
        String json=gson.toJson(map);
        Log.i("xxx","post json:"+json);
        String sign=getMd5(json);
         // The same deviceNum and data strings that were signed are sent unchanged as separate
         // fields.
         params.addBodyParameter("deviceNum",deviceNum);
         params.addBodyParameter("data",data);
         params.addBodyParameter("sign",sign);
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
    public static String postSync(final List<HuiXueSendUser> list ){
        RequestParams params=getRequestParams();
        Gson gson=new Gson();
        HuiXueSend huiXueSend=new HuiXueSend();

        huiXueSend.request=list;
        String data=gson.toJson(huiXueSend);
        TreeMap<String,String> map=new TreeMap<>();
        map.put("deviceNum",Machine.getInstance().mac);
        map.put("data",data);
        String json=gson.toJson(map);
        String sign=getMd5(json);
        params.addBodyParameter("deviceNum",Machine.getInstance().mac);
        params.addBodyParameter("data",data);
        params.addBodyParameter("sign",sign);
        Strsync strsync;
        try {
            // A null parse result becomes "ServerError", and a throwable becomes "ERR:" plus its
            // message, so the caller gets a string back in both cases.
            strsync=x.http().postSync(params,Strsync.class);
            if (strsync==null) strsync=new Strsync("ServerError");


        } catch (Throwable throwable) {
            strsync=new Strsync("ERR:"+throwable.getMessage());
        }
        return strsync.getData();
    }

    /**
     * Appends the fixed key constant to the text and returns the xUtils MD5 of the result.
     */
    public static  String getMd5(String str){
        String k="YOUR_SIGN_KEY";
        str=str+k;
        return MD5.md5(str);
    }
}
