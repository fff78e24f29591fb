/*
 * Demo-channel request type that keeps the base request unchanged; the two-argument constructor
 * passes exam date and event straight to super.
 */
package zcp.hh.com.androidzcp.entity.jiankangkuaichedemo;

import zcp.hh.com.androidzcp.entity.jiankangkuaiche.JianKangKuaiCheRequest;

public class JianKangKuaiCheDemoRequest extends JianKangKuaiCheRequest {
    public JianKangKuaiCheDemoRequest(){}

    public JianKangKuaiCheDemoRequest(String examDate, String examEvent) {
        super(examDate, examEvent);
    }
}
