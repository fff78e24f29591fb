/*
 * Posts users to the server synchronously and turns every outcome into a string, so callers test
 * the reply text instead of catching exceptions.
 */
package zcp.hh.com.androidzcp.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import org.xutils.http.RequestParams;
import org.xutils.x;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.MyApplication;
import zcp.hh.com.androidzcp.entity.huaian.HAUser;
import zcp.hh.com.androidzcp.entity.huaian.Strsync;
import zcp.hh.com.androidzcp.https.SafeCer;

public class HAUtil {
    /**
     * 同步提交: the @Expose fields of the users as a JSON array. Failures come back as "ERR" plus
     * the message.
     */
    public static String postSync(String url, List<HAUser> data) {
        Gson g = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        RequestParams params = new RequestParams(Machine.getInstance().url + url);
        params.setBodyContent(g.toJson(data));
        //设置连接超时
        params.setConnectTimeout(30 * 1000);
        //设置读写超时
        params.setReadTimeout(30 * 1000);
        // The scheme comes from the base url, not from url. For https the socket factory from
        // SafeCer is used when it returns one; otherwise the client's default applies.
        if (Machine.getInstance().url.startsWith("https")) {
            SSLSocketFactory socketFactory = SafeCer.getSSLContext(MyApplication.getContext());
            if (socketFactory != null) {
                params.setSslSocketFactory(socketFactory);
            }
        }
        Strsync sync;
        try {
            // Blocks the calling thread until the reply is parsed into Strsync or the 30 s limits
            // run out.
            sync = x.http().postSync(params, Strsync.class);
            if (sync == null) {
                sync = new Strsync("ERR empty reply");
            }
        } catch (Throwable throwable) {
            sync = new Strsync("ERR" + throwable.getMessage());
        }
        return sync.getData();
    }
}
