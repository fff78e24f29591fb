/*
 * Adds nothing to HuaiAnCallBack; only the type name differs.
 */
package zcp.hh.com.androidzcp.entity.jiankangkuaiche;

public class JianKangKuaiCheCallBack extends HuaiAnCallBack {
}
