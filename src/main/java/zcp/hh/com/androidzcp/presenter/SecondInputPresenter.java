/*
 * Reuses MainInputPresenter on the given root view and overrides its getStudents() hook. The hook
 * returns the next-test students held in a static list on Machine.
 */
package zcp.hh.com.androidzcp.presenter;

import android.view.View;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.entity.Student;

public class SecondInputPresenter extends MainInputPresenter {
    public SecondInputPresenter(View rootView
    ) {
        super(rootView);
    }

    @Override
    protected ArrayList<Student> getStudents() {
        XLog.i("-------get sNextTestStudents");
        return Machine.sNextTestStudents;
    }
}
