/*
 * Builds a tip dialog with a title, a message and up to two buttons. The setters only store text
 * and listeners. show lets the dialog create and bind its views, then init copies the stored
 * values into them and attaches the click handlers. Every dismiss also hides the navigation bar of
 * the current activity.
 */
package zcp.hh.com.androidzcp.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import zcp.hh.com.androidzcp.MyApplication;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.util.ScreenUtils;

public class TipDialog extends FullScreenDialog implements DialogInterface {

    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_message)
    TextView mTvMessage;
    @BindView(R.id.btn_cancel)
    Button mBtnCancel;
    @BindView(R.id.btn_sure)
    Button mBtnSure;

    String title;
    String msg;
    String cancel;
    String sure;
    DialogInterface.OnClickListener positive;
    DialogInterface.OnClickListener Negative;

    /**
     * Private, so instances come from the static Builder method. The setters return the dialog so
     * calls can be chained.
     */
    private TipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static TipDialog Builder(Context context, int themeResId) {
        return new TipDialog(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tip);
        ButterKnife.bind(this);
    }

    public TipDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public TipDialog setMessage(String msg) {
        this.msg = msg;
        return this;
    }


    public TipDialog setPositiveButton(String pos, DialogInterface.OnClickListener listener) {
        sure = pos;
        positive = listener;
        return this;
    }


    public TipDialog setNegativeButton(String neg, DialogInterface.OnClickListener listener) {
        cancel = neg;
        Negative = listener;
        return this;
    }

    @Override
    public void show() {
        super.show();
        // Must follow super.show because the views are bound in onCreate, which runs when the
        // dialog is first shown; before that the bound fields are still null.
        init();
    }

    private void init() {
        mTvTitle.setText(title);
        mTvMessage.setText(msg);
        mBtnCancel.setText(cancel);
        mBtnSure.setText(sure);
        mBtnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets this dialog and 0 as the which value. The dialog then closes
                // whether or not a listener was set.
                if (positive != null) {
                    positive.onClick(TipDialog.this, 0);
                }
                dismiss();
            }
        });
        // Without a negative listener the cancel button is hidden, even if a label was given.
        if (Negative == null) {
            mBtnCancel.setVisibility(View.GONE);
        } else {
            mBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Negative != null) {
                        Negative.onClick(TipDialog.this, 0);
                    }
                    dismiss();
                }
            });
        }
    }


    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after every close, whether by either button or by any other call to dismiss.
        ScreenUtils.hideNavigationBar(MyApplication.getCurrActivity());
    }
}
