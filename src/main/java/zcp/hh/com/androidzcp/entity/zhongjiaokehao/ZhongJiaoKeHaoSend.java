/*
 * Upload body whose data list holds the per-student entries to send.
 */
package zcp.hh.com.androidzcp.entity.zhongjiaokehao;

import java.util.List;

import zcp.hh.com.androidzcp.entity.IUploadUser;

public class ZhongJiaoKeHaoSend {
    public List<IUploadUser> data;//学生成绩集合
}
