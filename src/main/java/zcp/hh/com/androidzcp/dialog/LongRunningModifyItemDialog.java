/*
 * Edits the number and card of one ZijianItem in a dialog and passes the edited strings to a
 * ModifyCallBack. The constructors keep the item and its starting values, and onCreate fills the
 * two fields from the item. A confirm click checks the input, then calls back and closes. The
 * dialog closes without a callback on cancel, on the close area, and when nothing was changed.
 */
package zcp.hh.com.androidzcp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;

import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.entity.ZijianItem;
import zcp.hh.com.androidzcp.util.MyRegexUtils;

public class LongRunningModifyItemDialog extends FullScreenDialog {
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_close)
    RelativeLayout rlClose;
    @BindView(R.id.et_vest_num)
    EditText etVestNum;
    @BindView(R.id.et_card_num)
    TextView etCardNum;
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    /**
     * Starting values taken at construction. Confirm compares the trimmed input to them as
     * strings, so editing "7" to "07" counts as a change.
     */
    final String originalNum;
    final String originalCard;
    /**
     * Set by the confirm check when the number parses, including a zero that is then refused.
     */
    int newNum;

    public interface ModifyCallBack {
        void onModifySuccess(ZijianItem item, String vestNum, String cardID);
    }

    ModifyCallBack mModifyCallBack;

    ZijianItem mItem;

    public LongRunningModifyItemDialog(@NonNull Context context, ZijianItem item, ModifyCallBack modifyCallBack) {
        super(context);
        mItem = item;
        originalNum = item.bianhao;
        originalCard = item.card;
        mModifyCallBack = modifyCallBack;
    }

    public LongRunningModifyItemDialog(@NonNull Context context, int themeResId, ZijianItem item, ModifyCallBack modifyCallBack) {
        super(context, themeResId);
        mItem = item;
        originalNum = item.bianhao;
        originalCard = item.card;
        mModifyCallBack = modifyCallBack;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside does not close the dialog, so only the buttons and the close area can
        // end it.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_modify_long_running_item);
        ButterKnife.bind(this);

        etCardNum.setText(mItem.card);
        etVestNum.setText(mItem.bianhao);
    }

    @OnClick({R.id.btn_cancel, R.id.btn_confirm, R.id.rl_close})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
            case R.id.rl_close:
                dismiss();
                break;
            case R.id.btn_confirm:
                // Checks run in this order: both fields non-empty, number all digits, values
                // unchanged, then numeric range and zero. The first failure shows a toast and
                // leaves the dialog open.
                String numStr = etVestNum.getText().toString().trim();
                String card = etCardNum.getText().toString().trim();
                if (TextUtils.isEmpty(numStr) || TextUtils.isEmpty(card)) {
                    ToastUtils.showShort(R.string.msg_data_is_empty);
                    return;
                }
                if (!MyRegexUtils.checkIsDigit(numStr)) {
                    ToastUtils.showShort(R.string.msg_parameters_only_digit);
                    return;
                }
                if (numStr.equals(originalNum) && originalCard.equals(card)) {
                    dismiss();
                    return;
                }
                // All-digit input that overflows int, such as "3000000000", throws
                // NumberFormatException and gets the out-of-range toast. "0" or "000" parses to
                // zero and is refused.
                try {
                    newNum = Integer.parseInt(numStr);
                    if (newNum == 0) {
                        ToastUtils.showShort(R.string.msg_vest_cannot_zero);
                        return;
                    }
                } catch (NumberFormatException e) {
                    ToastUtils.showShort(R.string.msg_value_out_of_range);
                    return;
                }

                if (mModifyCallBack != null) {
                    // The callback gets the trimmed string, not the parsed int, so leading zeros
                    // such as "007" reach it unchanged.
                    mModifyCallBack.onModifySuccess(mItem, numStr, card);
                }
                dismiss();
                break;
        }
    }
}
