/*
 * Adds no fields of its own; both constructors defer to BaseFloatScoreUser, and the second passes
 * a Student to it.
 */
package zcp.hh.com.androidzcp.entity.hubei;

import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.entity.rzh.BaseFloatScoreUser;

public class HuBeiSendUser extends BaseFloatScoreUser {
    public HuBeiSendUser() {
    }

    public HuBeiSendUser(Student student) {
        super(student);
    }
}
