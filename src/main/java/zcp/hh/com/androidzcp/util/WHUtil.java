package zcp.hh.com.androidzcp.util;

import com.google.gson.Gson;

import java.util.List;

import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.entity.wuhan.Strsync;
import zcp.hh.com.androidzcp.entity.wuhan.WHSend;
import zcp.hh.com.androidzcp.entity.wuhan.WHUser;

public class WHUtil {
    /**
     * 同步提交: WHSend as JSON, signed like the other 武汉 requests with the MD5 of the unsigned
     * JSON plus the secret. Failures come back as "ERR" plus the message.
     */
    public static String postSync(String url, List<WHUser> data) {
        Gson g = new Gson();
        WHSend send = new WHSend();
        send.setDeviceNum(Machine.getInstance().mac);
        send.setRequest(data);
        // The sign is computed while it is still unset. Gson leaves out null fields, so the signed
        // text has no sign field, then the body is serialized again with it.
        send.setSign(MD5.md5(g.toJson(send) + "YOUR_SIGN_SECRET"));
        RequestParams params = new RequestParams(Machine.getInstance().url + url);
        params.setBodyContent(g.toJson(send));
        //设置连接超时
        params.setConnectTimeout(30 * 1000);
        //设置读写超时
        params.setReadTimeout(30 * 1000);
        Strsync sync;
        try {
            // Blocking call. On failure the result is "ERR" plus the message with no space.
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
