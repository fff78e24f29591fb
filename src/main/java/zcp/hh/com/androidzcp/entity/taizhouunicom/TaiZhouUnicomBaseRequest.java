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
        RequestParams params = new RequestParams(Machine.getInstance().url + getMethod());
        params.setMethod(HttpMethod.POST);
        // Gson skips null fields by default, which is why they are left out of the form. Each
        // value is read as a string, so only flat fields fit.
        JsonObject fields = new Gson().toJsonTree(this).getAsJsonObject();
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            params.addBodyParameter(field.getKey(), field.getValue().getAsString());
        }
        // Both timeouts are 30 s, given in milliseconds.
        params.setConnectTimeout(30 * 1000);
        params.setReadTimeout(30 * 1000);
        return params;
    }

    @Override
    public boolean isPost() {
        return true;
    }
}
