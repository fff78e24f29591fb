/*
 * Posts a batch of WuXi student results as a single form field named data. That field holds JSON
 * with the device number, the user list and a sign value. The request goes to the inherited url
 * field with cookies enabled and 30 s timeouts. The server's reply is not inspected when results
 * are counted.
 */
package zcp.hh.com.androidzcp.uploader;

import android.util.Log;

import com.google.gson.Gson;

import io.reactivex.ObservableEmitter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.entity.IUploadResponse;
import zcp.hh.com.androidzcp.entity.IUploadUser;
import zcp.hh.com.androidzcp.entity.RxMsg;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.entity.wuxi.WXSend;
import zcp.hh.com.androidzcp.entity.wuxi.WuXiUploadResponse;
import zcp.hh.com.androidzcp.entity.wuxi.WuXiUser;

public class WuXiUploader extends AbstractUploader implements UploadCallBackTraverseResult{

    /**
     * This value is sent as-is in the sign field, without hashing, unlike the MD5 signatures of
     * the LePao and LeWang uploaders.
     */
    public static final String PRIKEY = "YOUR_PRIVATE_KEY";

    @Override
    public String getMethod() {
        if (Machine.getInstance().url.endsWith("/")) {
            return "index/Record/upStudentGrade";
        }
        return "/index/Record/upStudentGrade";
    }

    @Override
    public RequestParams getRequestParams(List<IUploadUser> list) {

        RequestParams params = new RequestParams(url);
        params.setConnectTimeout(30000);
        params.setReadTimeout(30000);
        Gson gson = new Gson();
        WXSend send = new WXSend();
        send.setDeviceNum(Machine.getInstance().mac);
        send.setRequest(list);
        send.setSign(PRIKEY);
        String json = gson.toJson(send);
        params.setUseCookie(true);
        // Only the URL-encoded user list is logged, not the full payload that is sent.
        Log.i("xxx5", "--------json:" + URLEncoder.encode(gson.toJson(list)));
        params.addBodyParameter("data", json);

        return params;
    }

    @Override
    public RequestParams getRequestParams(IUploadUser uploadUser) {

        return null;
    }

    @Override
    public List<IUploadUser> convertToSendUserList(List<Student> studentList) {
        List<IUploadUser> list = new ArrayList<>();

        for (Student student : studentList) {
            // Null results from makeUploadUser are dropped.
            IUploadUser uploadUser = new WuXiUser().makeUploadUser(student);
            if (uploadUser != null) {
                list.add(uploadUser);
            }
        }
        return list;
    }


    @Override
    public Class getUploadResponseClass() {
        return WuXiUploadResponse.class;
    }

    // 不解析返回内容，全部按成功计
    @Override
    public <T extends IUploadResponse> int dealSuccessSet(T response, List<IUploadUser> users, ObservableEmitter<RxMsg> emitter) {

        // Reports every sent user as a success with zero failures. For example, 5 users give
        // 上传成功5条，失败0条 and the method returns 5. No Student rows are updated here.
        String fm = "上传成功%d条，失败%d条";
        emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, String.format(fm, users.size(), 0)));

        return users.size();
    }
}
