package zcp.hh.com.androidzcp.entity.lewang;

import zcp.hh.com.androidzcp.entity.wuxi.WuXiUser;

/**
 * A 乐望 student: the same record, conversion and upload form as the 无锡 one.
 */
public class LeWangUser extends WuXiUser {
}
