/*
 * Requests the school list with a deviceNum form field and a sign made by HuiXueUtil.getMd5 over
 * jsonObject's text. The raw reply goes to onSuccess, skipping the base parsing and save.
 */
package zcp.hh.com.androidzcp.syncstudents;

import com.google.gson.JsonObject;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.util.HuiXueUtil;

public class HuiXueSyncListSchool extends AbstractSyncStudents {
    /**
     * Shared with subclasses. addProperty on an existing key replaces its value, so repeated calls
     * keep one entry per key.
     */
    protected JsonObject jsonObject = new JsonObject();

    public HuiXueSyncListSchool(ISyncCallBack callBack) {
        super(callBack);
    }

    @Override
    public void setRequestParams() {
        mac = Machine.getInstance().mac;
        jsonObject.addProperty("deviceNum", Machine.getInstance().mac);
        mParams.addBodyParameter("deviceNum", Machine.getInstance().mac);
        mParams.addBodyParameter("sign", getSign());
    }

    @Override
    protected String getMethod(boolean isEndWithSeparator) {
        if (isEndWithSeparator) {
            return "index/Device/getSchoolList";
        } else {
            return "/index/Device/getSchoolList";
        }
    }

    @Override
    public String getSign() {
        return HuiXueUtil.getMd5(jsonObject.toString());
    }

    @Override
    public void dealResult(String result) {
        // mCallBack is not null-checked here, so these requests need a callback.
        mCallBack.onSuccess(result);
    }
}
