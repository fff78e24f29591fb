/*
 * Result of the student-list request: ServerNo decides success, ServerMSg carries the error text,
 * and ServerData holds LeWangUser records exposed through the generic IMakeStudent list.
 */
package zcp.hh.com.androidzcp.entity.lewang;

import java.util.ArrayList;
import java.util.List;

import zcp.hh.com.androidzcp.entity.IMakeStudent;
import zcp.hh.com.androidzcp.entity.ISyncResponse;

public class LeWangResponse implements ISyncResponse {

    public int ServerNo;
    public String ServerMSg;
    public List<LeWangUser> ServerData;

    @Override
    public boolean isSuccess() {
        // Only status 200 counts as success; any other code, including 0 when the field is absent,
        // fails.
        return ServerNo == 200;
    }

    @Override
    public String getErr() {
        return ServerMSg;
    }

    @Override
    public List<IMakeStudent> getIStudents() {
        List<IMakeStudent> iMakeStudentList = new ArrayList<>();
        // A missing ServerData gives an empty list, never null, and each call builds a new list.
        if (ServerData != null) iMakeStudentList.addAll(ServerData);
        return iMakeStudentList;
    }
}
