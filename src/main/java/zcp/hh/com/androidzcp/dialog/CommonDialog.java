/*
 * A reusable confirm dialog whose title, tip and button labels are set through chained setters
 * before it is shown. Dialog.show() runs onCreate on the first display, which inflates the layout,
 * binds the views and applies whatever text and button settings are stored at that moment.
 * show(callback) then reapplies title and tip and keeps the callback. Every click on the close
 * area or either button dismisses the dialog, and the two buttons also report to the callback.
 */
package zcp.hh.com.androidzcp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import zcp.hh.com.androidzcp.R;

/**
 * 删除确认
 */

public class CommonDialog extends FullScreenDialog {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.button_cancel)
    Button buttonCancel;
    @BindView(R.id.button_confirm)
    Button buttonConfirm;
    ConfirmCallBack confirmCallBack;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.rl_close)
    RelativeLayout rlClose;
    /**
     * Stored values stay null until a setter runs, and null leaves the layout's own text in place.
     */
    protected String title;
    protected String tip;
    protected String mConfirmText;
    protected String mCancelText;
    /**
     * Read only in onCreate, so hideButtons() must come before the first show to have any effect.
     */
    boolean flagHide=false;
    public CommonDialog(@NonNull Context context) {
        super(context);
    }

    public CommonDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }


    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setTip(String tip) {
        this.tip = tip;
        return this;
    }

    public CommonDialog setConfirmText(String confirmText) {
        this.mConfirmText = confirmText;
        return this;
    }

    public CommonDialog setCancelText(String cancelText) {
        this.mCancelText = cancelText;
        return this;
    }

    /**
     * super.show() comes first because the bound TextViews are only set once onCreate has run;
     * re-applying title and tip here lets setter calls made after the first display show up on a
     * later show.
     */
    public void show(ConfirmCallBack confirmDeleteCallBack) {
        super.show();
        if(title!=null){tvTitle.setText(title);}
        if (tip != null) {
            tvTip.setText(tip);
        }
        this.confirmCallBack = confirmDeleteCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_delete);
        ButterKnife.bind(this);
        // Confirm and cancel labels are applied only here, so changing them after the first
        // display is not reflected.
        if(title!=null){tvTitle.setText(title);}
        if (tip != null) {
            tvTip.setText(tip);
        }
        if (mConfirmText != null) {
            buttonConfirm.setText(mConfirmText);
        }

        if (mCancelText != null) {
            buttonCancel.setText(mCancelText);
        }
        if(flagHide){
            buttonCancel.setVisibility(View.GONE);
            buttonConfirm.setVisibility(View.GONE);
        }
    }

    public CommonDialog setDialogCancelable(boolean flag) {
        setCancelable(flag);
        return this;
    }

    public CommonDialog hideButtons(){
        flagHide=true;
        return this;
    }


    /**
     * The close area falls through the switch without touching the callback, so it behaves like a
     * plain dismiss.
     */
    @OnClick({R.id.rl_close, R.id.button_cancel,  R.id.button_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button_cancel:
                if (confirmCallBack != null) {
                    confirmCallBack.onCancel();
                }
                break;
            case R.id.button_confirm:
                if (confirmCallBack != null) {
                    confirmCallBack.onConfirm();
                }
                break;
        }
        dismiss();
    }

    /**
     * Receives onConfirm or onCancel before dismiss() runs, and at most one of them per click.
     */
    public interface ConfirmCallBack {
        void onConfirm();

        void onCancel();
    }
}
