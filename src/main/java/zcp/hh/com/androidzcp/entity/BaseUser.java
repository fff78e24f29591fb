package zcp.hh.com.androidzcp.entity;

import zcp.hh.com.androidzcp.entity.huixue.HuiXueStudent;

/**
 * A student row of the common "serverData" envelope (BaseResponse, BaseListResponse). It has the
 * fields of HuiXueStudent, so it is an IUser and becomes a Student through Student(IUser).
 */
public class BaseUser extends HuiXueStudent {
}
