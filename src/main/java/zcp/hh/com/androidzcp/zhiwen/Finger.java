package zcp.hh.com.androidzcp.zhiwen;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Links a finger id enrolled in the fingerprint module to a student number.
 */
@Table(name = "Finger")
public class Finger {
    /**
     * autoGen is false: f_id is the finger id from the module and must be set before saving.
     */
    @Column(name = "f_id", isId = true, autoGen = false)
    int f_id;
    @Column(name = "stuNum")
    String stuNum;

    public Finger() {
    }

    public Finger(int f_id, String stuNum) {
        this.f_id = f_id;
        this.stuNum = stuNum;
    }

    public String getStuNum() {
        return stuNum;
    }
}
