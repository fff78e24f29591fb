/*
 * Uploads a batch of student results to one fixed endpoint. It puts identity and location on the
 * query string and the result list in a form field. Before building each request, it reads the
 * region code and school id from the local student table, using the first user whose record has a
 * non-empty region. The token is read once when the uploader is built and reused for every
 * request.
 */
package zcp.hh.com.androidzcp.uploader;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

import zcp.hh.com.androidzcp.entity.IUploadUser;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.entity.zhongjiaokehao.ZhongJiaoKeHaoSend;
import zcp.hh.com.androidzcp.entity.zhongjiaokehao.ZhongJiaoKeHaoSyncUtils;
import zcp.hh.com.androidzcp.entity.zhongjiaokehao.ZhongJiaoKeHaoUploadResponse;
import zcp.hh.com.androidzcp.entity.zhongjiaokehao.ZhongJiaoKeHaoUser;
import zcp.hh.com.androidzcp.util.DbUtil;

public class ZhongJiaoKeHaoUploader extends AbstractUploader {

    /**
     * 地区码
     */
    public String regionCode;

    /**
     * 学校id
     */
    public String schId;

    /**
     * Sent as the string "0" in the codeType query parameter.
     */
    public int codeType = 0;

    /**
     * Read once at construction, so a token that changes later is not picked up by this instance.
     */
    public String token = ZhongJiaoKeHaoSyncUtils.getToken();

    public String clientId = "YOUR_CLIENT_ID";


    public ZhongJiaoKeHaoUploader() {
        // getMethod() is appended to this base to form the full endpoint.
        url = "http://upload.example:8007";
    }

    @Override
    public String getMethod() {
        return "/api/APIPhysical/SendStuPhysicalResult";
    }

    @Override
    public RequestParams getRequestParams(IUploadUser user) {
        // Returns no request: this uploader builds requests only through the list form.
        return null;
    }

    @Override
    public RequestParams getRequestParams(List<IUploadUser> users) {


        //查回地区和学校
        for (int i = 0; i < users.size(); i++) {
            // Each user's student row is found by stuNum. The loop stops at the first row with a
            // non-empty xueji; otherwise the values from the last lookup stay. A failed lookup is
            // printed and skipped. Since these are fields, values from an earlier call persist if
            // every lookup fails.
            IUploadUser user = users.get(i);
            try {
                Student student = DbUtil.db.selector(Student.class)
                        .where("stuNum", "=", user.getStuNum())
                        .findFirst();
                regionCode = student.getXueji();
                schId = student.schoolId;
                if (!TextUtils.isEmpty(regionCode)) {
                    break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        RequestParams params = new RequestParams(url + getMethod());
        Log.i("xxx56", "url:" + url + getMethod());
        params.setMethod(HttpMethod.POST);
        params.addHeader("Content-Encoding", "gzip");
        params.addHeader("Content-Type", "application/json");
        params.addHeader("Content-Disposition", "form-data");
        //QueryString
        params.addQueryStringParameter("token", token);
        // Together with the token above, the client id, code type, region code and school id all
        // travel in the query string rather than the body.
        params.addQueryStringParameter("clientId", clientId);

        params.addQueryStringParameter("codeType", codeType + "");

        params.addQueryStringParameter("regionCode", regionCode);

        params.addQueryStringParameter("schId", schId);


        //上传参数
        Gson gson = new Gson();
        ZhongJiaoKeHaoSend send = new ZhongJiaoKeHaoSend();
        send.data = users;
        // Only the user list is serialized, not the send wrapper, and it goes out as a body
        // parameter named data.
        String json = gson.toJson(send.data);
        params.addBodyParameter("data", json);


        params.setConnectTimeout(30 * 1000);
        params.setReadTimeout(30 * 1000);
        return params;
    }

    @Override
    public void onSuccess(String result) {
    }

    @Override
    public Class getUploadResponseClass() {
        return ZhongJiaoKeHaoUploadResponse.class;
    }

    @Override
    public List<IUploadUser> convertToSendUserList(List<Student> studentList) {
        List<IUploadUser> list = new ArrayList<>();
        for (Student student : studentList) {
            IUploadUser uploadUser = new ZhongJiaoKeHaoUser().makeUploadUser(student);
            list.add(uploadUser);
        }
        return list;
    }
}
