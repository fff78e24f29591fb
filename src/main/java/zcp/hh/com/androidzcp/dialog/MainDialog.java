/*
 * Full-screen dialog that hosts a SecondInputPresenter over its root layout and ties the presenter
 * to the dialog's visibility: show resumes it and dismiss pauses it. The close button checks
 * Machine.sNextTestStudents. If that list holds any students, it asks whether to keep them as the
 * next group before closing.
 */
package zcp.hh.com.androidzcp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.presenter.SecondInputPresenter;

public class MainDialog extends FullScreenDialog {
    @BindView(R.id.btn_close)
    Button btnClose;
    @BindView(R.id.btn_ready)
    Button btnReady;
    @BindView(R.id.rootView)
    LinearLayout rootView;
    SecondInputPresenter secondInputPresenter;

    public MainDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_main);
        ButterKnife.bind(this);
        // Stretches the window to fill the screen in both directions after the content is set.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Created here because onCreate runs during the first show, before show calls onResume on
        // it.
        secondInputPresenter = new SecondInputPresenter(rootView);
    }

    @Override
    public void show() {
        super.show();
        secondInputPresenter.onResume();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        secondInputPresenter.onPause();
    }

    @OnClick({R.id.btn_close, R.id.btn_ready})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                // Confirming leaves the shared list as it is, and cancelling clears it; both then
                // close this dialog. With an empty list the dialog closes at once without asking.
                if (Machine.sNextTestStudents.size() > 0) {
                    new CommonDialog(getContext())
                            .setTitle(getContext().getString(R.string.hint))
                            .setTip("是否保存为下一组?")
                            .show(new CommonDialog.ConfirmCallBack() {
                                @Override
                                public void onConfirm() {
                                    dismiss();
                                }

                                @Override
                                public void onCancel() {
                                    Machine.sNextTestStudents.clear();
                                    dismiss();
                                }
                            });
                } else {
                    dismiss();
                }
                break;
            // The ready button never asks and keeps any students already in the list.
            case R.id.btn_ready:
                dismiss();
                break;
        }
    }
}
