package zcp.hh.com.androidzcp.entity.NJBY;

import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.entity.wuhan.WHUser;

/**
 * A student of the 米修体育 platform: the 武汉 fields plus card, ID card and photo.
 */
public class NJBYUser extends WHUser {
    public String cardNo;
    public String idno;
    public String picPath;

    public NJBYUser() {
    }

    /**
     * Only the 武汉 fields are filled from the student; cardNo, idno and picPath stay null.
     */
    public NJBYUser(Student student) {
        super(student);
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getIdno() {
        return idno;
    }
}
