/*
 * Opens finger.db once, when the class is first used. No directory is set, so it lies in the
 * client's default database location; a failed open leaves db null.
 */
package zcp.hh.com.androidzcp.zhiwen;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * The fingerprint database (finger.db), apart from the student database.
 */
public final class FingerUtil {
    public static DbManager db;

    static {
        try {
            db = x.getDb(new DbManager.DaoConfig().setDbName("finger.db").setDbVersion(1));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private FingerUtil() {
    }
}
