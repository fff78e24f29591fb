/*
 * Stand-in for the vendor's common.lib.utils loading dialog (not served): a plain dialog that
 * shows one line of text and can change it.
 */
package common.lib.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class RefreshUtils extends Dialog {
    private final TextView message;

    private RefreshUtils(Context context) {
        super(context);
        setCancelable(false);
        message = new TextView(context);
        message.setPadding(48, 48, 48, 48);
        message.setText("loading...");
        setContentView(message);
    }

    public static RefreshUtils createDialog(Context context) {
        return new RefreshUtils(context);
    }

    public void refresh(String msg) {
        message.setText(msg);
    }
}
