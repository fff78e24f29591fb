/*
 * Mutable holder for one message string.
 */
package zcp.hh.com.androidzcp.entity;

public class BaseMsg {
    String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
