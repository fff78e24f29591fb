/*
 * Entry screen that starts the shared services once in fillView: speech, sound, printer, score
 * tables, the IC card reader, the ID and reader board hardware, the link set up by
 * DealUtil.creatLink and the USB base station. While the screen is in front, it forwards host
 * broadcasts to EventBus. Buttons open settings, self-check or query, or start the test after
 * checking the student list and the lap counts. MainInputPresenter pauses and resumes with the
 * screen.
 */
package zcp.hh.com.androidzcp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.hh.rfidlib.RxUSBShenfenReader;

import org.simple.eventbus.EventBus;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import zcp.hh.com.androidzcp.Constant;
import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.interfaces.Operation;
import zcp.hh.com.androidzcp.presenter.ICCardReaderPresenter;
import zcp.hh.com.androidzcp.presenter.MainInputPresenter;
import zcp.hh.com.androidzcp.usb.USBGun;
import zcp.hh.com.androidzcp.util.HhReader;
import zcp.hh.com.androidzcp.util.MyScoreUtils;
import zcp.hh.com.androidzcp.util.NotificationUtil;
import zcp.hh.com.androidzcp.util.PrintUtil;
import zcp.hh.com.androidzcp.util.SoundManager;
import zcp.hh.com.androidzcp.util.SpeechUtil;
import zcp.hh.com.androidzcp.woqi.DealUtil;

/**
 * Student entry screen: students are entered through MainInputPresenter, then the test starts.
 * It also starts the readers and services the other screens use.
 */
public class MainActivity extends LibActivity {
    @BindView(R.id.et_quanshu_boy)
    EditText etQuanshuBoy;
    @BindView(R.id.et_quanshu_girl)
    EditText etQuanshuGirl;
    MainInputPresenter mainInputPresenter;
    /** Host commands come as this broadcast; MainInputPresenter listens on the same tag. */
    private static final String HOST_CHART = "com.tcl.navigator.hostchart";
    /**
     * Each broadcast's EXTRA_TEXT string is re-posted on the EventBus under HOST_CHART, so
     * subscribers only get host commands while this receiver is registered.
     */
    private final BroadcastReceiver hostReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            EventBus.getDefault().post(intent.getStringExtra(Intent.EXTRA_TEXT), HOST_CHART);
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
    }

    @Override
    public void setListener() {
    }

    @Override
    public void fillView() {
        // Created in fillView, which onCreate runs before onResume, so onResume always finds the
        // presenter set.
        mainInputPresenter = new MainInputPresenter(findViewById(R.id.ll_root));
        SpeechUtil.init_speech(getApplicationContext(), null);
        SoundManager.getSoundPool();
        PrintUtil.getInstence(getApplicationContext());
        MyScoreUtils.loadAutoScore();
        ICCardReaderPresenter.getInstance().startReadCard();
        if (Machine.getInstance().useUsbReadId) {
            // ID card photos are saved under PHOTOPATH only when the USB ID reader is enabled.
            RxUSBShenfenReader.getInstance(this).setPhotoDir(Constant.PHOTOPATH);
        }
        // Without an RFID module the cards are read by the reader board on ttyS2.
        if (TextUtils.isEmpty(Machine.getInstance().rfidSerial)) {
            HhReader.getInstance();
        }
        DealUtil.creatLink();
        // Opening the USB base station reports through the callback: success links notifications,
        // and failure is only logged.
        USBGun.getInstence(getApplicationContext()).open(new Operation() {
            @Override
            public void openSucc() {
                NotificationUtil.link();
            }

            @Override
            public void openErr(String errCode) {
                XLog.i("usb base station:" + errCode);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mainInputPresenter.onResume();
        registerReceiver(hostReceiver, new IntentFilter(HOST_CHART));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registerReceiver in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(hostReceiver);
        mainInputPresenter.onPause();
    }

    @Override
    public void unbind() {
    }

    @OnClick({R.id.btn_start, R.id.btn_setting, R.id.btn_zijian, R.id.btn_query})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_start:
                startTest();
                break;
            case R.id.btn_setting:
                goActivity(new Intent(this, Setting.class));
                break;
            case R.id.btn_zijian:
                goActivity(new Intent(this, ZiJian.class));
                break;
            case R.id.btn_query:
                goActivity(new Intent(this, Query.class));
                break;
        }
    }

    /** The lap counts are kept for each student's reset, then the test opens with the list. */
    private void startTest() {
        // Nothing to test until students are entered, so the lap counts are not read.
        if (Machine.sTestStudents.size() == 0) {
            ToastUtils.showShort("请先录入人员");
            return;
        }
        String boy = etQuanshuBoy.getText().toString().trim();
        String girl = etQuanshuGirl.getText().toString().trim();
        if (TextUtils.isEmpty(boy) || TextUtils.isEmpty(girl)) {
            ToastUtils.showShort(R.string.str27);
            return;
        }
        // parseInt throws on a value beyond int range, e.g. "99999999999". The boy count is saved
        // before the girl count is parsed, so it stays saved if only the girl count fails.
        try {
            Machine.getInstance().setBoyCycles(Integer.parseInt(boy));
            Machine.getInstance().setGirlsCycles(Integer.parseInt(girl));
        } catch (NumberFormatException e) {
            ToastUtils.showShort("圈数已超出范围");
            return;
        }
        // Each student's run state is reset before Test opens, so no laps from an earlier run
        // carry over.
        for (Student s : Machine.sTestStudents) {
            s.resetTestParameters();
        }
        goActivity(new Intent(this, Test.class));
    }
}
