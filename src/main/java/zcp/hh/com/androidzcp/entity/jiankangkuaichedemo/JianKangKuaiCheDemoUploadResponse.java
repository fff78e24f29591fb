/*
 * Demo-channel upload response that inherits every field and behaviour from the base upload
 * response without change.
 */
package zcp.hh.com.androidzcp.entity.jiankangkuaichedemo;

import zcp.hh.com.androidzcp.entity.jiankangkuaiche.JianKangKuaiCheUploadResponse;

public class JianKangKuaiCheDemoUploadResponse extends JianKangKuaiCheUploadResponse{
}
