/*
 * Runs a timed multi-lap test for the students in Machine.sTestStudents and saves their results.
 * start() sets Student.startTime and runs a 10 ms Timer that paints the elapsed clock. Card reads
 * arrive on the EventBus as BiaoQian or SmartCard.Card and are routed through map to the matching
 * Student's calcData; setUi(this) makes this activity the student's FreshUI, so fresh() refreshes
 * the row, the second-screen presentation and spoken hints. A double tap on a row adds a lap or
 * finishes a student by hand, and isAllFinish() stops the timer once every student is finished.
 * save() settles unfinished results, writes every row to the database, then uploads, prints,
 * writes scores to cards or returns to MainActivity as the Machine settings decide.
 */
package zcp.hh.com.androidzcp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.serial.RxSerial;
import android.serial.SerialPort;
import android.serial.SerialPortManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.rxrfid.CmdC4;
import com.rxrfid.ISaveListener;
import com.rxrfid.IWriteCardID;
import com.rxrfid.IWriteScore;
import com.rxrfid.RfidThread;
import com.rxrfid.ui.WriteDataToICCardDialog;

import dmax.dialog.SpotsDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;
import org.xutils.ex.DbException;
import org.xutils.x;

import zcp.hh.com.androidzcp.Constant;
import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.MyApplication;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.adapter.TestRecyclerViewAdapter;
import zcp.hh.com.androidzcp.dialog.MainDialog;
import zcp.hh.com.androidzcp.dialog.TipDialog;
import zcp.hh.com.androidzcp.entity.BiaoQian;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.hdmi.HDMIManage;
import zcp.hh.com.androidzcp.hdmi.ScorePresentation2;
import zcp.hh.com.androidzcp.presenter.SyncDataPresenter;
import zcp.hh.com.androidzcp.presenter.UploadScorePresenter;
import zcp.hh.com.androidzcp.util.CameraUtil;
import zcp.hh.com.androidzcp.util.DbUtil;
import zcp.hh.com.androidzcp.util.MyRegexUtils;
import zcp.hh.com.androidzcp.util.PrintUtil;
import zcp.hh.com.androidzcp.util.SoundManager;
import zcp.hh.com.androidzcp.util.SpeechUtil;
import zcp.hh.com.androidzcp.woqi.SmartCard;

/**
 * 测试计时界面
 */
