/*
 * Keeps the full item list and the list currently shown; getCount and getItem read the shown one,
 * which the filter replaces. Matching ignores case, a null constraint becomes "" and matches every
 * item, and null items are never shown.
 */
package zcp.hh.com.androidzcp.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ArrayAdapter whose filter keeps the items that contain the typed text anywhere, not only at
 * the start, so a student number can be found from any of its digits.
 */
public class MyArrayAdapter<T> extends ArrayAdapter<T> {
    private final List<T> all;
    private List<T> shown;
    private Filter filter;

    public MyArrayAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
        // Arrays.asList wraps the given array as a fixed-size list rather than copying it.
        all = Arrays.asList(objects);
        shown = all;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public T getItem(int position) {
        return shown.get(position);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<T> list = new ArrayList<>();
                    String text = constraint == null ? "" : constraint.toString().toLowerCase();
                    for (T item : all) {
                        if (item != null && item.toString().toLowerCase().contains(text)) {
                            list.add(item);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = list;
                    results.count = list.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    shown = (List<T>) results.values;
                    // With no matches the list is invalidated instead of changed, e.g. typing
                    // "999" when no item contains it.
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
        return filter;
    }
}
