/*
 * Holds a school id and name, which HuiXueStudent inherits and reuses.
 */
package zcp.hh.com.androidzcp.entity.huixue;

public class HuiXueSchool {

    /**
     *  "id": "1",
     *  "schoolName": "yyy大学"
     */

    public String id;
    public String schoolName;
}
