/*
 * Shows strings through PopHolder rows; show stores the callback before opening the list, and
 * onPick hands it the tapped text only.
 */
package zcp.hh.com.androidzcp.dialog;

import android.content.Context;

import java.util.List;

import zcp.hh.com.androidzcp.holder.PopHolder;

/**
 * Popup list of strings; the callback gets the picked text.
 */
public class PopDialog extends ListPopDialog<String> {
    private StringCallBack callBack;

    public PopDialog(Context context, int themeResId) {
        super(context, themeResId, PopHolder.class);
    }

    public void show(List<String> items, StringCallBack callBack) {
        this.callBack = callBack;
        showItems(items);
    }

    @Override
    protected void onPick(String item, int position) {
        // Set by show, so this dialog must be opened through show(items, callBack).
        callBack.callback(item);
    }

    public interface StringCallBack {
        void callback(String name);
    }
}
