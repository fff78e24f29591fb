package zcp.hh.com.androidzcp.entity.huaian;

import zcp.hh.com.androidzcp.entity.jiankangkuaiche.HuaiAnCallBack;

/**
 * Per-student upload result of the 中考 platform; same shape as HuaiAnCallBack.
 */
public class HACallBack extends HuaiAnCallBack {
}
