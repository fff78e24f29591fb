/*
 * Demo-channel user type that inherits every field and behaviour from the base user without
 * change.
 */
package zcp.hh.com.androidzcp.entity.jiankangkuaichedemo;

import zcp.hh.com.androidzcp.entity.jiankangkuaiche.JianKangKuaiCheUser;

public class JianKangKuaiCheDemoUser extends JianKangKuaiCheUser{
}
