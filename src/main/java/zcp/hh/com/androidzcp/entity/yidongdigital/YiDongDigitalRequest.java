/*
 * Builds the student-list request. getRequestParams fills deviceNum and schoolId from Machine,
 * DES-encrypts the JSON of this object's own fields, and posts it as the single "data" property of
 * a JSON body to the configured URL.
 */
package zcp.hh.com.androidzcp.entity.yidongdigital;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.entity.ISyncRequest;
import zcp.hh.com.androidzcp.util.DesECBUtil;

public class YiDongDigitalRequest implements ISyncRequest {
    public String appid = "YOUR_APP_ID";//字符串	统一平台为应用分配的appid
    public String appkey = "YOUR_APP_KEY";//字符串	统一平台为应用分配的appkey
    public String deviceNum;//字符串	机器码
    public String schoolId;//int型字符串	学校ID
    public String data;//字符串	对上传参数进行加密
    /**
     * Offset is 1-based, so with the defaults one call asks for rows starting at 1, up to 300 of
     * them.
     */
    public String offset = "1";// int型字符串	取数据的开始位置,从1开始
    public String limit = "300";//int型字符串	一次取的数据行数
    public List<String> ids;

    @Override
    public RequestParams getRequestParams() {
        // The configured URL contains a {$} placeholder that is replaced with the method name,
        // here getStudentList.
        String url = Machine.getInstance().url.replace("{$}", getMethod());
        Log.i("xxx5", url);
        RequestParams params = new RequestParams(url);
        params.setMethod(HttpMethod.POST);
        params.addHeader("Content-encoding", "gzip");
        params.addHeader("Content-Type", "application/json");
        params.addHeader("Content-Disposition", "form-data");
        // These two fields must be set before the toJson call below so that they are part of the
        // encrypted payload.
        deviceNum = Machine.getInstance().mac;
        schoolId = Machine.getInstance().schoolNum;
        data = DesECBUtil.encryptDES(new Gson().toJson(this), "YOUR_DES_KEY");
        Log.i("data", data);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("data", data);
        params.setBodyContent(jsonObject.toString());
        params.setConnectTimeout(30 * 1000);
        params.setReadTimeout(30 * 1000);
        return params;
    }

    @Override
    public boolean isPost() {
        return true;
    }

    @Override
    public String getMethod() {
        return "getStudentList";
    }

}
