/*
 * Binds Welcome's result text, auto-check panel and home button from a root view, which defaults
 * to the window's decor view, and writes them into the activity's fields. It also routes clicks on
 * the home button to onViewClicked through a debouncing listener. unbind reverses this: it nulls
 * the three fields and removes the listener, and a second call throws.
 */
package zcp.hh.com.androidzcp.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import zcp.hh.com.androidzcp.R;

public class Welcome_ViewBinding implements Unbinder {
    private Welcome target;

    /**
     * Holds the home button so unbind can detach its click listener after the activity's field is
     * nulled.
     */
    private View view2131230776;

    @UiThread
    public Welcome_ViewBinding(Welcome target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public Welcome_ViewBinding(final Welcome target, View source) {
        this.target = target;

        target.tvResult = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tvResult'", TextView.class);
        target.rlAutoCheck = Utils.findRequiredViewAsType(source, R.id.rl_auto_check, "field 'rlAutoCheck'", RelativeLayout.class);
        View view;
        // Looked up once, because the same view serves both the btnGohome field and the click
        // handler.
        view = Utils.findRequiredView(source, R.id.btn_gohome, "field 'btnGohome' and method 'onViewClicked'");
        target.btnGohome = Utils.castView(view, R.id.btn_gohome, "field 'btnGohome'", Button.class);
        view2131230776 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        Welcome target = this.target;
        // target is nulled below, so a second unbind call fails here instead of acting on cleared
        // state.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvResult = null;
        target.rlAutoCheck = null;
        target.btnGohome = null;

        view2131230776.setOnClickListener(null);
        view2131230776 = null;
    }
}
