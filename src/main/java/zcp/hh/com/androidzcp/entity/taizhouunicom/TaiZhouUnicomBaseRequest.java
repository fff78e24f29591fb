package zcp.hh.com.androidzcp.entity.taizhouunicom;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.entity.ISyncRequest;

/**
 * A 台州联通 request: POSTs the subclass's fields as form fields to Machine.url + getMethod(),
 * the way TaiZhouUnicomUploader sends a score. Null fields are left out.
 */
public abstract class TaiZhouUnicomBaseRequest implements ISyncRequest {

    @Override
    public RequestParams getRequestParams() {
        RequestParams p = new RequestParams(Machine.getInstance().url + getMethod());
        p.setMethod(HttpMethod.POST);
        JsonObject fields = new Gson().toJsonTree(this).getAsJsonObject();
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            p.addBodyParameter(field.getKey(), field.getValue().getAsString());
        }
        p.setConnectTimeout(30 * 1000);
        p.setReadTimeout(30 * 1000);
        return p;
    }

    @Override
    public boolean isPost() {
        return true;
    }
}
