/*
 * Builds the POST request that asks the server for the examinee list of one exam date and event.
 * getRequestParams wraps this object in a one-element list, serializes it with Gson and sends the
 * JSON as the form parameter "sportsexam" to the Machine base URL plus getMethod(). The serialized
 * fields are UserKey, ExamSite, ExamDate and ExamEvent. Date and event come from the two-argument
 * constructor or the setters and should be set before getRequestParams, because a plain Gson
 * leaves null fields out of the JSON.
 */
package zcp.hh.com.androidzcp.entity.jiankangkuaiche;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import org.xutils.http.RequestParams;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.MyApplication;
import zcp.hh.com.androidzcp.entity.ISyncRequest;
import zcp.hh.com.androidzcp.https.SafeCer;

public class HuaiAnRequest implements ISyncRequest {
    /**
     * Fixed defaults for this request; a subclass may overwrite them before serializing.
     */
    protected String UserKey = "HAPE";
    protected String ExamSite = "HA";
    protected String ExamDate;
    protected String ExamEvent;

    public HuaiAnRequest() {

    }

    public HuaiAnRequest(String examDate, String examEvent) {
        ExamDate = examDate;
        ExamEvent = examEvent;
    }

    public String getExamDate() {
        return ExamDate;
    }

    public void setExamDate(String examDate) {
        ExamDate = examDate;
    }

    public String getExamEvent() {
        return ExamEvent;
    }

    public void setExamEvent(String examEvent) {
        ExamEvent = examEvent;
    }

    @Override
    public RequestParams getRequestParams() {
        // The object is sent inside a JSON array, so the parameter reads [{...}] even for a single
        // request.
        List<HuaiAnRequest> requests = new ArrayList<>();
        requests.add(this);

        RequestParams params = new RequestParams(Machine.getInstance().url + getMethod());
        params.addHeader("content-encoding", "gzip");
        params.addHeader("Content-Type", "application/json");
        params.addHeader("Content-Disposition", "form-data");

        String reqJson = new Gson().toJson(requests);
        params.addParameter("sportsexam", reqJson);

        // Both timeouts are in milliseconds, so connecting and reading may each take up to 30
        // seconds.
        params.setConnectTimeout(30000);
        params.setReadTimeout(30000);
        // The factory from SafeCer is applied only for https base URLs, and only when SafeCer
        // returns a non-null factory.
        if (Machine.getInstance().url.startsWith("https")) {
            SSLSocketFactory socketFactory = SafeCer.getSSLContext(MyApplication.getContext());
            if (socketFactory != null) {
                params.setSslSocketFactory(socketFactory);
            }
        }
        return params;
    }

    @Override
    public String getMethod() {
        return "/GetExamineeList";
    }

    @Override
    public boolean isPost() {
        return true;
    }
}
