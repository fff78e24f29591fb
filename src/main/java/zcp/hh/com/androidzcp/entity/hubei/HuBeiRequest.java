/*
 * Extends BaseRequest with a numeric exam event, a school code and a student id.
 */
package zcp.hh.com.androidzcp.entity.hubei;

import zcp.hh.com.androidzcp.entity.BaseRequest;

public class HuBeiRequest extends BaseRequest {
    /**
     * schoolCode : 0
     * studentId : E0012
     * examEvent :
     */
    public int examEvent;
    public String schoolCode;
    public String studentId;
}
