package zcp.hh.com.androidzcp.dialog;

import android.content.Context;

import java.util.List;

import zcp.hh.com.androidzcp.holder.SchoolPopHolder;

/**
 * Popup list of the schools a platform returned, for syncing the students of one school.
 */
public class SyncBySchoolDialog extends ListPopDialog<SyncBySchoolDialog.ISchool> {
    private ISelectSchoolCallBack callBack;

    public SyncBySchoolDialog(Context context, int themeResId) {
        super(context, themeResId, SchoolPopHolder.class);
    }

    /**
     * The callback is kept until a row is picked, and a later show replaces it, so only the latest
     * caller hears the pick.
     */
    public void show(List<ISchool> schools, ISelectSchoolCallBack callBack) {
        this.callBack = callBack;
        showItems(schools);
    }

    @Override
    protected void onPick(ISchool item, int position) {
        // Rows must be shown through show(List, callback), which sets callBack before any pick can
        // arrive.
        callBack.callback(item);
    }

    /**
     * A school row of a platform's school list.
     */
    public interface ISchool {
        String getSchoolName();
    }

    public interface ISelectSchoolCallBack {
        void callback(ISchool school);
    }
}
