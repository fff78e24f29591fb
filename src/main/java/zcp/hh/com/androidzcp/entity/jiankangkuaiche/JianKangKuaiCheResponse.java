/*
 * Adds nothing to HuaiAnResponse; the reply fields and the error mapping are inherited unchanged.
 */
package zcp.hh.com.androidzcp.entity.jiankangkuaiche;

public class JianKangKuaiCheResponse extends HuaiAnResponse {
}
