package zcp.hh.com.androidzcp.util;

import android.app.Activity;
import android.view.View;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** Hides the navigation bar until the user swipes it back (immersive sticky). */
    public static void hideNavigationBar(Activity activity) {
        // Without an activity or window, nothing happens.
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        // This sets the flags rather than adding them, so any other system UI flags on the decor
        // view are cleared.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
