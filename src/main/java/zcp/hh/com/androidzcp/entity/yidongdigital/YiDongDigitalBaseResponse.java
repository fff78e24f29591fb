/*
 * Shared reply fields: success means errorNo equals "0", so a null or any other code is a failure,
 * and getErr returns errorMsg.
 */
package zcp.hh.com.androidzcp.entity.yidongdigital;

public abstract class YiDongDigitalBaseResponse {
    public String errorNo;
    public String errorMsg;

    public boolean isSuccess() {
        return errorNo == null ? false : errorNo.equals("0");
    }

    public String getErr() {
        return errorMsg;
    }
}
