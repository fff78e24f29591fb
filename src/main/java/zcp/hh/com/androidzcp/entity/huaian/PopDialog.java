package zcp.hh.com.androidzcp.entity.huaian;

import android.content.Context;

import zcp.hh.com.androidzcp.dialog.PopSchoolDialog;

/**
 * The string popup whose callback gets text and position; same widget as PopSchoolDialog, whose
 * StringCallBack it inherits.
 */
public class PopDialog extends PopSchoolDialog {
    /**
     * Adds nothing to PopSchoolDialog; only the type name differs for callers.
     */
    public PopDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
