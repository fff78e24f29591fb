/*
 * Binds SelectDialog's views and click handling. The constructor looks up each required view under
 * the source view and assigns it to the dialog's fields. It also wires the sure and close buttons
 * to SelectDialog.onClick through a debouncing listener. unbind undoes all of this once, clearing
 * the fields and both listeners.
 */
package zcp.hh.com.androidzcp.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import zcp.hh.com.androidzcp.R;

public class SelectDialog_ViewBinding implements Unbinder {
  /**
   * Null after unbind, so a second unbind sees null and throws.
   */
  private SelectDialog target;

  /**
   * The two clickable views are kept so unbind can remove their listeners.
   */
  private View view2131230797;

  private View view2131230763;

  @UiThread
  public SelectDialog_ViewBinding(SelectDialog target) {
    // Searches from the dialog window's decor view, so the dialog's content must already be set
    // before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectDialog_ViewBinding(final SelectDialog target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has another type. The quoted
    // text names the field in that error.
    target.tbSingle = Utils.findRequiredViewAsType(source, R.id.tb_single, "field 'tbSingle'", ToggleButton.class);
    target.tvNum = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tvNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_sure, "field 'btnSure' and method 'onClick'");
    target.btnSure = Utils.castView(view, R.id.btn_sure, "field 'btnSure'", Button.class);
    view2131230797 = view;
    // The debouncing listener drops clicks that arrive right after one was handled, so a quick
    // double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.btn_fresh = Utils.findRequiredViewAsType(source, R.id.btn_fresh, "field 'btn_fresh'", Button.class);
    view = Utils.findRequiredView(source, R.id.btn_close, "field 'btnClose' and method 'onClick'");
    target.btnClose = Utils.castView(view, R.id.btn_close, "field 'btnClose'", Button.class);
    view2131230763 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.lv_grade = Utils.findRequiredViewAsType(source, R.id.lv_grade, "field 'lv_grade'", ListView.class);
    target.lvName = Utils.findRequiredViewAsType(source, R.id.lv_name, "field 'lvName'", ListView.class);
    target.cb_all = Utils.findRequiredViewAsType(source, R.id.cb_all, "field 'cb_all'", CheckBox.class);
    target.lvSchool = Utils.findRequiredViewAsType(source, R.id.lv_school, "field 'lvSchool'", ListView.class);
    target.lvClazz = Utils.findRequiredViewAsType(source, R.id.lv_clazz, "field 'lvClazz'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a repeat call fails at the null check.
    this.target = null;

    target.tbSingle = null;
    target.tvNum = null;
    target.btnSure = null;
    target.btn_fresh = null;
    target.btnClose = null;
    target.lv_grade = null;
    target.lvName = null;
    target.cb_all = null;
    target.lvSchool = null;
    target.lvClazz = null;

    view2131230797.setOnClickListener(null);
    view2131230797 = null;
    view2131230763.setOnClickListener(null);
    view2131230763 = null;
  }
}
