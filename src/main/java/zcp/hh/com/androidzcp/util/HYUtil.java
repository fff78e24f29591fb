package zcp.hh.com.androidzcp.util;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.entity.Student;

/**
 * 菁菁达人 upload. Machine.url holds "lookupURL;uploadURL"; uploads go to the second part.
 */
public class HYUtil {

    /** The scores as a JSON array of {stuno, card, project, score, time, mac}. */
    public static String getJsonFromList(List<Student> students, String proName) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Student s : students) {
            // LinkedHashMap keeps the field order stuno, card, project, score, time, mac in each
            // object.
            Map<String, String> item = new LinkedHashMap<>();
            item.put("stuno", s.getStuNum());
            item.put("card", s.getCardNum());
            item.put("project", proName);
            item.put("score", s.getResult());
            item.put("time", s.getTime());
            // Every row carries this device's mac.
            item.put("mac", Machine.getInstance().mac);
            list.add(item);
        }
        // An empty list gives "[]".
        return new Gson().toJson(list);
    }

    /** Posts json as the body to the upload address followed by url. */
    public static void post(String url, String json, final Callback.CommonCallback<String> listener) {
        // "a;b" posts to b. A url with no ';' is used whole.
        String[] parts = Machine.getInstance().url.split(";");
        RequestParams params = new RequestParams((parts.length > 1 ? parts[1] : parts[0]) + url);
        params.setBodyContent(json);
        //设置连接超时
        params.setConnectTimeout(30 * 1000);
        //设置读写超时
        params.setReadTimeout(30 * 1000);
        x.http().post(params, listener);
    }

    /** The platform's reply; code "2" means success. */
    public static class HYData {
        /**
         * Filled by Gson from the reply by field name.
         */
        String code;
        String msg;

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
