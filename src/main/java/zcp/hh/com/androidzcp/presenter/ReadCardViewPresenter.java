/*
 * Binds the card-reading settings controls with ButterKnife and keeps them in step with Machine.
 * The constructor copies the current write-score flag, USB ID flag and read type into the
 * controls, then attaches listeners. From then on, every user change is written back to Machine,
 * where ICCardReaderPresenter reads it.
 */
package zcp.hh.com.androidzcp.presenter;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import zcp.hh.com.androidzcp.Constant;
import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.R;

public class ReadCardViewPresenter implements RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
    @BindView(R.id.rb_read_iccard_content)
    RadioButton rbReadIccardContent;
    @BindView(R.id.rb_read_iccard_num)
    RadioButton rbReadIccardNum;
    @BindView(R.id.rb_read_idcard_inside)
    RadioButton rbReadIdcardInside;
    @BindView(R.id.rg_read_card_type)
    RadioGroup rgReadCardType;
    @BindView(R.id.rb_read_idcard_usb)
    CheckBox rbReadIdcardUsb;

    @BindView(R.id.cb_write_score_to_card)
    CheckBox cbWriteScoreToCard;

    public ReadCardViewPresenter(View view) {
        ButterKnife.bind(this, view);
        cbWriteScoreToCard.setChecked(Machine.getInstance().isWriteScoreToCard);
        rbReadIdcardUsb.setChecked(Machine.getInstance().useUsbReadId);
        // An unrecognised stored type shows the number option as checked. Machine keeps the stored
        // value until the user picks a type.
        switch (Machine.getInstance().getReadCardType()) {
            case Constant.ReadCardType.READ_ICCARD_CONTENT:
                rbReadIccardContent.setChecked(true);
                break;
            case Constant.ReadCardType.READ_ICCARD_NUM:
                rbReadIccardNum.setChecked(true);
                break;
            case Constant.ReadCardType.READ_IDCARD_INSIDE:
                rbReadIdcardInside.setChecked(true);
                break;
            default:

                rbReadIccardNum.setChecked(true);
                rbReadIccardContent.setChecked(false);
                rbReadIdcardInside.setChecked(false);
                break;
        }

        // Listeners are attached only after the initial states are set, so setting those states
        // does not write the same values back to Machine.
        rgReadCardType.setOnCheckedChangeListener(this);
        cbWriteScoreToCard.setOnCheckedChangeListener(this);
        rbReadIdcardUsb.setOnCheckedChangeListener(this);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the read-type group is handled; the three radio ids map one-to-one onto
        // Constant.ReadCardType values.
        switch (group.getId()) {
            case R.id.rg_read_card_type:
                switch (checkedId) {
                    case R.id.rb_read_iccard_content:
                        Log.i("xxx", "-----READ_ICCARD_CONTENT");
                        Machine.getInstance().setReadCardType(Constant.ReadCardType.READ_ICCARD_CONTENT);
                        break;
                    case R.id.rb_read_iccard_num:
                        Log.i("xxx", "-----READ_ICCARD_NUM");
                        Machine.getInstance().setReadCardType(Constant.ReadCardType.READ_ICCARD_NUM);

                        break;
                    case R.id.rb_read_idcard_inside:
                        Log.i("xxx", "-----READ_IDCARD_INSIDE");
                        Machine.getInstance().setReadCardType(Constant.ReadCardType.READ_IDCARD_INSIDE);
                        break;
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            // Turning write-score on checks the content-reading radio and unchecks the number
            // radio; turning it off does the reverse.
            case R.id.cb_write_score_to_card:
                Machine.getInstance().setWriteScoreToCard(isChecked);
                rbReadIccardContent.setChecked(isChecked);
                rbReadIccardNum.setChecked(!isChecked);
                break;
            // When this flag is set, startReadCard in ICCardReaderPresenter skips starting the
            // inside serial ID reader.
            case R.id.rb_read_idcard_usb:
                Machine.getInstance().setUseUsbReadId(isChecked);
                break;
        }
    }
}
