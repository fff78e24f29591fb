/*
 * Examinee-list request for the JianKangKuaiChe server. It reuses the fields of HuaiAnRequest but
 * fills ExamSite and UserKey from Machine's school number and device number, posts a single JSON
 * object as the body, and uses the exam-layout path. An empty device or school number is first
 * replaced by a fixed fallback on Machine itself, so later code that reads them sees those values
 * too.
 */
package zcp.hh.com.androidzcp.entity.jiankangkuaiche;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.entity.ISyncRequest;

public class JianKangKuaiCheRequest extends HuaiAnRequest implements ISyncRequest {

    public JianKangKuaiCheRequest() {
    }

    public JianKangKuaiCheRequest(String examDate, String examEvent) {
        super(examDate, examEvent);
    }

    @Override
    public RequestParams getRequestParams() {
        List<HuaiAnRequest> requests = new ArrayList<>();
        if (TextUtils.isEmpty(Machine.getInstance().mac)) {
            Machine.getInstance().setMac("JKKC-TS-01");
        }
        if (TextUtils.isEmpty(Machine.getInstance().schoolNum)) {
            Machine.getInstance().setSchoolNum("111");
        }
        // These overwrite the HuaiAn defaults on every call, so the request always follows the
        // current Machine settings.
        ExamSite = Machine.getInstance().schoolNum;
        UserKey = Machine.getInstance().mac;
        requests.add(this);

        RequestParams params = new RequestParams(Machine.getInstance().url + getMethod());
        params.addHeader("content-encoding", "gzip");
        params.addHeader("Content-Type", "application/json;utf-8");
        params.addHeader("Content-Disposition", "form-data");

        String reqJson = new Gson().toJson(requests);
        // send the single object without the surrounding JSON array brackets
        String json = reqJson.substring(1, reqJson.length() - 1);
        params.setBodyContent(json);

        params.setConnectTimeout(30000);
        params.setReadTimeout(30000);
        return params;
    }

    @Override
    public String getMethod() {
        // Same slash handling as the monitor path: exactly one "/" sits between the base URL and
        // exam-layout.
        if (Machine.getInstance().url.endsWith("/")) {
            return "exam-layout/GetExamineeList";
        } else {
            return "/exam-layout/GetExamineeList";
        }
    }

    @Override
    public boolean isPost() {
        return true;
    }
}
