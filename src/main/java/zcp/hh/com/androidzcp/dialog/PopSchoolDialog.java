package zcp.hh.com.androidzcp.dialog;

import android.content.Context;

import java.util.List;

import zcp.hh.com.androidzcp.holder.PopHolder;

/**
 * Popup list of strings whose callback also gets the picked position, so callers can look up a
 * parallel list (e.g. school ids).
 */
public class PopSchoolDialog extends ListPopDialog<String> {
    private StringCallBack callBack;

    public PopSchoolDialog(Context context, int themeResId) {
        super(context, themeResId, PopHolder.class);
    }

    public void show(List<String> items, StringCallBack callBack) {
        // The callback must not be null.
        this.callBack = callBack;
        showItems(items);
    }

    @Override
    protected void onPick(String item, int position) {
        // position indexes the items list as passed to show, so parallel lists must share its
        // order.
        callBack.callback(item, position);
    }

    public interface StringCallBack {
        void callback(String s, int position);
    }
}
