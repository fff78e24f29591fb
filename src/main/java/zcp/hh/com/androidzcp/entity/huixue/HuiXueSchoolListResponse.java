/*
 * Adds a list of HuiXueSchool entries to the inherited status code and message.
 */
package zcp.hh.com.androidzcp.entity.huixue;

import java.util.List;

public class HuiXueSchoolListResponse extends HuiXueBaseResponse {

    public List<HuiXueSchool> ServerData;
}
