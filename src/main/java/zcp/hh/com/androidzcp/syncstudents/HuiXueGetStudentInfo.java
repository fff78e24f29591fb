/*
 * Fetches one student's details. The id and device number go both into the signed jsonObject and
 * into form fields, and the raw reply is handed to onSuccess unparsed.
 */
package zcp.hh.com.androidzcp.syncstudents;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.util.HuiXueUtil;

public class HuiXueGetStudentInfo extends HuiXueSyncListSchool {
    private String studentId;

    public HuiXueGetStudentInfo(String id, ISyncCallBack callBack) {
        super(callBack);
        // Assigned after super has already called getMethod; it is read only when request() runs
        // setRequestParams.
        studentId = id;
    }

    @Override
    public void setRequestParams() {
        mac = Machine.getInstance().mac;
        jsonObject.addProperty("deviceNum", Machine.getInstance().mac);
        jsonObject.addProperty("id", studentId);
        mParams.addBodyParameter("id", studentId);
        mParams.addBodyParameter("deviceNum", mac);
        // The sign is computed last, after id and deviceNum are in jsonObject, because it covers
        // that text.
        mParams.addBodyParameter("sign", getSign());
    }

    @Override
    protected String getMethod(boolean isEndWithSeparator) {
        if (isEndWithSeparator) {
            return "index/Device/getStudentInfo";
        } else {
            return "/index/Device/getStudentInfo";
        }
    }

    @Override
    public String getSign() {
        return HuiXueUtil.getMd5(jsonObject.toString());
    }

    @Override
    public void dealResult(String result) {
        mCallBack.onSuccess(result);
    }
}
