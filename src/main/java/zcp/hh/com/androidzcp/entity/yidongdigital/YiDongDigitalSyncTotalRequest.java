/*
 * Builds the request that asks for the sync total. getRequestParams sets deviceNum and schoolId
 * from Machine, DES-encrypts the JSON of the object's fields, and posts it as the "data" property
 * of a JSON body with 30 s connect and read timeouts.
 */
package zcp.hh.com.androidzcp.entity.yidongdigital;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.entity.ISyncRequest;
import zcp.hh.com.androidzcp.util.DesECBUtil;

public class YiDongDigitalSyncTotalRequest implements ISyncRequest { 
    public String appid = "YOUR_APP_ID";//字符串	统一平台为应用分配的appid
    public String appkey = "YOUR_APP_KEY";//字符串	统一平台为应用分配的appkey
    public String deviceNum;//字符串	机器码
    public String schoolId;//int型字符串	学校ID
    public String data;//字符串	对上传参数进行加密

	@Override
	public String getMethod() {
		return "syncTotal";
	}

	@Override
	public boolean isPost() {
		return true;
	}

	@Override
	public RequestParams getRequestParams() {
		// Because getMethod is called rather than a fixed name being used, a subclass that
		// overrides it, as the sync-list request does, posts the same body to its own endpoint.
		String url = Machine.getInstance().url.replace("{$}", getMethod());
        Log.i("xxx5", url);
        RequestParams params = new RequestParams(url);
        params.setMethod(HttpMethod.POST);
        params.addHeader("Content-encoding", "gzip");
        params.addHeader("Content-Type", "application/json");
        params.addHeader("Content-Disposition", "form-data");
        deviceNum = Machine.getInstance().mac;
        // Set before serialisation so the payload includes them.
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
	
}
