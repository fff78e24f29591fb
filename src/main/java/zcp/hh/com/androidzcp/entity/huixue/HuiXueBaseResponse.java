/*
 * Holds the status code and message shared by the school and student replies that extend it.
 */
package zcp.hh.com.androidzcp.entity.huixue;

public class HuiXueBaseResponse {
    /**
     * ServerNo : 10000
     * ServerMsg : ok
     */

    public int ServerNo;
    public String ServerMsg;
}
