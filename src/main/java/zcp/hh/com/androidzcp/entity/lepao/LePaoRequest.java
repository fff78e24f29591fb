/*
 * Builds a signed form-data POST that asks the configured server for a student list.
 * getRequestParams adds identity fields derived from the Android ID and app version, sorts all
 * body parameters by key, hashes their key+value concatenation plus a salt, and appends the result
 * as sign. getMethod supplies the path appended to Machine's url, and isPost reports POST.
 */
package zcp.hh.com.androidzcp.entity.lepao;

import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;

import zcp.hh.com.androidzcp.Machine;

public class LePaoRequest {
    public RequestParams getRequestParams() {
        RequestParams requestParams = new RequestParams(Machine.getInstance().url + getMethod());
        requestParams.setBodyContentType("form-data");
        String mac = DeviceUtils.getAndroidID();
        requestParams.addBodyParameter("version", AppUtils.getAppVersionName());
        requestParams.addBodyParameter("deviceNum", mac);
        requestParams.addBodyParameter("deviceType", "9");
        // token is MD5 applied twice to the Android ID; the same double hash salts the signature
        // below.
        requestParams.addBodyParameter("token", MD5.md5(MD5.md5(mac)));
        // Whole seconds, not milliseconds: 12345678 ms becomes "12345".
        requestParams.addBodyParameter("timestamp", System.currentTimeMillis()/1000+"");

        // Sign: parameters sorted by key, concatenated as key+value, then salted
        List<KeyValue> list = requestParams.getBodyParams();
        // With the five parameters above, the order becomes deviceNum, deviceType, timestamp,
        // token, version, so the concatenation does not depend on the order in which they were
        // added.
        Collections.sort(list, new Comparator<KeyValue>() {
            @Override
            public int compare(KeyValue keyValue, KeyValue t1) {
                return keyValue.key.compareTo(t1.key);
            }
        });
        String query = "";
        for (KeyValue keyValue : list) {
            query += keyValue.key + keyValue.value;
        }
        // sign is added only after the loop, so it is not part of its own input; the hashed text
        // is for example "deviceNumXdeviceType9..." followed by the token.
        requestParams.addBodyParameter("sign", MD5.md5(query + MD5.md5(mac)));
        // Both timeouts are in milliseconds, giving 30 seconds each.
        requestParams.setConnectTimeout(30000);
        requestParams.setReadTimeout(30000);
        Log.e("sign", requestParams.getUri());
        return requestParams;
    }

    public String getMethod() {
        return "/bdlp_api_fitness_test/public/index.php/index/Device/getStudentListExcelV270";
    }

    public boolean isPost() {
        return true;
    }
}
