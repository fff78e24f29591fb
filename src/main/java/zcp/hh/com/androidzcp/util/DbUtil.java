/*
 * The app's student database through one static xUtils manager; setDb must run before save or the
 * column reads, since they all use db. Column reads return the first column of each row, with
 * repeated values dropped and the order of first appearance kept.
 */
package zcp.hh.com.androidzcp.util;

import android.database.Cursor;
import android.os.Environment;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import zcp.hh.com.androidzcp.entity.Student;

/**
 * The app's database, kept on external storage so that it outlives a reinstall.
 */
public final class DbUtil {
    /**
     * Stays null until setDb succeeds; a failed open leaves whatever value was there before.
     */
    public static DbManager db;

    private DbUtil() {
    }

    public static void setDb() {
        DbManager.DaoConfig config = new DbManager.DaoConfig()
                .setDbName("zcp.db")
                .setDbDir(new File(Environment.getExternalStorageDirectory(), "lingkangsports"))
                .setDbVersion(1)
                .setAllowTransaction(true);
        try {
            db = x.getDb(config);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Saves or replaces the students, then reports on the callback. */
    public static void save(List<Student> students, DbCallBack callBack) throws DbException {
        try {
            // Writes each student, replacing the row with the same id. On success the message
            // counts the students given, so 3 students give "保存成功:3"; a DbException goes to onErr.
            db.saveOrUpdate(students);
            callBack.onSuccess("保存成功:" + students.size());
        } catch (DbException e) {
            callBack.onErr(e);
        }
    }

    /** The first column of every row the query returns. */
    public static String[] getColumnBySql(String sql) {
        // Copying the set gives distinct values: rows "A", "B", "A" yield {"A", "B"}.
        List<String> list = new ArrayList<>(readColumn(sql));
        return list.toArray(new String[0]);
    }

    public static Set<String> getSetColumnsBySql(String sql) {
        return readColumn(sql);
    }

    private static Set<String> readColumn(String sql) {
        Set<String> set = new LinkedHashSet<>();
        try {
            Cursor cursor = db.execQuery(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    set.add(cursor.getString(0));
                }
                cursor.close();
            }
        } catch (DbException e) {
            // A failed query is only printed, so the caller gets an empty set rather than an
            // exception.
            e.printStackTrace();
        }
        return set;
    }

    public interface DbCallBack {
        void onSuccess(String msg);

        void onErr(Throwable ex);
    }
}
