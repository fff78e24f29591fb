package zcp.hh.com.androidzcp.presenter;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Fills spinners with plain text items.
 */
public final class SpinnerPresenterUtils {
    private SpinnerPresenterUtils() {
    }

    /**
     * Shows items in the spinner and selects selected when it is one of them; otherwise the
     * first item stays selected.
     */
    public static void setSpinner(Context context, AppCompatSpinner spinner, List<String> items, String selected) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // A null selected skips indexOf. A value not in items gives -1, so the first item stays
        // selected, and an empty list selects nothing.
        int index = selected == null ? -1 : items.indexOf(selected);
        if (index >= 0) {
            spinner.setSelection(index);
        }
    }
}
