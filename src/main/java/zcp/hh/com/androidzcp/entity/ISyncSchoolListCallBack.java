/*
 * Callback that reports a failed school-list sync as text, or reports a selected school.
 */
package zcp.hh.com.androidzcp.entity;

import zcp.hh.com.androidzcp.dialog.SyncBySchoolDialog;

public interface ISyncSchoolListCallBack {
    void syncSchoolListOnError(String s);

    void onSelectSchool(SyncBySchoolDialog.ISchool school);
}
