/*
 * Demo-channel response type that inherits every field and behaviour from the base response
 * without change.
 */
package zcp.hh.com.androidzcp.entity.jiankangkuaichedemo;

import zcp.hh.com.androidzcp.entity.jiankangkuaiche.JianKangKuaiCheResponse;

public class JianKangKuaiCheDemoResponse extends JianKangKuaiCheResponse{
}