public class Test extends LibActivity implements FreshUI {
    @BindView(R.id.listview)
    RecyclerView mRecyclerView;
    /**
     * Maps each student's card value, looked up from bianHaoAndCardMap by bianhao, to that
     * student's position in sTestStudents. fillView fills it and the save dialog clears it, so
     * reads that arrive after saving find no index and are dropped. HashMap.put overwrites, so if
     * two students share a card value the later index wins.
     */
    HashMap<String, Integer> map = new HashMap<>();
    TestRecyclerViewAdapter mRecyclerViewAdapter;

    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.btn_save)
    Button btnSave;
    @BindView(R.id.btn_back)
    Button btnBack;
    @BindView(R.id.btn_start)
    Button btnStart;
    @BindView(R.id.btn_next)
    Button btn_next;

    SpotsDialog dialog;
    /**
     * Wall-clock times of the previous and current row tap. Together with oldPosition they detect
     * a second tap on the same row within 500 ms.
     */
    long old, last;
    int oldPosition;
    /**
     * Non-null only while the clock runs: start() creates it and cancelTime() nulls it. The card
     * handlers, fresh() and the double-tap path all check it, so input is ignored before the start
     * and after the finish.
     */
    Timer timer;
    /**
     * When false, save() skips every upload path and goes straight to printing, card writing or
     * leaving the screen.
     */
    boolean isupload = true;
    TimerTask task;
    SyncDataPresenter syncDataPresenter;
    UploadScorePresenter uploadScorePresenter;
    MainDialog mainDialog;

    /**
     * Read once from the "BROADCAST" preference. It turns on the spoken lap and finish hints in
     * both the tap path and fresh().
     */
    boolean broadcast = false;

    HDMIManage manage;
    ScorePresentation2 scorePresentation;
    RxSerial gun;

    /**
     * Views are bound before the adapter is attached, and the bus is registered before the gun
     * port opens so that start events posted from the port are received. The adapter wraps the
     * shared sTestStudents list itself, so edits to students appear after a notify call.
     */
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_test);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        syncDataPresenter = new SyncDataPresenter(this);
        uploadScorePresenter = new UploadScorePresenter(this);
        mRecyclerViewAdapter = new TestRecyclerViewAdapter(Machine.sTestStudents);
        mRecyclerView.setAdapter(mRecyclerViewAdapter);

        broadcast = SPUtils.getInstance().getBoolean("BROADCAST");

        connectCamera();
        openGun();
    }

    /** Listens to the starting gun while this screen is open; what it sends goes to onEventGun. */
    private void openGun() {
        // Opens the configured port at 9600 baud. If no port is returned, gun stays null: the gun
        // cannot start a test and unbind() skips the close.
        SerialPortManager.init(Machine.getInstance().gunSerial, 9600);
        SerialPort port = SerialPortManager.getInstance().getSerialPort(Machine.getInstance().gunSerial);
        if (port == null) return;
        gun = new RxSerial(port);
        gun.setReadTotalTime(Integer.MAX_VALUE);
        gun.setSerialCallBack(new RxSerial.SerialCallBack() {
            @Override
            public void onSendCmd(String serialPath, String cmd) {
            }

            @Override
            public void onError(String serialPath, String errorCode) {
            }

            @Override
            public void onReceiveCmd(String serialPath, byte[] bytes, String cmd) {
                // Each received chunk is decoded with the default charset and posted under
                // TAG_START_GUN. The String subscriber only acts when the text contains
                // "RunStart".
                EventBus.getDefault().post(new String(bytes), Constant.EventTag.TAG_START_GUN);
            }
        });
    }

    @Override
    public void setListener() {
        // Defaults to true. When the preference is false, every row tap is ignored, so laps can
        // only come from cards.
        final boolean doubleClick = SPUtils.getInstance().getBoolean("DOUBLECLICK", true);
        mRecyclerViewAdapter.setOnItemClickListener(new TestRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Student s) {
                if (doubleClick) {
                    // start() puts startTime in the future by its delay, so taps during the
                    // countdown also give a negative difference and are rejected. For example,
                    // start(1500) at elapsed 10000 sets startTime to 11500; a tap at 11000 gives
                    // -500, which is below any non-negative limitTime.
                    if (SystemClock.elapsedRealtime() - Student.startTime < Machine.getInstance().limitTime) {
                        //当前时间与开始时间相比如果小于限制时间则不处理
                        return;
                    }

                    last = System.currentTimeMillis();
                    // Tap timing uses currentTimeMillis, while lap and result times use
                    // elapsedRealtime. The early returns below skip the updates of old and
                    // oldPosition, so a rejected second tap leaves the first tap as the reference.
                    if (last - old < 500 && oldPosition == s.index && timer != null) {
                        //如果距离上次点击时间小于500ms、当前点击的index与上次一样、当前计时器在计时，这才进行下一步
                        if (SystemClock.elapsedRealtime() - s.changeTime < Machine.getInstance().limitTime) {
                            //当前时间与上次赋值时间相比如果小于限制时间则不处理
                            return;
                        }
                        // Example with qs = 4: taps made while current is 0, 1 or 2 each add one
                        // lap. When current is 3, current + 1 equals qs and the student is
                        // finished by hand. At current >= qs, taps do nothing.
                        int current = s.getCurrentQs();
                        int qs = s.getQuanshu();
                        if (current + 1 < qs) {
                            //手动修改圈数
                            current++;
                            s.setCurrentQs(current);
                            // Stamping changeTime makes the limitTime check above reject another
                            // double tap on this row until limitTime has passed.
                            s.changeTime = s.receiveTime = SystemClock.elapsedRealtime();
                            BiaoQian te = new BiaoQian();
                            te.setCurTime(SystemClock.elapsedRealtime());
                            String result = Student.msssdf.format(SystemClock.elapsedRealtime() - Student.startTime);
                            s.setResult(result);

                            // In this mode each lap's split is recorded through setTempQtime.
                            // save() later stores the split text with setEveryTime.
                            if (Machine.getInstance().isWoQi) {
                                setTempQtime(s, current, SystemClock.elapsedRealtime());
                            }

                            // After lock(), the finishing branch below returns while islock() is
                            // true, and both card handlers skip locked students. back() resets
                            // islock to false.
                            s.lock();
                            reSort();
                            if (mRecyclerViewAdapter != null) {
                                mRecyclerViewAdapter.notifyItemChanged(s.index);
                            }
                            // Spoken only when the new lap count reaches one less than the total,
                            // which means one lap remains.
                            if (broadcast && s.currentQs == s.getQuanshu() - 1)
                                SpeechUtil.startHint(Test.this, s.getName() + ",最后一圈");
                        } else if (current + 1 == qs) {
                            //手动修改成绩
                            if (s.islock()) return;
                            current++;
                            s.setCurrentQs(current);
                            BiaoQian te = new BiaoQian();
                            te.setCurTime(SystemClock.elapsedRealtime());

                            if (Machine.getInstance().isWoQi) {
                                setTempQtime(s, current, SystemClock.elapsedRealtime());
                            }

                            s.changeTime = s.receiveTime = SystemClock.elapsedRealtime();
                            // The tap time travels in te to handRes. The result is then read back
                            // through getRes() for the spoken hint.
                            s.handRes(te);
                            reSort();
                            if (mRecyclerViewAdapter != null) mRecyclerViewAdapter.notifyItemChanged(s.index);
                            if (broadcast)
                                try {
                                    // getRes() is split on the dot and both parts are spoken as
                                    // minutes and seconds; for example, "3.25" is spoken as 3分25秒.
                                    // A short array or a non-numeric part throws, and the empty
                                    // catch just skips the hint.
                                    String[] ts = s.getRes().split("\\.");
                                    SpeechUtil.startHint(Test.this, s.getName() + "," + Integer.parseInt(ts[0]) + "分" + Integer.parseInt(ts[1]) + "秒");
                                } catch (Exception e) {

                                }
                            // A hand finish can be the last one, so this check may stop the timer.
                            isAllFinish();
                        }
                    }
                    old = last;
                    oldPosition = s.index;
                }
            }
        });
    }

    @Override
    public void fillView() {
        // Rebuilds index and map on each call. index drives notifyItemChanged and is the value
        // stored in map. A student whose bianhao has no card entry is stored under the null key.
        map.clear();
        for (int i = 0; i < Machine.sTestStudents.size(); i++) {
            Student student = Machine.sTestStudents.get(i);
            student.index = i;
            student.setUi(this);
            map.put(Machine.getInstance().bianHaoAndCardMap.get(student.getBianhao()), i);
        }
        mRecyclerViewAdapter.setMinusListener(new TestRecyclerViewAdapter.MinusListener() {
            @Override
            public void min(Student s) {
                // Finished students cannot lose a lap, and the count never drops below 0.
                if (s.isFinish) return;
                XLog.i("----manual qs, stuNum:" + s.stuNum + ",currentQS:" + s.getCurrentQs() + ",res:" + s.getRes());
                s.setCurrentQs(s.getCurrentQs() > 0 ? s.getCurrentQs() - 1 : 0);
                if (mRecyclerViewAdapter != null)
                    mRecyclerViewAdapter.notifyItemChanged(s.index);
            }
        });
        dialog = new SpotsDialog(this, "正在处理，请稍后");
        HDMI();
        // Runs after the adapter, minus listener and HDMI hook are ready, because an auto start
        // begins timing without any tap.
        autoStart();
    }

    private void HDMI() {
        manage = HDMIManage.getInstence(this);
        // When a display is gained, only the second display (index 1) gets a ScorePresentation2.
        // When the display is lost, the presentation is dismissed and set to null, so reSort and
        // isAllFinish skip it.
        manage.bindView(new HDMIManage.OnHDMIChange() {
            @Override
            public void HDMILost() {
                if (scorePresentation != null) {
                    scorePresentation.dismiss();
                    scorePresentation = null;
                }
            }

            @Override
            public void HDMIGet() {
                Display[] screens = manage.getDisplay();
                if (screens.length > 1) {
                    scorePresentation = new ScorePresentation2(Test.this, screens[1]);
                    // A failure in show() or init() is only logged, and the test continues on the
                    // main screen.
                    try {
                        scorePresentation.show();
                        scorePresentation.init(Machine.sTestStudents);
                    } catch (Exception e) {
                        Log.e("异常", "异常");
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks each student as in a test. back() and save() remove these entries again.
        for (Student s : Machine.sTestStudents) {
            Machine.sTestIntputSet.add(s.stuNum);
        }
    }

    @Override
    public void unbind() {
        // Stops the timer and closes the gun before unregistering, so no tick or serial event
        // reaches a closing activity. The presentation is dismissed so it does not outlive this
        // screen.
        cancelTime();
        if (gun != null) gun.close();
        EventBus.getDefault().unregister(this);
        if (manage != null) {
            manage.unRegist();
        }
        if (scorePresentation != null) {
            scorePresentation.dismiss();
            scorePresentation = null;
        }
    }

    @OnClick({R.id.btn_back, R.id.btn_next, R.id.btn_save, R.id.btn_start})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                back();
                break;
            case R.id.btn_next:
                // Created on first use and reused afterwards.
                if (mainDialog == null) {
                    mainDialog = new MainDialog(this, R.style.dialog);
                }
                mainDialog.show();
                break;
            case R.id.btn_start:
                // Starts with a 1.5 s delay and the start sound.
                start(1500);
                break;
            case R.id.btn_save:
                //保存成绩
                int count = 0;
                for (Student s : Machine.sTestStudents) {
                    if (!s.isFinish()) {
                        count++;
                    }
                }
                String msg;
                if (count == 0) {
                    msg = "测试已完成，是否保存成绩！";
                } else if (count == Machine.sTestStudents.size()) {
                    msg = "当前测试未完成";
                } else {
                    msg = "共测试" + Machine.sTestStudents.size() + "人,还有" + count + "人没有测试完成，是否保存成绩";
                }
                TipDialog.Builder(this, R.style.dialog)
                        .setTitle(MyApplication.getStr(R.string.str32))
                        .setMessage(msg)
                        .setPositiveButton(MyApplication.getStr(R.string.str38), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //保存成绩
                                dialogInterface.dismiss();
                                // Clearing map first means card reads that arrive while saving no
                                // longer reach any student.
                                map.clear();
                                save();
                            }
                        }).setNegativeButton(MyApplication.getStr(R.string.str39), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
                break;
        }
    }

    /**
     * 退出测试
     */
    private void back() {
        // On confirm, the timer stops and each student's result, lap count, finish and lock flags,
        // MAX_RSSI and mc are reset. Each student is then detached from this UI and removed from
        // sTestIntputSet, and the screen closes with nothing saved.
        TipDialog.Builder(this, R.style.dialog)
                .setTitle(MyApplication.getStr(R.string.str32))
                .setMessage("是否取消当前测试？")
                .setPositiveButton(MyApplication.getStr(R.string.str38), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        cancelTime();
                        for (Student s : Machine.sTestStudents) {
                            Machine.sTestIntputSet.remove(s.stuNum);
                            s.result = "00:00.00";
                            s.currentQs = 0;
                            s.isFinish = false;
                            s.islock = false;
                            s.MAX_RSSI = 0;
                            s.mc = 0;
                            s.setUi(null);
                        }
                        finish();
                    }
                }).setNegativeButton(MyApplication.getStr(R.string.str39), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }

    /**
     * Time of the last throttled log line in onEventUpData.
     */
    long lastLogTime = 0;

    /**
     * 开始计时
     */
    private void start(long delayTime) {
        XLog.i("-----------------start test delay:" + delayTime);
        // startTime lies delayTime in the future, and the timer's first tick is delayed by the
        // same amount. dealFlag is reset so card reads are held off again until limitTime has
        // passed. tempQTime[0] = startTime is the baseline that the first split is measured from.
        Student.startTime = SystemClock.elapsedRealtime() + delayTime;
        dealFlag = false;
        for (Student s : Machine.sTestStudents) {
            s.changeTime = s.tempQTime[0] = Student.startTime;
            s.isFinish = false;
            s.result = "00:00.00";
            s.currentQs = 0;
        }
        Machine.getInstance().isTest = true;
        // On a restart while the timer already runs, only startTime and the students are reset.
        // The existing timer keeps ticking against the new startTime.
        if (timer == null) {
            btnStart.setVisibility(View.INVISIBLE);
            timer = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // cancelTime() can null the timer after a tick has been queued, so the
                            // queued update checks it before painting.
                            if (timer != null)
                                tvTime.setText(Student.msssdf.format(new Date(SystemClock.elapsedRealtime() - Student.startTime)));
                        }
                    });
                }
            };
            // Only delayed starts from the button or auto start play the sound. Gun and Lora
            // starts call start(0).
            if (delayTime > 0) {
                SoundManager.getSoundPool().playStart();
            }
            timer.scheduleAtFixedRate(task, delayTime, 10);
        }

        // For two platform values a camera recording starts. All students share one file name, and
        // save() stops and uploads that recording.
        switch (Machine.getInstance().platform) {
            case "健康快车":
            case "健康快车演示":
                String fileName = CameraUtil.getInstence().record(Machine.sTestStudents);
                for (Student student : Machine.sTestStudents) {
                    student.setVideoPath(fileName);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the cancel-test confirmation instead of closing the screen, and Enter
        // is swallowed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 枪开始测试
     */
    @Subscriber(mode = ThreadMode.MAIN,tag = "STARTGUN")
    public void onEventGun(String s) {
        // A start is made only when no test is running, the list is non-empty and the first
        // student is not finished, so a finished group cannot be restarted from the gun.
        if(s.contains("RunStart")) {
            if (!Machine.getInstance().isTest && Machine.sTestStudents != null && Machine.sTestStudents.size() > 0 && !Machine.sTestStudents.get(0).isFinish)
                start(0);
        }
    }

    @Subscriber(mode = ThreadMode.MAIN)
    public void onEventGun(SmartCard.Lora lora) {
        // Same gate as the gun string: a Lora event starts the test with no delay.
        if (!Machine.getInstance().isTest && Machine.sTestStudents != null && Machine.sTestStudents.size() > 0 && !Machine.sTestStudents.get(0).isFinish)
            start(0);
    }

    @Subscriber(mode = ThreadMode.MAIN)
    public void onEventUpData(BiaoQian item) {
        // Logs at most once every 5 s.
        if (SystemClock.elapsedRealtime() - lastLogTime > 5000) {
            lastLogTime = SystemClock.elapsedRealtime();
            Log.i("xxx5", "-----onEventUpData:" + Test.this + ",timer:" + timer);
        }
        try {
            // The flag latches. Once limitTime has passed since startTime it stays true until
            // start() resets it. Example with limitTime 10000 and startTime 5000: a read at 14000
            // is dropped, and a read at 15000 sets the flag and is processed.
            if (!dealFlag) {
                dealFlag = SystemClock.elapsedRealtime() - Student.startTime >= Machine.getInstance().limitTime;
                if (!dealFlag) return;
            }

            // A null timer means the test is not running: before start, after every student has
            // finished, or after save or back.
            if (timer == null) {
                return;
            }
            Integer index = map.get(item.cardNum);
            // The bound check guards against a stored index outliving the list, since gotoFinish()
            // clears sTestStudents.
            if (index != null && index < Machine.sTestStudents.size()) {
                // Stamps the read with elapsedRealtime, the same clock as startTime and
                // changeTime.
                item.setCurTime(SystemClock.elapsedRealtime());
                Student s = Machine.sTestStudents.get(index);
                if (s.isFinish() || s.islock()) {
                    return;
                }
                s.calcData(item);
            }
        } catch (Exception e) {
            XLog.i("onEventUpdata Exception 2:" + e);
        }
    }

    @Subscriber(mode = ThreadMode.MAIN)
    public void onEventUpdata(SmartCard.Card item) {
        try {
            if (!dealFlag) {
                dealFlag = SystemClock.elapsedRealtime() - Student.startTime >= Machine.getInstance().limitTime;
                if (!dealFlag) return;
            }

            if (timer == null) {
                return;
            }
            Integer index = map.get(item.cardNum);
            if (index != null && index < Machine.sTestStudents.size()) {
                item.setCurTime(SystemClock.elapsedRealtime());
                Student s = Machine.sTestStudents.get(index);
                if (s.isFinish() || s.islock()) {
                    return;
                }
                s.calcData(item);
            }
        } catch (Exception e) {
            XLog.i("onEventUpdata Exception 1:" + e);
        }
    }

    /**
     * Set once limitTime has passed after startTime and cleared by start(). It gates both card
     * handlers.
     */
    private boolean dealFlag = false;


    /**
     * 判断当前考试的学生是都都已经考试完成
     */
    private void isAllFinish() {
        // Returns at the first unfinished student. An empty list counts as all finished.
        for (Student s : Machine.sTestStudents) {
            if (!s.isFinish()) {
                return;
            }
        }
        if (scorePresentation != null) scorePresentation.isFinish = true;
        mRecyclerViewAdapter.notifyDataSetChanged();
        SpeechUtil.startHint(Test.this, "测试结束，请保存成绩");
        // Nulling the timer here makes later card reads, taps and fresh() calls ignored.
        cancelTime();
    }


    /**
     * 结束计时
     */
    private void cancelTime() {
        // Both calls are guarded by null checks, so repeated calls only clear isTest again.
        // Clearing isTest lets the gun or Lora start a new test.
        Log.e("取消计时器", "取消计时器");
        if (task != null) {
            task.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        Machine.getInstance().isTest = false;
    }

    /**
     * Order: stop the timer, settle results and split text, replace every row in the database,
     * then move each stuNum from the input set to the tested set. A database failure only shows a
     * toast; upload, print and leaving still follow.
     */
    private void save() {
        XLog.i("---------------save");
        cancelTime();
        try {
            try {
                for (Student s : Machine.sTestStudents) {
                    // Stores the comma-separated splits that setTempQtime built.
                    s.setEveryTime(s.stringBuilder.toString());
                    if (!s.isFinish) {
                        // For an unfinished student, "01:12.30" becomes "-1006", while an empty
                        // result or "00:00.00" becomes "-1002". Finished students keep their
                        // result.
                        if (!TextUtils.isEmpty(s.result) && !s.result.equals("00:00.00")) {
                            XLog.i("set 0 result stuNum:" + s.getStuNum() + ",result:" + s.result + ",circle:" + s.getCurrentQs());
                            s.result = "-1006";
                        } else {
                            XLog.i("set empty result stuNum:" + s.getStuNum() + ",result:" + s.result + ",circle:" + s.getCurrentQs());
                            s.result = "-1002";
                        }
                    }
                    s.setIsUpload("N");
                }

                if (Machine.getInstance().scoreType == 1) {
                    for (Student s : Machine.sTestStudents) {
                        boolean isFinish = s.isFinish;
                    }
                }

                DbUtil.db.replace(Machine.sTestStudents);
                for (Student s : Machine.sTestStudents) {
                    Machine.sTestIntputSet.remove(s.stuNum);
                    Machine.testedStuNumSet.add(s.stuNum);
                }
                ToastUtils.showShort(MyApplication.getStr(R.string.str41));
            } catch (DbException e) {
                e.printStackTrace();
                XLog.i("save DbException:" + e.toString());
                ToastUtils.showShort("数据保存失败:" + e.toString());
            } catch (Throwable e) {
                XLog.i("save Throwable:" + e.toString());
                ToastUtils.showShort("数据保存失败:" + e.toString());
            }

            for (Student student : Machine.sTestStudents) {
                XLog.i("stuNum:" + student.getStuNum() + ",name:" + student.getName() + ",res:" + student.getResult() + ",date:" + student.getTime());
            }

            // For two platform values the recording started in start() is stopped, and the first
            // student's video path is uploaded. With an empty list, get(0) throws and the outer
            // catch skips everything after it.
            switch (Machine.getInstance().platform) {
                case "健康快车":
                case "健康快车演示"://结束录像
                    CameraUtil.getInstence().stopRecord();
                    CameraUtil.getInstence().upload(Machine.sTestStudents.get(0).getVideoPath());
                    break;
            }

            // This snapshot is passed to print and upload, so gotoFinish() clearing sTestStudents
            // does not empty the list they use.
            final CopyOnWriteArrayList<Student> students = new CopyOnWriteArrayList<>();
            students.addAll(Machine.sTestStudents);

            if (!isupload) {//如果当前不是上传数据的模式
                if (Machine.getInstance().isAutoPrint) {
                    PrintUtil.print(students);
                }

                EventBus.getDefault().post(new String());
                if (Machine.getInstance().isWriteScoreToCard) {
                    writeScoreToCard(Machine.sTestStudents);
                } else {
                    gotoFinish();
                }
                return;
            }

            if (SPUtils.getInstance().getBoolean("ATNOW", true)) {
                if (!MyRegexUtils.checkIsIPAddress(Machine.getInstance().socketServer) || Machine.getInstance().socketServer.equals("0.0.0.0")) {
                    switch (Machine.getInstance().platform) {
                        case "菁菁达人":
                            syncDataPresenter.synvHY(students);
                            break;
                        case "武汉":
                            syncDataPresenter.syncWH(students);
                            break;
                        case "中考":
                            syncDataPresenter.syncZK(students);
                            break;
                        case "上海璨高":
                            syncDataPresenter.syncCG(students);
                            break;
                        case "运动世界":
                            syncDataPresenter.syncYDSJ(students);
                            break;
                        case "南京智体":
                            syncDataPresenter.syncNanJingSmartSports(students);
                            break;
                        case "武汉慧搏":
                            syncDataPresenter.syncRZH(students);
                            break;
                        case "上海金教":
                            syncDataPresenter.syncJJ(students);
                            break;
                        case "米修体育":
                            syncDataPresenter.syncNJBY(students);
                            break;
                        case "广州电信":
                            syncDataPresenter.syncGZDX(students);
                            break;
                        case "成长记忆":
                            // These two platforms upload through a new presenter. Its callback
                            // prints, posts and closes this activity, and the return skips the
                            // common tail. sTestStudents is not cleared and no card write happens
                            // on these paths.
                            new UploadScorePresenter(this).uploadHuiXue(students, new UploadScorePresenter.UploadCallBack() {
                                @Override
                                public void finish() {
                                    try {
                                        if (Machine.getInstance().isAutoPrint) {
                                            PrintUtil.print(students);
                                        }
                                        EventBus.getDefault().post(new String());
                                        Test.this.finish();
                                    } catch (Exception e) {
                                        XLog.i("print Exception:" + e.toString());
                                    }
                                }
                            });
                            return;
                        case "瑞致和":
                            new UploadScorePresenter(this).uploadHubei(students, new UploadScorePresenter.UploadCallBack() {
                                @Override
                                public void finish() {
                                    try {
                                        if (Machine.getInstance().isAutoPrint) {
                                            // Prints a further copy of the snapshot.
                                            CopyOnWriteArrayList<Student> studentCopy = new CopyOnWriteArrayList<>();
                                            studentCopy.addAll(students);
                                            PrintUtil.print(studentCopy);
                                        }
                                        EventBus.getDefault().post(new String());
                                        Test.this.finish();
                                    } catch (Exception e) {
                                        XLog.i("print Exception:" + e.toString());
                                    }
                                }
                            });
                            return;
                        default:
                            syncDataPresenter.syncByUploader(students);
                            break;
                    }
                } else {
                    check(students);
                }
            }

            // Common tail for the sync and socket paths. Printing, card writing and leaving start
            // right after the upload call, without waiting for its outcome.
            if (Machine.getInstance().isAutoPrint) {
                PrintUtil.print(students);
            }

            EventBus.getDefault().post(new String());
            if (Machine.getInstance().isWriteScoreToCard) {
                writeScoreToCard(students);
            } else {
                gotoFinish();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            XLog.i("save error:" + throwable);
        }
    }

    // 退出当前界面
    public void gotoFinish() {
        // Empties the shared list before leaving. Anything still holding sTestStudents sees it
        // empty, which is why save() works from a copy.
        Machine.sTestStudents.clear();
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        goActivity(intent);
    }

    //写入成绩
    public void writeScoreToCard(List<Student> list) {
        // An empty list leaves the screen at once. Otherwise the scores are shown in a dialog that
        // drives the card writes. Only onSaveSuccess leaves the screen; failures just show a toast
        // and keep the dialog open.
        if (list == null || list.size() == 0) {
            gotoFinish();
            return;
        }
        List<IWriteScore> scores = new ArrayList<>();
        scores.addAll(list);
        List<CmdC4> cmdC4List = getWriteToCardRfidCmdListByStuNum(scores);
        if (cmdC4List == null) {
            gotoFinish();
            return;
        }

        WriteDataToICCardDialog dialog = new WriteDataToICCardDialog(this, WriteDataToICCardDialog.StyleColor.Green).setTitle(getString(R.string.ui_write_score_to_card)).setUnit("秒").setSaveScoreListener(new ISaveListener() {
            @Override
            public void onSaveSuccess() {
                ToastUtils.showShort(MyApplication.getStr(R.string.str41));
                Log.e("退出测试", "退出测试");
                gotoFinish();
            }

            @Override
            public void onSaveFailed(String msg) {
                ToastUtils.showShort(msg);
            }

            @Override
            public void soundCard() {
                SoundManager.getSoundPool().pushCard();
            }

            @Override
            public void hint(String msg) {
                ToastUtils.showShort(msg);
            }

            @Override
            public void onWriteCardFailed(String msg) {
                ToastUtils.showShort(msg);
            }
        }).show(scores);
        // The dialog becomes the RfidThread listener, and the card-id resolver below is installed
        // before the write commands are queued.
        RfidThread.getInstance().setListener(dialog).setWriteCardIDIml(new IWriteCardID() {
            @Override
            public String getWriteCardId(byte[] data) {
                return null;
            }

            @Override
            public String getWriteCardId(int sec, int blk, byte[] data) {
                return null;
            }

            @Override
            public String getWriteCardId(Map<Integer, Map<Integer, byte[]>> map) {
                // Only the map form yields an id; the other two overloads return null. The bytes
                // under keys 0 and 1 of entry 1 are joined, decoded, trimmed, and cut at the first
                // '?'. Example: joined text "123456?xx" gives "123456". If either key is missing,
                // null is returned.
                if (map.containsKey(1)) {
                    Map<Integer, byte[]> blkMap = map.get(1);
                    if (blkMap.containsKey(0) && blkMap.containsKey(1)) {
                        byte[] data0 = blkMap.get(0);
                        byte[] data1 = blkMap.get(1);
                        byte[] data = new byte[data0.length + data1.length];
                        System.arraycopy(data0, 0, data, 0, data0.length);
                        System.arraycopy(data1, 0, data, data0.length, data1.length);
                        String writeCardId = new String(data).trim().split("\\?")[0];
                        Log.i("xxx", "--------------writeCardId:" + writeCardId);
                        return writeCardId;
                    }
                }
                return null;
            }
        }).addWriteCmd(cmdC4List);
    }

    public void check(final CopyOnWriteArrayList<Student> students) {
        // Without a network connection or a socketServer value, this shows a toast and returns.
        // save() still goes on to print and leave.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort(R.string.msg_conncet_network);
            return;
        }
        if (TextUtils.isEmpty(Machine.getInstance().socketServer)) {
            ToastUtils.showShort("请配置Socket地址");
            return;
        }

        // Emits the given list on an io thread and delivers it on the main thread, where
        // uploadToSocket is called. Errors from the upload chain are ignored.
        Observable.create(new ObservableOnSubscribe<List<Student>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Student>> emitter) {
                try {
                    emitter.onNext(students);
                    emitter.onComplete();
                } catch (Exception e) {
                    XLog.i("Exception:" + e);
                    emitter.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Student>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<Student> studentList) {
                        if (studentList == null || studentList.size() == 0) {
                            ToastUtils.showShort("数据为空");
                        } else {
                            ToastUtils.showShort("上传数据" + studentList.size() + "条");
                            uploadScorePresenter.uploadToSocket(studentList);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void fresh(final Student student) {
        // Ignored once the timer is null, so reads after the finish or a save do not touch the UI.
        // The work is posted to the UI thread because the caller may be on another thread.
        if (timer == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reSort();
                if (mRecyclerViewAdapter != null) mRecyclerViewAdapter.notifyItemChanged(student.index);
                SoundManager.getSoundPool().pushCard();
                if (broadcast) {
                    if (student.isFinish) {
                        try {
                            String[] ts = student.getRes().split("\\.");
                            SpeechUtil.startHint(Test.this, student.getName() + "," + Integer.parseInt(ts[0]) + "分" + Integer.parseInt(ts[1]) + "秒");
                        } catch (Exception e) {

                        }
                    } else {
                        // On the second-to-last lap, two hints are queued: the last-lap hint and
                        // the lap count. Other laps speak only the count.
                        if (student.currentQs == student.getQuanshu() - 1)
                            SpeechUtil.startHint(Test.this, student.getName() + ",最后一圈");
                        SpeechUtil.startHint(Test.this, student.getName() + "," + student.getCurrentQs() + "圈");
                    }
                }
                // A finish from a card can be the last one, so this may stop the timer.
                if (student.isFinish) isAllFinish();
            }
        });
    }


    /**
     * 获取写入IC卡的学生信息列表,C4
     */
    public List<CmdC4> getWriteToCardRfidCmdListByStuNum(List<IWriteScore> list) {
        // Builds one CmdC4 per score, all aimed at sector 6, block 0, carrying the student number
        // and the result text's bytes in the default charset.
        List<CmdC4> cmdC4List = new ArrayList<>();
        byte sec = 0x06;
        byte blk = 0x00;
        for (IWriteScore score : list) {
            CmdC4 cmdC4 = new CmdC4(score.getStuNum(), sec, blk, score.getRes().getBytes());
            cmdC4List.add(cmdC4);
        }
        return cmdC4List;
    }

    /**
     * Nothing here reorders the list; the current sTestStudents is only forwarded to the
     * second-screen presentation when one is shown.
     */
    private void reSort() {
        if (mRecyclerViewAdapter == null)
            return;
        if (scorePresentation != null) {
            scorePresentation.update(Machine.sTestStudents);
        }
    }

    /**
     * Stores the lap time at index count and appends its split from the previous entry,
     * comma-separated after the first. Example: tempQTime[0] = 1000 and lap 1 at 61000 give a
     * split of 60000 ms, formatted by msssdf.
     */
    private void setTempQtime(Student s, int count, long time) {
        if (s.tempQTime.length > count - 1) {
            s.tempQTime[count] = time;
            String temp_qs = Student.msssdf.format(s.tempQTime[count] - s.tempQTime[count - 1]);
            if (StringUtils.isEmpty(s.stringBuilder.toString())) {
                s.stringBuilder.append(temp_qs);
            } else {
                s.stringBuilder.append(",").append(temp_qs);
            }
        }
    }

    /**
     * With AUTOSTART set, start(1500) is posted 1 s after fillView, so timing begins about 2.5 s
     * after the screen is filled.
     */
    public void autoStart() {
        if (SPUtils.getInstance().getBoolean("AUTOSTART")) {
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    start(1500);
                }
            }, 1000);
        }
    }

    /**
     * 连接录像相机
     */
    public void connectCamera() {
        // Runs only when the CAMERA preference is set, and is skipped if a connection already
        // exists. The loading view stays up until the search callback reports the outcome.
        if (SPUtils.getInstance().getBoolean("CAMERA")) {
            if (CameraUtil.getInstence().isConnectSuccess()) {
                return;
            }
            showLoading("正在连接");
            CameraUtil.getInstence().connect(new CameraUtil.SearchCall() {
                @Override
                public void searchResponse(boolean success) {
                    hideLoading();
                    if (success) {
                        ToastUtils.showShort("连接成功");
                    } else {
                        ToastUtils.showShort("连接失败");
                    }
                }
            });
        }
    }
}
