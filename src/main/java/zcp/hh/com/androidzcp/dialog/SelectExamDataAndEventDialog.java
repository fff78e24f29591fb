/*
 * Lets the user pick an exam date, a project and a morning or afternoon session, then asks
 * SyncDataPresenter to sync data for that choice. onCreate sets the date to today and the room
 * field to Machine's school number. It also registers a progress listener that closes the dialog
 * when the sync succeeds, and dismiss removes that listener again. The project picker lists names
 * based on Machine's project name and maps the pick to an event code, which the get button
 * requires.
 */
package zcp.hh.com.androidzcp.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;

import common.lib.utils.CommonProgressListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.presenter.SyncDataPresenter;

public class SelectExamDataAndEventDialog extends FullScreenDialog {
    @BindView(R.id.tv_pro)
    TextView tvPro;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.et_exam_room_num)
    EditText etExamRoomNum;
    @BindView(R.id.rg)
    RadioGroup rg;
    @BindView(R.id.btn_get)
    Button btnGet;
    @BindView(R.id.btn_exit)
    Button btnExit;
    /**
     * Empty until a project is picked, and the get button refuses to sync while it is empty.
     */
    String examEventCode;
    /**
     * Holds the chosen date. The picker opens on it and writes back into it, so reopening the
     * picker shows the last choice.
     */
    Calendar calendar;
    /**
     * Only the three-argument constructor sets this, and both onCreate and dismiss call into it.
     */
    SyncDataPresenter syncDataPresenter;


    public SelectExamDataAndEventDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public SelectExamDataAndEventDialog(Context context, int themeResId, final SyncDataPresenter presenter) {
        super(context, themeResId);
        syncDataPresenter = presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_exam);
        ButterKnife.bind(this);
        calendar = Calendar.getInstance();
        tvTime.setText(DateFormat.format("yyyyMMdd", calendar));
        etExamRoomNum.setText(Machine.getInstance().schoolNum);
        // A successful sync closes the dialog. dismiss sets the listener back to null so the
        // presenter stops calling into this closed dialog.
        syncDataPresenter.setCommonProgressListener(new CommonProgressListener() {
            @Override
            public void onSuccess() {
                SelectExamDataAndEventDialog.this.dismiss();
            }
        });
    }


    @OnClick({R.id.btn_get, R.id.tv_pro, R.id.tv_time, R.id.btn_exit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_get:
                if (TextUtils.isEmpty(examEventCode)) {
                    ToastUtils.showShort(R.string.msg_select_project);
                    return;
                }
                String schoolNum = etExamRoomNum.getText().toString().trim();
                // The typed school number is stored on Machine before the request is made,
                // whatever the sync result.
                Machine.getInstance().setSchoolNum(schoolNum);
                String pm;
                // If no button, or any other id, is checked, the suffix is "MM". The request key
                // is the eight-digit yyyyMMdd text followed by the two-letter suffix.
                switch (rg.getCheckedRadioButtonId()) {
                    case R.id.btn_AM:
                        pm = "AM";
                        break;
                    case R.id.btn_PM:
                        pm = "PM";
                        break;
                    default:
                        pm = "MM";
                }
                syncDataPresenter.requestSync(tvTime.getText().toString().trim() + pm, examEventCode);
                break;
            case R.id.tv_time:
                // The text shows the calendar's date as yyyyMMdd, as the date picker listener
                // writes it, so cancelling the picker leaves a valid date.
                tvTime.setText(DateFormat.format("yyyyMMdd", calendar));
                new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based like Calendar's month, so it is passed through
                        // unchanged.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        tvTime.setText(DateFormat.format("yyyyMMdd", calendar));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.tv_pro:
                List<String> names = new ArrayList<>();
                // The list depends on the machine's project. Middle and long distance offers the
                // 800 m and 1000 m runs, while 5000 m and 3000 m each offer only themselves. Any
                // other name leaves the list empty.
                switch (Machine.getInstance().getProName()) {
                    case "中长跑":
                        names.add("800米跑");
                        names.add("1000米跑");
                        break;
                    case "5000米跑":
                        names.add("5000米跑");
                        break;
                    case "3000米跑":
                        names.add("3000米跑");
                        break;
                }
                new PopDialog(getContext(), R.style.MDialog).show(names, new PopDialog.StringCallBack() {
                    @Override
                    public void callback(String name) {
                        tvPro.setText(name);
                        // Maps the picked name to its event code, for example the 800 m run to
                        // E002. A name with no case leaves the previous code in place.
                        switch (name) {
                            case "1000米跑":
                                examEventCode = "E001";
                                break;
                            case "800米跑":
                                examEventCode = "E002";
                                break;
                            case "3000米跑":
                                examEventCode = "E029";
                                break;
                            case "5000米跑":
                                examEventCode = "E030";
                                break;
                        }
                    }
                });
                break;
            case R.id.btn_exit:
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        // Reached from the exit button and from the sync success listener alike.
        super.dismiss();
        syncDataPresenter.setCommonProgressListener(null);
    }
}
