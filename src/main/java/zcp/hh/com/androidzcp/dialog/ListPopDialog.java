package zcp.hh.com.androidzcp.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import uk.co.ribot.easyadapter.EasyAdapter;
import uk.co.ribot.easyadapter.ItemViewHolder;

import zcp.hh.com.androidzcp.R;

/**
 * Popup list shared by the pick-one dialogs: rows are drawn by an EasyAdapter holder, and a tap
 * hands the item and its position to onPick, then closes the popup.
 */
public abstract class ListPopDialog<T> extends FullScreenDialog {
    private final Class<? extends ItemViewHolder<T>> holderClass;
    private final ListView listview;

    protected ListPopDialog(Context context, int themeResId, Class<? extends ItemViewHolder<T>> holderClass) {
        super(context, themeResId);
        this.holderClass = holderClass;
        // Set in the constructor, so listview exists before showItems is called.
        setContentView(R.layout.dialog_pop);
        listview = (ListView) findViewById(R.id.listview);
    }

    protected void showItems(final List<T> items) {
        // A new adapter per call. The click listener indexes the same items list, so positions
        // match.
        listview.setAdapter(new EasyAdapter<>(getContext(), holderClass, items));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // onPick runs before dismiss, while the dialog is still showing.
                onPick(items.get(position), position);
                dismiss();
            }
        });
        show();
    }

    protected abstract void onPick(T item, int position);
}
