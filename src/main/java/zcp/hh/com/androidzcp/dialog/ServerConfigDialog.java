/*
 * Edits the server address and school number kept on the Machine singleton. onCreate reads the
 * platform name, address and school number from Machine into the title and fields. It shows the
 * school row only when Machine's isShowSchool is set. Confirm writes both values back to Machine
 * and also stores the address in preferences under the platform name as key.
 */
package zcp.hh.com.androidzcp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import common.lib.utils.PrefUtils;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.R;

public class ServerConfigDialog extends FullScreenDialog {
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_close)
    RelativeLayout rlClose;
    @BindView(R.id.et_school_no)
    EditText etSchoolNo;
    @BindView(R.id.et_server_url)
    EditText etServerUrl;
    @BindView(R.id.ll_school)
    LinearLayout llSchool;
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;

    public ServerConfigDialog(@NonNull Context context) {
        super(context);
    }

    public ServerConfigDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside touches are ignored, so editing ends only through the buttons or the close area.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_platform);
        ButterKnife.bind(this);

        tvTitle.setText(Machine.getInstance().platform);
        etServerUrl.setText(Machine.getInstance().url);
        etSchoolNo.setText(Machine.getInstance().schoolNum);
        // GONE rather than INVISIBLE, so the hidden row takes no space in the layout.
        llSchool.setVisibility(Machine.getInstance().isShowSchool ? View.VISIBLE : View.GONE);

    }

    public void show(String defaultUrl) {
        super.show();
    }

    @OnClick({R.id.btn_cancel, R.id.btn_confirm, R.id.rl_close})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
            case R.id.rl_close:
                dismiss();
                break;
            case R.id.btn_confirm:
                String schoolNum = etSchoolNo.getText().toString().trim();
                String url = etServerUrl.getText().toString().trim();
                // Values are stored as typed after trimming, with no checks, so an empty field
                // stores an empty string.
                Machine.getInstance().setSchoolNum(schoolNum);
                Machine.getInstance().setUrl(url);
                // The key is the platform name, so each platform name has its own saved address
                // entry.
                PrefUtils.saveStringForKeyUnNotifyChanged(Machine.getInstance().platform, url);
                dismiss();
                break;
        }
    }
}
