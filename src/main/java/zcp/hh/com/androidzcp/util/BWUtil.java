package zcp.hh.com.androidzcp.util;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.entity.BWScore;

/**
 * BW score upload: each score is posted as JSON to Machine.url followed by a query; the server
 * answers "0" on success.
 */
public class BWUtil {

    /** The exam project the scores belong to: the current project name. */
    public static String getItemType() {
        return Machine.getInstance().proName;
    }

    /**
     * LinkedHashMap keeps insertion order, so the JSON always lists PROJECTNUM, USERID, IDCARDNUM,
     * PROJECTRESULT in that order.
     */
    public static String getJsonFromMap(BWScore score) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("PROJECTNUM", score.getPROJECTNUM());
        map.put("USERID", score.getUSERID());
        map.put("IDCARDNUM", score.getIDCARDNUM());
        map.put("PROJECTRESULT", score.getPROJECTRESULT());
        return new Gson().toJson(map);
    }

    public static void post(String query, String json, Callback.CommonCallback<String> listener) {
        // query is appended to Machine.url with no separator added, so it must bring its own.
        RequestParams params = new RequestParams(Machine.getInstance().url + query);
        params.setBodyContent(json);
        //设置连接超时
        params.setConnectTimeout(30 * 1000);
        //设置读写超时
        params.setReadTimeout(30 * 1000);
        // Asynchronous: this returns at once and the reply or error reaches the listener.
        x.http().post(params, listener);
    }
}
