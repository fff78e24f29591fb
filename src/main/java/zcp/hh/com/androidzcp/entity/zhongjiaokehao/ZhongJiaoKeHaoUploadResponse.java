/*
 * Reply to a score upload. It succeeds when errcode is "000000", and errmsg is the error text;
 * total is parsed but not read here.
 */
package zcp.hh.com.androidzcp.entity.zhongjiaokehao;

import zcp.hh.com.androidzcp.entity.IUploadResponse;

public class ZhongJiaoKeHaoUploadResponse implements IUploadResponse {
    String errcode;
    String errmsg;
    int total;//提交数据条数

    @Override
    public boolean isSuccess() {
        return errcode.equals("000000");
    }

    @Override
    public String getErr() {
        return errmsg;
    }
}
