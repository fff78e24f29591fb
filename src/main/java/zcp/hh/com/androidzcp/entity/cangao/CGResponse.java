/*
 * Holds a 上海璨高 reply: code and msg report the outcome, and data carries a CGUser record.
 */
package zcp.hh.com.androidzcp.entity.cangao;

/**
 * Reply of 上海璨高; code 0 means success.
 */
public class CGResponse {
    int code;
    String msg;
    CGUser data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public CGUser getData() {
        return data;
    }
}
