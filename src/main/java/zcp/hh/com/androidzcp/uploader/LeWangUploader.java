/*
 * Posts a batch of LeWang student results as one JSON body that carries the device number and an
 * MD5 signature. Requests target the inherited url field. getMethod only supplies the path with
 * slash handling, and the single-user overload returns bare params for that url.
 */
package zcp.hh.com.androidzcp.uploader;

import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.entity.IUploadUser;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.entity.lewang.LeWangSend;
import zcp.hh.com.androidzcp.entity.lewang.LeWangUploadResponse;
import zcp.hh.com.androidzcp.entity.lewang.LeWangUser;

public class LeWangUploader extends AbstractUploader {
    @Override
    public String getMethod() {
        if (Machine.getInstance().url.endsWith("/")) {
            return "api/Device/upStudentGrade";
        }
        return "/api/Device/upStudentGrade";
    }

    @Override
    public RequestParams getRequestParams(IUploadUser uploadUser) {

        return new RequestParams(url);
    }


    @Override
    public RequestParams getRequestParams(List<IUploadUser> list) {

        RequestParams params = new RequestParams(url);
        // Connecting may take 20 s and reading up to 120 s, the longest read wait among these
        // uploaders.
        params.setConnectTimeout(20000);
        params.setReadTimeout(120000);
        Gson gson = new Gson();
        LeWangSend send = new LeWangSend();
        send.setDeviceNum(Machine.getInstance().mac);
        send.setRequest(list);
        // json is serialized before setSign is called, so the signature covers the payload without
        // it. Serializing that string again wraps it in quotes and escapes its inner quotes, so
        // {"a":1} is hashed as "{\"a\":1}".
        String json = gson.toJson(send);

        // 签名基于 json 再次序列化后的字符串
        send.setSign(getSign(gson.toJson(json)));
        Log.i("xxx5", "--------json:" + json);
        Log.i("xxx5", "--------json2:" + gson.toJson(send));
        params.setBodyContent(gson.toJson(send));
        return params;
    }

    @Override
    public void onSuccess(String result) {

    }

    /**
     * Returns the MD5 of the given text with the fixed salt constant appended. It is static, so
     * callers need no instance.
     */
    public static String getSign(String json) {

        return MD5.md5(json + "YOUR_SIGN_SALT");
    }

    @Override
    public List<IUploadUser> convertToSendUserList(List<Student> studentList) {
        List<IUploadUser> list = new ArrayList<>();

        for (Student student : studentList) {
            // Null results from makeUploadUser are dropped.
            IUploadUser uploadUser = new LeWangUser().makeUploadUser(student);
            if (uploadUser != null) {
                list.add(uploadUser);
            }
        }
        return list;
    }



    @Override
    public Class getUploadResponseClass() {
        return LeWangUploadResponse.class;
    }
}
