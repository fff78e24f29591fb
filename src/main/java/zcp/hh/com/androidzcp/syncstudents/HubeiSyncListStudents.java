/*
 * Sends a HuBeiListRequest as JSON in the form field objJson to getStudentList, and keeps the base
 * result parsing and database save.
 */
package zcp.hh.com.androidzcp.syncstudents;

import android.util.Log;

import com.google.gson.Gson;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.entity.BaseRequest;
import zcp.hh.com.androidzcp.entity.hubei.HuBeiListRequest;

public class HubeiSyncListStudents extends AbstractSyncStudents {
    public HubeiSyncListStudents(ISyncCallBack callBack) {
        super(callBack);
    }

    @Override
    public void setRequestParams() {
        BaseRequest request = new HuBeiListRequest();
        request.deviceNum = Machine.getInstance().mac;
        request.sign = getSign();
        // Gson serializes by runtime class, so HuBeiListRequest's own fields are included even
        // though the variable is typed BaseRequest.
        String req = new Gson().toJson(request);
        mParams.addBodyParameter("objJson", req);
        Log.i(TAG, "request:" + req);
    }

    @Override
    protected String getMethod(boolean isEndWithSeparator) {
        if (isEndWithSeparator) {
            return "getStudentList";
        } else {
            return "/getStudentList";
        }
    }

    @Override
    public String getSign() {
        return "";
    }
}
