/*
 * Reply envelope: a Result of "000000" means success, and Message carries the error text.
 */
package zcp.hh.com.androidzcp.entity.zhongjiaokehao;

public class ZhongJiaoKeHaoBaseResponse {
    public String Result;
    public String Message;

    public boolean isSuccess() {
        return Result.equals("000000");
    }

    public String getErr() {
        return Message;
    }
}
