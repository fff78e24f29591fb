/*
 * Reuses the school-list flow to fetch the students of one school. schoolId joins deviceNum in the
 * signed jsonObject and in the form fields, and the path becomes getStudentList.
 */
package zcp.hh.com.androidzcp.syncstudents;

import zcp.hh.com.androidzcp.Machine;

public class HuiXueSyncListStudents extends HuiXueSyncListSchool {
    private String schoolId;

    public HuiXueSyncListStudents(String schoolId, ISyncCallBack callBack) {
        super(callBack);
        this.schoolId = schoolId;
    }

    @Override
    public void setRequestParams() {
        mac = Machine.getInstance().mac;
        jsonObject.addProperty("deviceNum", Machine.getInstance().mac);
        jsonObject.addProperty("schoolId", schoolId);
        mParams.addBodyParameter("deviceNum", mac);
        mParams.addBodyParameter("schoolId", schoolId);
        // The sign is taken after both properties are added, so it covers deviceNum and schoolId.
        mParams.addBodyParameter("sign", getSign());
    }

    @Override
    protected String getMethod(boolean isEndWithSeparator) {
        if (isEndWithSeparator) {
            return "index/Device/getStudentList";
        } else {
            return "/index/Device/getStudentList";
        }
    }
}
