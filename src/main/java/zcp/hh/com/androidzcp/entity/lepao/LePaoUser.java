/*
 * Alias type that inherits every field and behaviour of HuaiAnUser without change.
 */
package zcp.hh.com.androidzcp.entity.lepao;

import zcp.hh.com.androidzcp.entity.jiankangkuaiche.HuaiAnUser;

public class LePaoUser extends HuaiAnUser {
}
