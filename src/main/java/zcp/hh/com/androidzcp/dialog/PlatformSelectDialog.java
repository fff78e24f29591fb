/*
 * Shows platforms through PopPlatformHolder rows; show stores the callback before opening the
 * list, and onPick passes the tapped PlatformItem to that callback.
 */
package zcp.hh.com.androidzcp.dialog;

import android.content.Context;

import java.util.List;

import zcp.hh.com.androidzcp.entity.PlatformItem;
import zcp.hh.com.androidzcp.holder.PopPlatformHolder;

/**
 * Popup list of platforms, shown by name.
 */
public class PlatformSelectDialog extends ListPopDialog<PlatformItem> {
    private CallBack callBack;

    public PlatformSelectDialog(Context context, int themeResId) {
        super(context, themeResId, PopPlatformHolder.class);
    }

    public void show(List<PlatformItem> items, CallBack callBack) {
        this.callBack = callBack;
        showItems(items);
    }

    @Override
    protected void onPick(PlatformItem item, int position) {
        // callBack is set only by show, so this dialog must be opened through show(items,
        // callBack).
        callBack.onCallBack(item);
    }

    public interface CallBack {
        void onCallBack(PlatformItem item);
    }
}
