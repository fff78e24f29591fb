/*
 * Looks up six views inside a source view and stores them on the fields of a
 * ReadCardViewPresenter, then nulls those fields again in unbind(). The constructor and unbind()
 * form a pair: the binding holds its target until unbind() runs once.
 */
package zcp.hh.com.androidzcp.presenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import zcp.hh.com.androidzcp.R;

public class ReadCardViewPresenter_ViewBinding implements Unbinder {
  private ReadCardViewPresenter target;

  @UiThread
  public ReadCardViewPresenter_ViewBinding(ReadCardViewPresenter target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given class. The quoted
    // text names the field in that error.
    target.rbReadIccardNum = Utils.findRequiredViewAsType(source, R.id.rb_read_iccard_num, "field 'rbReadIccardNum'", RadioButton.class);
    target.rbReadIccardContent = Utils.findRequiredViewAsType(source, R.id.rb_read_iccard_content, "field 'rbReadIccardContent'", RadioButton.class);
    target.rbReadIdcardInside = Utils.findRequiredViewAsType(source, R.id.rb_read_idcard_inside, "field 'rbReadIdcardInside'", RadioButton.class);
    // This field is looked up as a CheckBox, unlike the three radio buttons before it.
    target.rbReadIdcardUsb = Utils.findRequiredViewAsType(source, R.id.rb_read_idcard_usb, "field 'rbReadIdcardUsb'", CheckBox.class);
    target.rgReadCardType = Utils.findRequiredViewAsType(source, R.id.rg_read_card_type, "field 'rgReadCardType'", RadioGroup.class);
    target.cbWriteScoreToCard = Utils.findRequiredViewAsType(source, R.id.cb_write_score_to_card, "field 'cbWriteScoreToCard'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReadCardViewPresenter target = this.target;
    // A second unbind() call fails here because the first call nulls target on the next line.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rbReadIccardNum = null;
    target.rbReadIccardContent = null;
    target.rbReadIdcardInside = null;
    target.rbReadIdcardUsb = null;
    target.rgReadCardType = null;
    target.cbWriteScoreToCard = null;
  }
}
