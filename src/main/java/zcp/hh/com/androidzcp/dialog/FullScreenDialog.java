/*
 * Dialog that stretches to the full screen width and hides the navigation bar; the one-argument
 * constructor applies the app's dialog style.
 */
package zcp.hh.com.androidzcp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import zcp.hh.com.androidzcp.R;

/**
 * A dialog without title whose window hides the navigation bar, as the screens behind it do.
 */
public class FullScreenDialog extends android.app.Dialog {
    public FullScreenDialog(Context context) {
        super(context, R.style.dialog);
    }

    public FullScreenDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // getWindow may be null, so the layout and flags are only applied when a window exists.
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // IMMERSIVE_STICKY lets a swipe show the bar briefly, after which it hides again
            // without the app doing anything.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
