/*
 * Adds nothing to BaseFloatScoreUser; the second constructor passes its Student to the parent
 * constructor.
 */
package zcp.hh.com.androidzcp.entity.huixue;

import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.entity.rzh.BaseFloatScoreUser;

public class HuiXueSendUser extends BaseFloatScoreUser {
    public HuiXueSendUser() {
    }

    public HuiXueSendUser(Student student) {
        super(student);
    }
}
