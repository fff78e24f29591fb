/*
 * Event message carrying a type code, an integer value, text, an extra argument, a set of failed
 * items and a result code. Each constructor fills a different subset of these, and any field not
 * given stays 0 or null.
 */
package zcp.hh.com.androidzcp.entity;

import java.util.Set;

public class RxMsg {
    public static final int TYPE_SEND_VALUE =1;
    public static final int TYPE_SEND_LOADING =2;
    public static final int TYPE_SEND_MSG =3;
    public static final int TYPE_ON_FINISH_MSG = 4;
    public static final int TYPE_ON_FINISH_SUCCESS_AND_FAILURE = 5;

    public int type;
    public int value;
    public String msg;
    public int args;
    public Set<String> failedSet;
    public static final int CODE_OK = 200;
    public static final int CODE_ERROR = -1;
    public int code;
    public static final int CODE_FINISH = 10000;
    /**
     * CODE_PROGRESS is 10001, one above CODE_FINISH.
     */
    public static final int CODE_PROGRESS = CODE_FINISH+1;


    public RxMsg(int type,int value) {
        this.type = type;
        this.value = value;
    }

    public RxMsg(int type,String msg) {
        this.type = type;
        this.msg = msg;
    }

    /**
     * Leaves type at 0, which matches none of the TYPE_ constants.
     */
    public RxMsg(String msg,int code) {
        this.msg = msg;
        this.code = code;
    }

    public RxMsg(int type,String msg,int value) {
        this.type = type;
        this.msg = msg;
        this.value = value;
    }
}
