/*
 * Adds nothing to HuaiAnUploadResponse; every field and mapping is inherited.
 */
package zcp.hh.com.androidzcp.entity.jiankangkuaiche;

public class JianKangKuaiCheUploadResponse extends HuaiAnUploadResponse {
}
