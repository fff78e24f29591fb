/*
 * Adds a list of HuiXueStudent entries to the inherited status code and message.
 */
package zcp.hh.com.androidzcp.entity.huixue;

import java.util.List;

public class HuiXueStudentListResponse extends HuiXueBaseResponse {

    public List<HuiXueStudent> ServerData;
}
