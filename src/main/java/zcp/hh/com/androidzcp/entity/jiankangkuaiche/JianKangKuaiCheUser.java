/*
 * Upload record that first applies the HuaiAn mapping and then replaces UserKey. The new UserKey
 * is the student's exam date or, failing that, the date part of its time plus a dash and the
 * school number. makeUploadUser returns null instead of this object when the score is "00.00".
 */
package zcp.hh.com.androidzcp.entity.jiankangkuaiche;

import android.text.TextUtils;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.entity.IUploadUser;
import zcp.hh.com.androidzcp.entity.Student;

public class JianKangKuaiCheUser extends HuaiAnUser {
    @Override
    public IUploadUser makeUploadUser(Student student) {
        super.makeUploadUser(student);
        if (!TextUtils.isEmpty(student.examDate)) {
            UserKey = student.examDate;
        } else if (!TextUtils.isEmpty(student.time)) {
            UserKey = String.format("%s-%s", student.time.split(" ")[0], Machine.getInstance().schoolNum);
        }

        if (getScore().equals("00.00")) {
            return null;
        }
        return this;
    }
}
