/*
 * Holds a device settings screen that loads the current configuration from the Machine singleton
 * and from key-value preferences into its views, and writes changes back as the user makes them.
 * Views are bound with ButterKnife in setContentView, toggle and long-press listeners are attached
 * in setListener, and fillView fills the views and creates the shared progress dialog spot, which
 * the later jobs use. Heavier work on the local Student table runs on RxJava io threads or xUtils
 * tasks and reports progress as RxMsg items to observers on the main thread. That work covers
 * Excel imports in four column layouts, photo-folder copies, score queries for upload, restore,
 * deletion and generated test data. A USB broadcast receiver is registered only between onResume
 * and onPause, and the hard-recheck action restarts through Welcome and then ends the process.
 */
package zcp.hh.com.androidzcp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.annotation.IdRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileInputStream;
import com.google.gson.Gson;
import com.hh.rfidlib.RxUSBShenfenReader;
import com.jkkc.cn.recorder.util.SystemValue;
import com.udisk.lib.CommonSelectCallBack;
import com.udisk.lib.SelectMode;
import com.udisk.lib.StyleColor;
import com.udisk.lib.UsbDialogFrament;

import dmax.dialog.SpotsDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import jxl.Sheet;
import jxl.Workbook;

import org.xutils.common.task.AbsTask;
import org.xutils.common.util.KeyValue;
import org.xutils.common.util.MD5;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import zcp.hh.com.androidzcp.Constant;
import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.MyApplication;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.dialog.CommonDialog;
import zcp.hh.com.androidzcp.dialog.LepaoSet;
import zcp.hh.com.androidzcp.dialog.PlatformSelectDialog;
import zcp.hh.com.androidzcp.dialog.PopDialog;
import zcp.hh.com.androidzcp.dialog.ServerConfigDialog;
import zcp.hh.com.androidzcp.dialog.TipDialog;
import zcp.hh.com.androidzcp.entity.BWScore;
import zcp.hh.com.androidzcp.entity.PlatformItem;
import zcp.hh.com.androidzcp.entity.RxMsg;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.entity.cangao.CGResponse;
import zcp.hh.com.androidzcp.entity.cangao.CGzhongkao;
import zcp.hh.com.androidzcp.entity.huaian.Strsync;
import zcp.hh.com.androidzcp.entity.wuhan.WHFileResponse;
import zcp.hh.com.androidzcp.entity.wuhan.WHRequest;
import zcp.hh.com.androidzcp.presenter.ExportToExcelPresenter;
import zcp.hh.com.androidzcp.presenter.ICCardReaderPresenter;
import zcp.hh.com.androidzcp.presenter.ReadCardViewPresenter;
import zcp.hh.com.androidzcp.presenter.SpinnerPresenterUtils;
import zcp.hh.com.androidzcp.presenter.SyncDataPresenter;
import zcp.hh.com.androidzcp.presenter.UploadScorePresenter;
import zcp.hh.com.androidzcp.util.BWUtil;
import zcp.hh.com.androidzcp.util.CameraUtil;
import zcp.hh.com.androidzcp.util.DbUtil;
import zcp.hh.com.androidzcp.util.MyRegexUtils;
import zcp.hh.com.androidzcp.util.ShareUtil;

public class Setting extends LibActivity implements AdapterView.OnItemSelectedListener {
    /**
     * The receiver below treats any broadcast carrying this action as a USB permission result and
     * reads the granted flag and the device from its extras, so the permission request that sends
     * it has to use exactly this action string.
     */
    public final static String ACTION_DEVICE_PERMISSION = "com.linc.USB_PERMISSION";
    /**
     * These four codes never go through startActivityForResult; selectXls passes one of them
     * straight to the InputStream overload of onActivityResult, where each code selects a
     * different column layout for the sheet.
     */
    private static final int REQUEST_CHOOSER_EXCEL = 1234;
    private static final int REQUEST_CHOOSER_xiao = 1235;
    private static final int REQUEST_CHOOSER_da = 1236;
    private static final int REQUEST_CHOOSER_army = 1237;

    @BindView(R.id.btn_hard_recheck)
    Button btnHardRecheck;
    @BindView(R.id.sw_autostart)
    Switch swAutoStart;
    @BindView(R.id.rb_xindao)
    RadioButton rbXindao;
    @BindView(R.id.rb_xindao1)
    RadioButton rbXindao1;
    @BindView(R.id.rb_xindao2)
    RadioButton rbXindao2;
    @BindView(R.id.rb_xindao3)
    RadioButton rbXindao3;
    @BindView(R.id.rb_xindao4)
    RadioButton rbXindao4;
    @BindView(R.id.btn_query)
    Button btn_query;
    @BindView(R.id.btn_import)
    Button btn_import;
    @BindView(R.id.btn_file)
    Button btn_file;
    @BindView(R.id.btn_cs)
    Button btn_cs;
    @BindView(R.id.btn_del)
    TextView btn_del;
    @BindView(R.id.btn_single)
    Button btn_single;
    @BindView(R.id.btn_hf)
    Button btn_hf;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * Counter and timestamp for the hidden five-tap gesture on tv_platform; both are read and
     * updated only in the tv_platform case of onClick.
     */
    int clickCount;
    long clickTime;
    @BindView(R.id.sw_broadcast)
    Switch swBroadcast;
    @BindView(R.id.btn_export)
    Button btn_export;
    @BindView(R.id.btn_syncfile)
    Button btn_syncfile;
    @BindView(R.id.tv_platform)
    TextView tvPlatform;
    @BindView(R.id.rg_xindao)
    RadioGroup rgXindao;
    @BindView(R.id.et_time)
    EditText etTime;
    @BindView(R.id.btn_creatscore)
    Button btn_creatscore;
    @BindView(R.id.cb_wifi)
    CheckBox cb_wifi;
    @BindView(R.id.cb_print)
    CheckBox cb_print;
    @BindView(R.id.btn_back)
    Button btnBack;
    @BindView(R.id.et_mac)
    EditText etMac;
    @BindView(R.id.btn_savemac)
    Button btnSavemac;
    @BindView(R.id.btn_save)
    Button btnSave;
    @BindView(R.id.sw_timetype)
    Switch swTimetype;
    @BindView(R.id.tv_onlyId)
    TextView tv_onlyId;
    @BindView(R.id.btn_saveip)
    Button btn_saveip;
    @BindView(R.id.et_ip)
    EditText et_ip;
    @BindView(R.id.sw_atnow)
    Switch sw_atnow;
    /**
     * Project names, sorted with a Chinese collator in fillView; onItemSelected indexes into this
     * same list, so its order has to stay the order that was handed to the spinner.
     */
    List<String> projectList;
    /**
     * Progress dialog shared by the mock-data, score-template and network jobs; it is null until
     * fillView has created it.
     */
    SpotsDialog spot;
    @BindView(R.id.btn_sync)
    Button btn_sync;
    @BindView(R.id.rg_cardtype)
    RadioGroup rgCardtype;
    @BindView(R.id.btn_upload_to_socket)
    Button btnUploadToSocket;
    @BindView(R.id.btn_set)
    Button btn_set;
    @BindView(R.id.btn_upload_to_web)
    Button btn_upload_to_web;
    @BindView(R.id.cb_camera)
    CheckBox cbCamera;
    @BindView(R.id.tv_camera_id)
    TextView tvCameraId;

    ReadCardViewPresenter readCardViewPresenter;
    SyncDataPresenter syncDataPresenter;
    UploadScorePresenter uploadScorePresenter;
    @BindView(R.id.rg_read_card_type)
    RadioGroup rgReadCardType;
    @BindView(R.id.sp_select_project)
    AppCompatSpinner spSelectProject;
    ExportToExcelPresenter exportToExcelPresenter;
    @BindView(R.id.cb_allow_temp)
    CheckBox cbAllowTemp;
    @BindView(R.id.cb_allow_retest)
    CheckBox cbAllowRetest;

    @Override
    public void setContentView() {
        // Inflates the layout, binds the @BindView fields and builds the presenters; they are kept
        // in fields because later click handlers and the USB receiver call into them. The title
        // gets the app version name appended, and tv_onlyId shows the Android ID.
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        // The read-card radio group is handed to its presenter here; nothing else in this class
        // touches rgReadCardType afterwards.
        readCardViewPresenter = new ReadCardViewPresenter(rgReadCardType);
        syncDataPresenter = new SyncDataPresenter(this);
        uploadScorePresenter = new UploadScorePresenter(this);
        clickCount = 0;
        tvTitle.setText("设置 V:" + AppUtils.getAppVersionName());
        exportToExcelPresenter = new ExportToExcelPresenter();
        tv_onlyId.setText(DeviceUtils.getAndroidID());
    }


    @Override
    public void setListener() {
        // A long press on btn_cs asks before filling the Student table with 1000 generated rows; a
        // normal tap on the same button goes through onClick to change().
        btn_cs.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new AlertDialog.Builder(Setting.this).setTitle("系统提示")
                        .setMessage("是否生成模拟数据")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                spot.show();
                                spot.setMessage("请稍等");
                                // Each generated row gets stuNum "1000" to "1999", the temporary
                                // grade and class label that del() later matches, bianhao (i+1)%30
                                // so 1..29 and then 0, and a random result from getTime between
                                // 03:00.00 and 04:59.99. Example: i=29 gives stuNum "1029" and
                                // bianhao "0".
                                List<Student> list = new ArrayList<>();
                                for (int i = 0; i < 1000; i++) {
                                    Student s = new Student();
                                    s.setStuNum((i + 1000) + "");
                                    s.setSex("男");
                                    s.setClazz("临时");
                                    s.setGrade("临时");
                                    s.setBianhao((i + 1) % 30 + "");
                                    s.setResult(getTime((long) (180000 + Math.random() * 2 * 60 * 1000)));
                                    list.add(s);
                                }
                                try {
                                    // The 1000 rows are saved in one call from this click handler
                                    // on the UI thread; on DbException the dialog is still
                                    // dismissed and the exception message is toasted.
                                    DbUtil.db.save(list);
                                    spot.dismiss();
                                    ToastUtils.showShort("插入成功");
                                } catch (DbException e) {
                                    spot.dismiss();
                                    ToastUtils.showShort(e.getMessage());
                                }
                            }
                        }).setNegativeButton("取消", null).show();
                return true;
            }
        });

        cb_wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The Wi-Fi flag goes through ShareUtil under its own key, while most other
                // toggles here use SPUtils; any reader must use the same store, as fillView does.
                ShareUtil.put(Setting.this, "HYNET", b);
            }
        });

        cb_print.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // These three check boxes write straight into the Machine singleton, and fillView
                // reads the same Machine fields back to restore them.
                Machine.getInstance().setAutoPrint(b);
            }
        });

        cbAllowTemp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Machine.getInstance().setAllowTemp(isChecked);
            }
        });
        cbAllowRetest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Machine.getInstance().setAllowRetest(isChecked);
            }
        });

        cbCamera.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The camera flag is stored under CAMERA in SPUtils; fillView restores the check
                // box from that key.
                SPUtils.getInstance().put("CAMERA",isChecked);
            }
        });
        tvCameraId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the camera id runs CameraUtil's search behind a loading dialog. On
                // success the id that CameraUtil left in SystemValue.deviceId is shown and stored
                // under DEVICEID; otherwise the old id stays and only a completion toast appears.
                showLoading("正在搜索");
                CameraUtil.getInstence().startSearch(Setting.this, new CameraUtil.SearchCall() {
                    @Override
                    public void searchResponse(boolean isSuc) {
                        hideLoading();
                        if (isSuc){
                            tvCameraId .setText(SystemValue.deviceId);
                            SPUtils.getInstance().put("DEVICEID",SystemValue.deviceId);
                        }else {
                            ToastUtils.showShort("搜索完成");
                        }
                    }
                });

            }
        });
        btn_syncfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies every plain file of a chosen folder, from a USB drive (UsbFile) or from
                // local storage (File), into Constant.PHOTOPATH on an io thread, sending progress
                // as RxMsg items to getObserver.
                new UsbDialogFrament.Builder(Setting.this)
                        .setFilter(".*") // 过滤文件格式
                        .setSelectCallBack(new CommonSelectCallBack() {
                            @Override
                            public void onSelectSingleCallBack(Object file) {
                                // The target folder is created here before the loading dialog
                                // shows, and each background branch checks and creates it again
                                // before copying.
                                File fp = new File(Constant.PHOTOPATH);
                                if (!fp.exists())
                                    fp.mkdirs();
                                showLoading("正在导入头像");
                                if (file instanceof  UsbFile){
                                    Observable.create(new ObservableOnSubscribe<RxMsg>() {
                                        @Override
                                        public void subscribe(ObservableEmitter<RxMsg> e) throws Exception {
                                            try {
                                                UsbFile usbFile = (UsbFile) file;
                                                InputStream is = null;
                                                OutputStream uos = null;
                                                // listFiles on a UsbFile can throw IOException; that
                                                // case skips the loop, is caught by the outer catch
                                                // and is reported as a copy failure.
                                                UsbFile[] files = usbFile.listFiles();
                                                if (files != null && files.length!=0){
                                                    int failedCount = 0;
                                                    int successCount = 0;
                                                    File fp = new File(Constant.PHOTOPATH);
                                                    if (!fp.exists())
                                                        fp.mkdirs();
                                                    // Subfolders are skipped but still counted in
                                                    // files.length, so the progress total can exceed
                                                    // what is copied; e.g. 10 entries with 2 folders
                                                    // show up to 10/10 yet copy at most 8 files.
                                                    for (int i= 0;i<files.length;i++){
                                                        if (files[i].isDirectory())
                                                            continue;
                                                        String msg = String.format("正在复制：%s,%d/%d", files[i].getName(),i+1,files.length);
                                                        e.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING,msg));
                                                        try {
                                                            // An existing photo with the same name is removed
                                                            // before the new one is written.
                                                            File temp = new File(Constant.PHOTOPATH,files[i].getName());
                                                            if (temp.exists())
                                                                temp.delete();
                                                            is = new UsbFileInputStream(files[i]);
                                                            uos = new BufferedOutputStream(new FileOutputStream(temp)); // 用输出流写到指定的位置
                                                            // Copies in 8 KB blocks until read returns -1; a
                                                            // failure in one file is counted in failedCount and
                                                            // the loop moves on to the next file.
                                                            byte[] bytes = new byte[8 * 1024];
                                                            int len;
                                                            while ((len = is.read(bytes)) != -1) {
                                                                uos.write(bytes, 0, len);
                                                            }
                                                            uos.flush();
                                                            successCount++;
                                                        } catch (Exception e1) {
                                                            failedCount++;
                                                            e1.printStackTrace();
                                                        } finally {
                                                            if (is!=null){
                                                                try {
                                                                    is.close();
                                                                } catch (IOException e1) {
                                                                }
                                                            }
                                                            if (uos!=null){
                                                                try {
                                                                    uos.close();
                                                                } catch (IOException e1) {
                                                                } finally {
                                                                    // uos is reset so the finally of a later file does
                                                                    // not close this stream a second time.
                                                                    uos = null;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // Any failed file turns the whole run into an error
                                                    // whose text carries both counts, e.g. 18 copied and
                                                    // 2 failed; the return skips the onComplete below.
                                                    if (failedCount>0){
                                                        e.onError(new Error(String.format("复制成功%d个，复制失败%d个",successCount,failedCount)));
                                                        return;
                                                    }else {
                                                        e.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG,"复制完成共" + successCount + "个"));
                                                    }
                                                }else {
                                                    // An empty folder or a null listing is sent as
                                                    // TYPE_SEND_MSG, which getObserver's onNext does not
                                                    // handle, so only the following onComplete hides the
                                                    // loading dialog.
                                                    e.onNext(new RxMsg(RxMsg.TYPE_SEND_MSG,"当前文件夹下的文件为空, 请检查目录是否正确"));
                                                }
                                            } catch (IOException e1) {
                                                e1.printStackTrace();
                                                e.onError(new Error("复制失败,"+e1.toString()));
                                            }
                                            e.onComplete();


                                        }
                                    })
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(getObserver());
                                }else if (file instanceof File){
                                    Observable.create(new ObservableOnSubscribe<RxMsg>() {
                                        @Override
                                        public void subscribe(ObservableEmitter<RxMsg> e) {
                                            try {
                                                File[] files = ((File) file).listFiles();
                                                if (files != null && files.length!=0){

                                                    // Copying the photo folder onto itself is refused;
                                                    // the check appends "/" to the absolute path, so it
                                                    // only matches when Constant.PHOTOPATH ends with a
                                                    // slash.
                                                    if ((((File) file).getAbsolutePath()+"/").equals(Constant.PHOTOPATH)){
                                                        e.onError(new Error("目录为头像保存目录"));
                                                        return;
                                                    }
                                                    int successCount = 0;

                                                    File fp = new File(Constant.PHOTOPATH);

                                                    if (!fp.exists())
                                                        fp.mkdirs();

                                                    for (int i= 0;i<files.length;i++){
                                                        if (files[i].isDirectory())
                                                            continue;
                                                        // Unlike the USB branch this progress index starts
                                                        // at 0, so the last file of n shows (n-1)/n.
                                                        String msg = String.format("正在复制：%s,%d/%d", files[i].getName(),i,files.length);
                                                        e.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING,msg));
                                                        // 新建目标文件
                                                        FileInputStream is = null;
                                                        FileOutputStream uos = null;
                                                        try {
                                                            is = new FileInputStream(files[i]);
                                                            uos = new FileOutputStream(new File(Constant.PHOTOPATH,files[i].getName())); // 用输出流写到指定的位置
                                                            // A 1 KB buffer here against 8 KB in the USB branch;
                                                            // FileOutputStream truncates an existing target
                                                            // instead of deleting it first.
                                                            byte[] bytes = new byte[1024];
                                                            int len;
                                                            while ((len = is.read(bytes)) != -1) {
                                                                uos.write(bytes, 0, len);
                                                            }
                                                            uos.flush();
                                                            successCount++;

                                                        } catch (Exception e1) {
                                                            // A failed file ends the stream with its error but
                                                            // the loop keeps going. Later failures, onNext and
                                                            // onComplete calls are then dropped, so the user
                                                            // sees only the first failure.
                                                            e.tryOnError(e1);
                                                        } finally {
                                                            if (is!=null){
                                                                try {
                                                                    is.close();
                                                                } catch (IOException e1) {
                                                                }
                                                            }
                                                            if (uos!=null){
                                                                try {
                                                                    uos.close();
                                                                } catch (IOException e1) {
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // successCount holds only files copied without an
                                                    // exception.
                                                    e.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG,"已复制"+successCount));
                                                }else {
                                                    e.onNext(new RxMsg(RxMsg.TYPE_SEND_MSG,"当前文件夹下的文件为空, 请检查目录是否正确"));
                                                }
                                            }catch (Exception ex){
                                                ex.printStackTrace();
                                                e.onError(ex);
                                            }
                                            e.onComplete();

                                        }
                                    })
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(getObserver());
                                }
                            }
                        })
                        .setSelectMode(SelectMode.SelectSingleDir) // 选择文件夹 ，  SelectSingleFile 为选择文件
                        .setStyleColor(StyleColor.Green)
                        .show();
            }
        });
        btn_creatscore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs creatTemp, which overwrites the result of every student row.
                creatTemp();
            }
        });
        //设置选择的信道
        rgXindao.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // Radio ids map to channels 0 to 4; fillView uses the reverse mapping, so both
                // switches have to change together.
                switch (i) {
                    case R.id.rb_xindao:
                        Machine.getInstance().setChannel(0);
                        break;
                    case R.id.rb_xindao1:
                        Machine.getInstance().setChannel(1);
                        break;
                    case R.id.rb_xindao2:
                        Machine.getInstance().setChannel(2);
                        break;
                    case R.id.rb_xindao3:
                        Machine.getInstance().setChannel(3);
                        break;
                    case R.id.rb_xindao4:
                        Machine.getInstance().setChannel(4);
                        break;
                }
            }
        });

        //设置读卡类型
        rgCardtype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // CARDTYPE true means rb_old is selected; any other checked id, rb_new included,
                // stores false, and fillView maps the flag back the same way.
                if (i == R.id.rb_old) {
                    SPUtils.getInstance().put("CARDTYPE", true);
                } else {
                    SPUtils.getInstance().put("CARDTYPE", false);
                }
            }
        });

        // Each switch below is set from its stored value before its listener is attached, so
        // restoring the state does not write it back to SPUtils.
        swTimetype.setChecked(SPUtils.getInstance().getBoolean("TIMETYPE"));
        swTimetype.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SPUtils.getInstance().put("TIMETYPE", b);
            }
        });
        swBroadcast.setChecked(SPUtils.getInstance().getBoolean("BROADCAST"));
        swBroadcast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SPUtils.getInstance().put("BROADCAST", b);
            }
        });
        swAutoStart.setChecked(SPUtils.getInstance().getBoolean("AUTOSTART"));
        swAutoStart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SPUtils.getInstance().put("AUTOSTART", b);
            }
        });

        //开启关闭 成绩立即上传，保存
        sw_atnow.setChecked(SPUtils.getInstance().getBoolean("ATNOW", true));
        // ATNOW is restored with a default of true, so this switch starts on until the user turns
        // it off, unlike the other switches, which default to off.
        sw_atnow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SPUtils.getInstance().put("ATNOW", b);
            }
        });
        // A long press on the hard-recheck button opens the LepaoSet dialog; a normal tap goes
        // through onClick and restarts the app after confirmation.
        btnHardRecheck.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                new LepaoSet(Setting.this, R.style.dialog).show();
                return true;
            }
        });

        // btn_del is a TextView used as a button; it calls del(), which asks before deleting the
        // temporary rows.
        btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                del();
            }
        });

    }

    @Override
    public void fillView() {
        // The dialog is created before anything else here because the listeners and background
        // jobs all use spot.
        spot = new SpotsDialog(this);
        // The three edit fields show the stored limit, socket server and mac; btn_save, btn_saveip
        // and btn_savemac write them back only after their checks pass.
        etTime.setText(Machine.getInstance().limit + "");
        et_ip.setText(Machine.getInstance().socketServer);
        etMac.setText(Machine.getInstance().mac);
        projectList = Constant.getProjectNames();

        // A Collator for Locale.CHINA orders the project names by that locale's rules instead of
        // by raw code point; the sorted list both fills the spinner and backs onItemSelected.
        Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(projectList, collator);

        // The spinner is preselected with Machine's current project name.
        SpinnerPresenterUtils.setSpinner(this, spSelectProject, projectList, Machine.getInstance().proName);
        spSelectProject.setOnItemSelectedListener(this);

        cb_wifi.setChecked((boolean) ShareUtil.get(this, "HYNET", false));
        cb_print.setChecked(Machine.getInstance().isAutoPrint);
        cbAllowTemp.setChecked(Machine.getInstance().isAllowTemp);
        cbAllowRetest.setChecked(Machine.getInstance().isAllowRetest);
        cbCamera.setChecked(SPUtils.getInstance().getBoolean("CAMERA"));
        // rb_new is checked whenever CARDTYPE is false or was never stored.
        rgCardtype.check(SPUtils.getInstance().getBoolean("CARDTYPE") ? R.id.rb_old : R.id.rb_new);
        tvCameraId.setText(SPUtils.getInstance().getString("DEVICEID","") );
        // A stored channel outside 0..4 leaves no radio button checked.
        switch (Machine.getInstance().channel) {
            case 0:
                rbXindao.setChecked(true);
                break;
            case 1:
                rbXindao1.setChecked(true);
                break;
            case 2:
                rbXindao2.setChecked(true);
                break;
            case 3:
                rbXindao3.setChecked(true);
                break;
            case 4:
                rbXindao4.setChecked(true);
                break;
            default:
                break;
        }
        // A long press on btn_set flips DOUBLECLICK, which defaults to true, and toasts the new
        // state. Example: on first use isdouble is true, so the toast says the feature is turned
        // off and false is stored.
        btn_set.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                boolean isdouble = SPUtils.getInstance().getBoolean("DOUBLECLICK", true);
                if (isdouble) {
                    ToastUtils.showShort("关闭双击加圈功能");
                } else {
                    ToastUtils.showShort("打开双击加圈功能");
                }
                SPUtils.getInstance().put("DOUBLECLICK", !isdouble);
                return true;
            }
        });
    }

    @Override
    public void unbind() {


    }

    @OnClick({R.id.btn_back, R.id.btn_save, R.id.btn_savemac, R.id.btn_cs, R.id.btn_query, R.id.btn_single, R.id.btn_file, R.id.btn_hf, R.id.tv_platform, R.id.btn_export, R.id.btn_set, R.id.btn_saveip, R.id.btn_sync, R.id.btn_upload_to_socket, R.id.btn_upload_to_web, R.id.btn_import, R.id.btn_config_platform, R.id.btn_hard_recheck})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_config_platform:
                new ServerConfigDialog(this).show();
                break;
            case R.id.btn_set:
                goSetting();
                break;
            case R.id.btn_file:
                goEs();
                break;
            case R.id.btn_hf:
                recover();
                break;
            case R.id.btn_export:

                // This case pulls student data from the PC through syncDataPresenter, so a socket
                // address must be configured first.
                if (TextUtils.isEmpty(Machine.getInstance().socketServer)) {
                    ToastUtils.showShort("Socket地址未配置");
                    return;
                }

                syncDataPresenter.syncStudentFromPC();
                break;
            case R.id.btn_hard_recheck:
                new CommonDialog(this).setTitle(getString(R.string.ui_restart_app))
                        .setTip(getString(R.string.ui_auto_check_hint))
                        .show(new CommonDialog.ConfirmCallBack() {
                            @Override
                            public void onConfirm() {
                                // After confirmation the IC card reader is destroyed, the USB ID
                                // reader is closed when Machine says it is used, Machine's save
                                // listeners are cleared and the first-run flag is set. Only then
                                // is Welcome started, before finish() and System.exit(0) end this
                                // activity and the process.
                                ICCardReaderPresenter.getInstance().onDestroy();
                                if (Machine.getInstance().useUsbReadId) {
                                    // getInstance receives the activity that MyApplication reports
                                    // as current, not necessarily this one.
                                    RxUSBShenfenReader.getInstance(MyApplication.getCurrActivity())
                                            .setPhotoDir(Constant.PHOTOPATH).close();
                                }
                                Machine.getInstance().removeAllOnSaveValueChangeListeners();
                                Machine.getInstance().setFirstRun(true);
                                startActivity(new Intent(Setting.this, Welcome.class));
                                finish();
                                System.exit(0);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                break;
            case R.id.btn_import:
                selectXls();
                break;
            case R.id.btn_cs:
                change();
                break;
            case R.id.btn_single:
                // SingleQuery opens on top of Setting, while Query below replaces it because this
                // screen finishes.
                startActivity(new Intent(this, SingleQuery.class));
                break;
            case R.id.btn_query:
                goActivity(new Intent(this, Query.class));
                this.finish();
                break;
            case R.id.tv_platform:
                // Five taps, each within 3000 ms of the previous one, open the platform chooser. A
                // gap of more than 3 s resets the count to 1, and since clickTime starts at 0 the
                // very first tap also takes the reset branch. Example: taps at 0, 1, 2, 3 and 4 s
                // reach 5 on the last one; a 4 s gap restarts at 1.
                clickCount++;
                if (SystemClock.elapsedRealtime() - clickTime > 3000) {
                    clickCount = 1;
                    clickTime = SystemClock.elapsedRealtime();
                } else {
                    clickTime = SystemClock.elapsedRealtime();
                    if (clickCount == 5) {
                        selectPlatform();
                        // Resetting to 0 makes the next tap start a new sequence.
                        clickCount = 0;
                    }
                }
                break;
            case R.id.btn_save:
                // The limit must be non-empty, all digits and at least 3. Example: "2" is rejected
                // as too small, "10" is saved, and a digit string too large for int such as
                // "9999999999" fails parseInt and shows the out-of-range toast.
                String limitText = etTime.getText().toString().trim();
                if (TextUtils.isEmpty(limitText)) {
                    ToastUtils.showShort(MyApplication.getStr(R.string.str35));
                    return;
                }

                if (MyRegexUtils.checkIsDigit(limitText)) {
                    try {
                        int time = Integer.parseInt(limitText);
                        if (time < 3) {
                            ToastUtils.showShort("设置值过小，请设置为大于等于3秒");
                            return;
                        }
                        Machine.getInstance().setLimit(time);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        ToastUtils.showShort("数据超出范围");
                    }

                } else {
                    ToastUtils.showShort("数据不合法");
                }


                break;
            case R.id.btn_saveip:
                String ip = et_ip.getText().toString().trim();
                if (TextUtils.isEmpty(ip)) {
                    ToastUtils.showShort("IP地址为空");
                    return;
                }

                // Only text that passes MyRegexUtils.checkIsIPAddress is stored as the socket
                // server.
                if (MyRegexUtils.checkIsIPAddress(ip)) {
                    Machine.getInstance().setSocketServer(ip);
                    ToastUtils.showShort("保存成功");
                } else {
                    ToastUtils.showShort("无效的IP地址");
                }
                break;
            case R.id.btn_savemac:
                // The MAC text is stored after trimming, as typed; only emptiness is checked.
                String mac = etMac.getText().toString().trim();
                if (TextUtils.isEmpty(mac)) {
                    ToastUtils.showShort("保存MAC地址不能为空");
                    return;
                }
                ToastUtils.showShort("保存成功");
                Machine.getInstance().setMac(mac);
                break;
            case R.id.btn_sync:
                // Platform sync needs a platform, which is chosen through the hidden five-tap
                // dialog.
                if (TextUtils.isEmpty(Machine.getInstance().platform)) {
                    ToastUtils.showShort("请选择平台");
                    return;
                }
                syncDataPresenter.syncByPlatform();
                break;
            // Both upload buttons share the network check and the score query; the two inner
            // switches pick the required address and the upload target from the same view id.
            case R.id.btn_upload_to_socket:
            case R.id.btn_upload_to_web:
                // Without a network the toast is shown and the system settings screen is opened.
                if (!NetworkUtils.isConnected()) {
                    ToastUtils.showShort(R.string.msg_conncet_network);
                    openSetting();
                    return;
                }
                switch (view.getId()) {
                    case R.id.btn_upload_to_socket:
                        if (TextUtils.isEmpty(Machine.getInstance().socketServer)) {
                            ToastUtils.showShort("请配置Socket地址");
                            return;
                        }
                        break;
                    case R.id.btn_upload_to_web:
                        if (TextUtils.isEmpty(Machine.getInstance().url)) {
                            ToastUtils.showShort("请配置服务器地址");
                            return;
                        }
                        break;
                }

                showLoading("正在查询数据...");

                // The query runs on an io thread and the list reaches onNext on the main thread,
                // where the view captured from the click decides which presenter method uploads
                // it.
                Observable
                        .create(new ObservableOnSubscribe<List<Student>>() {
                            @Override
                            public void subscribe(ObservableEmitter<List<Student>> e) {
                                try {
                                    // A row counts as scored only when result is neither
                                    // "00:00.00", null nor empty, so rows reset by resetRes or
                                    // never tested are left out of both uploads.
                                    List<Student> studentList = DbUtil.db
                                            .selector(Student.class)
                                            .where("result", "!=", "00:00.00")
                                            .and("result", "IS NOT", null)
                                            .and("result","!=","")
                                            .findAll();

                                    e.onNext(studentList);
                                    e.onComplete();
                                } catch (Exception err) {
                                    XLog.i("Exception:" + err);
                                    e.onError(err);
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
                                hideLoading();

                                // An empty result only toasts; no upload is started.
                                if (studentList == null || studentList.size() == 0) {
                                    ToastUtils.showShort("数据为空");
                                    return;
                                }

                                ToastUtils.showShort("已查询到数据" + studentList.size() + "条");
                                switch (view.getId()) {
                                    case R.id.btn_upload_to_socket:
                                        uploadScorePresenter.uploadToSocket(studentList);
                                        break;
                                    case R.id.btn_upload_to_web:
                                        uploadScorePresenter.uploadToWebServer(studentList);
                                        break;
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Query errors only hide the dialog; the exception itself was
                                // logged with XLog in subscribe.
                                hideLoading();
                            }

                            @Override
                            public void onComplete() {
                                hideLoading();
                            }
                        });
                break;
        }

    }



    /**
     * Lets the user pick one of four template names, then a .xls or .xlsx file from USB or local
     * storage; the name selects the request code and the opened stream goes to the InputStream
     * overload of onActivityResult.
     */
    private void selectXls() {
        List<String> dialogBtns = new ArrayList<String>();
        dialogBtns.add("常规模板");
        dialogBtns.add("国标小初高模板");
        dialogBtns.add("国标大学模板");
        dialogBtns.add("部队模板");
        PopDialog dialog = new PopDialog(this, R.style.dialog);
        dialog.show(dialogBtns, new PopDialog.StringCallBack() {
            @Override
            public void callback(final String name) {
                new UsbDialogFrament.Builder(Setting.this)
                        .setFilter(".*\\.(xls|xlsx)$") // 过滤文件格式
                        .setSelectCallBack(new CommonSelectCallBack() {
                            @Override
                            public void onSelectSingleCallBack(Object objFile) {

                                InputStream is = null;
                                // A UsbFile is read through UsbFileInputStream; any other object
                                // is cast to File, and a missing file only toasts and returns.
                                if (objFile instanceof UsbFile) {
                                    is = new UsbFileInputStream((UsbFile) objFile);
                                } else {
                                    try {
                                        is = new FileInputStream(((File) objFile));
                                    } catch (FileNotFoundException e) {
                                        ToastUtils.showShort(e.getMessage());
                                    }
                                }
                                if (is == null)
                                    return;
                                // The switch compares with the same literal labels added to
                                // dialogBtns above, so renaming a label requires renaming its case
                                // too.
                                switch (name) {
                                    case "常规模板":
                                        onActivityResult(REQUEST_CHOOSER_EXCEL, Activity.RESULT_OK, is);
                                        break;
                                    case "国标小初高模板":
                                        onActivityResult(REQUEST_CHOOSER_xiao, Activity.RESULT_OK, is);
                                        break;
                                    case "国标大学模板":
                                        onActivityResult(REQUEST_CHOOSER_da, Activity.RESULT_OK, is);
                                        break;
                                    case "部队模板":
                                        onActivityResult(REQUEST_CHOOSER_army, Activity.RESULT_OK, is);
                                        break;

                                }
                            }
                        })
                        .setSelectMode(SelectMode.SelectSingleFile) // 选择文件
                        .setStyleColor(StyleColor.Green)
                        .show();
            }
        });
    }

    /**
     * Choosing a platform stores its name and showSchool flag, then opens the server dialog
     * prefilled with that platform's default URL.
     */
    private void selectPlatform() {
        ArrayList<PlatformItem> items = Constant.getPlatformItems();

        PlatformSelectDialog dialog = new PlatformSelectDialog(this, R.style.dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show(items, new PlatformSelectDialog.CallBack() {
            @Override
            public void onCallBack(PlatformItem item) {
                Machine.getInstance().setPlatform(item.name);
                Machine.getInstance().setShowSchool(item.showSchool);
                new ServerConfigDialog(Setting.this).show(item.defaultUrl);
            }
        });
    }

    /**
     * 切换应用
     */
    private void change() {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which is how
            // the toast branch is reached; otherwise that package's welcome activity is started by
            // explicit component name.
            this.getPackageManager().getPackageInfo("com.lingkang.lksingle", 0);
            ComponentName comp = new ComponentName("com.lingkang.lksingle", "com.lingkang.lksingle.activity.WelComeActivity");
            Intent intent = new Intent();
            intent.setComponent(comp);
            intent.setAction("android.intent.action.VIEW");
            startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            ToastUtils.showShort("您还没有安装其他体测应用");
        }
    }

    /**
     * 恢复数据,从删除的备份数据中恢复
     */
    private void recover() {
        // The restore runs only after the user confirms; the StudentCOPY table it reads must
        // already hold a snapshot, and nothing in this class writes that table.
        TipDialog.Builder(this, R.style.dialog)
                .setTitle(getString(R.string.str32))
                .setMessage("是否进行一键恢复，恢复删除的数据")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int j) {

                        AbsTask<Object> task = new AbsTask<Object>() {
                            @Override
                            protected Object doBackground() throws Throwable {
                                DbUtil.db.getDatabase().beginTransaction();
                                try {
                                    // Restoring replaces the whole Student table with the
                                    // StudentCOPY snapshot in one transaction. If the insert fails
                                    // after the delete, the delete is rolled back and the error
                                    // goes to onError instead of the success toast.
                                    String deleteAll = "delete from Student";
                                    String restoreCopy = "insert into Student select * from StudentCOPY";

                                    DbUtil.db.execNonQuery(deleteAll);
                                    DbUtil.db.execNonQuery(restoreCopy);
                                    DbUtil.db.getDatabase().setTransactionSuccessful();
                                } finally {
                                    DbUtil.db.getDatabase().endTransaction();
                                }
                                return null;
                            }

                            @Override
                            protected void onSuccess(Object o) {
                                ToastUtils.showShort("数据恢复到上次删除操作之前");
                            }

                            @Override
                            protected void onError(Throwable throwable, boolean b) {
                                ToastUtils.showShort(throwable.getMessage());
                            }
                        };

                        // The dialog is dismissed right after the task is queued, not after it
                        // finishes; the result arrives later as a toast.
                        x.task().start(task);
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton("取消", null).show();
    }


    /**
     * Starts the system settings activity by explicit component name; openSetting below reaches
     * settings through the settings action instead.
     */
    private void goSetting() {
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.Settings");
        intent.setComponent(comp);
        intent.setAction("android.intent.action.VIEW");
        startActivity(intent);
    }

    private void goEs() {
        String packageNameES = "com.estrongs.android.pop";
        String packageNameRK = "com.android.rk";

        // Tries the launch intent of one file-manager package, falls back to a second package, and
        // toasts when neither is installed.
        Intent intent = this.getPackageManager().getLaunchIntentForPackage(packageNameES);
        if (intent == null) {
            intent = this.getPackageManager().getLaunchIntentForPackage(packageNameRK);
        }
        if (intent != null) {
            this.startActivity(intent);
        } else {
            ToastUtils.showLong("未找到文件管理器");
        }

    }

    @Override
    protected void onResume() {
        // The receiver is registered here and unregistered in onPause, so it only hears USB
        // broadcasts while the screen is in the foreground; the two calls must stay paired because
        // unregisterReceiver throws for a receiver that is not registered.
        super.onResume();
        IntentFilter usbFilter = new IntentFilter();
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);// 接取USB设备广播
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        usbFilter.addAction(ACTION_DEVICE_PERMISSION);
        registerReceiver(mUsbReceiver, usbFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 注销USB请求权限广播
        unregisterReceiver(mUsbReceiver);
    }

    /**
     * Attach and detach broadcasts are only logged; a permission broadcast whose granted extra is
     * true and whose device is not null calls exportToExcelPresenter.permissions().
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {// 接收权限的广播
        @Override
        public void onReceive(Context context, Intent intent) {
            String usbAction = intent.getAction();
            Log.e("setting", usbAction);
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(usbAction)) {
                // 设备插入

            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(usbAction)) {
                // 设备拔出

            } else if (ACTION_DEVICE_PERMISSION.equals(usbAction)) {
                synchronized (this) {
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (usbDevice != null) {
                            // 已经获得权限
                            exportToExcelPresenter.permissions();
                        }
                    }
                }
            }
        }
    };

    /**
     * Not the framework callback: selectXls calls this overload directly with an open stream. It
     * parses sheet 0 with jxl on an io thread, maps columns into Student rows by requestCode, then
     * saves or updates them, emitting RxMsg progress to getImportExcelObserver.
     */
    protected void onActivityResult(final int requestCode, final int resultCode, final InputStream is) {
        if (is == null)
            return;
        showLoading();
        Observable.create(new ObservableOnSubscribe<RxMsg>() {
            @Override
            public void subscribe(ObservableEmitter<RxMsg> e){
                Workbook wb = null;
                try {
                    // A workbook that cannot be parsed ends the stream at once with that
                    // exception; the finally below still closes the stream.
                    try {
                        wb = Workbook.getWorkbook(is);
                    } catch (Exception err){
                        e.onError(err);
                        return;
                    }

                    // Only the first sheet is read.
                    Sheet sheet = wb.getSheet(0);
                    List<Student> list = new ArrayList<Student>();
                    int columns = sheet.getColumns();
                    int rows = sheet.getRows();
                    // Row 0 is the header, so a sheet with one row or none holds no data; this
                    // path emits onError and falls through to the finally.
                    if (rows<=1)
                    {
                        e.onError(new Error("Excel内容为空"));
                    }else {// 这里的循环要从第2行开始的，因为第一行是属性
                        // fmt takes the 1-based data row, the number of data rows, rows kept so
                        // far and rows failed; fmt2 also puts a name or reason after the row
                        // number.
                        String fmt = "正在解释第%d行，共%d行,成功%d条,失败%d条";
                        String fmt2 = "正在解释第%d行%s，共%d行,成功%d条,失败%d条";
                        int failedCount = 0;
                        switch (requestCode){
                            case REQUEST_CHOOSER_EXCEL: // 常规模板
                                // Standard layout: column 0 name, 1 student number, 2 card number,
                                // 3 sex, 4 grade, 5 class, 6 xueji, 7 group name, 8 groupId; any
                                // further columns are ignored.
                                for (int r = 1; r < rows; r++) {
                                    Student s = new Student();
                                    String name = "";
                                    // Example: on data row 5 of a 101-row sheet with 3 rows kept
                                    // and 1 failed, the text reports row 5, total 100, success 3,
                                    // failed 1; the counts exclude the current row.
                                    String msg = String.format(fmt, r, (rows-1), list.size(), failedCount);
                                    e.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING,msg));
                                    // 循环字段数
                                    for (int c=0;c<columns;c++){
                                        switch (c){
                                            case 0: //姓名
                                                // name is kept in a local so the failure message of
                                                // column 1 can show it, which relies on column 0
                                                // being read first.
                                                name = sheet.getCell(c, r).getContents().trim();//获取配置标准模板的单元格的值,获取行列值是从0开始的。
                                                s.setName(name);
                                                break;
                                            case 1: // 学号
                                                String number = sheet.getCell(c, r).getContents().trim();
                                                // An empty number adds one to failedCount and
                                                // reports the row with the name read from column 0.
                                                if (TextUtils.isEmpty(number)){
                                                    XLog.i("name:" + sheet.getCell(0, r).getContents().trim() + ",stuNum is empty");
                                                    failedCount++;
                                                    String failMsg = String.format(fmt2, r, name, (rows-1), list.size(), failedCount);
                                                    failMsg += ",学号不能为空";
                                                    e.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING,failMsg));
                                                    continue;
                                                }
                                                s.setStuNum(number);
                                                Log.e("row", s.getStuNum());
                                                break;
                                            case 2: //体育卡号
                                                String cardNumber = sheet.getCell(c, r).getContents();
                                                s.setCardNum(cardNumber.trim());
                                                break;
                                            case 3: // 性别
                                                String gender = sheet.getCell(c, r).getContents();
                                                s.setSex(gender.trim());
                                                break;
                                            case 4: // 年级
                                                String grade = sheet.getCell(c, r).getContents();
                                                s.setGrade(grade.trim());
                                                break;
                                            case 5: // 班级
                                                String clazz = sheet.getCell(c, r).getContents();
                                                s.setClazz(clazz.trim());
                                                break;
                                            case 6: // 学籍号
                                                String xueji = sheet.getCell(c, r).getContents();
                                                s.setXueji(xueji.trim());
                                                break;
                                            case 7: // 教学班名称
                                                String group = sheet.getCell(c, r).getContents();
                                                s.setGroup(group.trim());
                                                break;
                                            case 8: // 组编号
                                                String groupId = sheet.getCell(c, r).getContents();
                                                s.setGroupId(groupId.trim());
                                                break;

                                        }
                                    }
                                    // With fewer than two columns no row ever gets a number, so
                                    // every row is dropped and the import ends with the
                                    // empty-result error.
                                    if (!TextUtils.isEmpty(s.getStuNum())){// 如果学号不为空
                                        // Every kept row gets the same fixed school value, in all
                                        // four layouts.
                                        s.setSchool("中长跑");
                                        list.add(s);
                                    }
                                }

                                break;
                            case REQUEST_CHOOSER_xiao:
                                // Primary and secondary template: 0 grade, 2 class, 3 number, 5
                                // name, 6 sex, 9 card, 10 group, 11 groupId; columns 1, 4, 7 and 8
                                // are not read.
                                for (int r = 1; r < rows; r++) {
                                    Student s = new Student();
                                    String msg = String.format(fmt, r, (rows-1), list.size(), failedCount);
                                    e.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING,msg));
                                    // 循环字段数
                                    for (int c=0;c<columns;c++){
                                        switch (c){
                                            case 0:
                                                String grade = sheet.getCell(c, r).getContents().trim();
                                                s.setGrade(grade);
                                                break;
                                            case 2:
                                                String clazz = sheet.getCell(c, r).getContents().trim();
                                                s.setClazz(clazz);
                                                break;
                                            case 3:
                                                String number = sheet.getCell(c, r).getContents().trim();
                                                if (TextUtils.isEmpty(number)){
                                                    XLog.i((rows -1) + "stuNum is empty");
                                                    failedCount++;
                                                    // The reason text fills the name slot of fmt2 and is
                                                    // appended once more after it.
                                                    String failMsg = String.format(fmt2, r, "学号不能为空", (rows-1), list.size(), failedCount);
                                                    failMsg += ",学号不能为空";
                                                    e.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING,failMsg));
                                                    // As in the standard layout, this skips only the
                                                    // column; the row is dropped by the stuNum check
                                                    // after the inner loop.
                                                    continue;
                                                }
                                                s.setStuNum(number);
                                                break;
                                            case 5:
                                                String name = sheet.getCell(c, r).getContents();
                                                s.setName(name.trim());
                                                break;
                                            case 6:
                                                String gender = sheet.getCell(c, r).getContents();
                                                s.setSex(gender.trim());
                                                break;
                                            case 9:
                                                String cardNum = sheet.getCell(c, r).getContents();
                                                s.setCardNum(cardNum.trim());
                                                break;
                                            case 10:
                                                String group = sheet.getCell(c, r).getContents();
                                                s.setGroup(group.trim());
                                                break;
                                            case 11:
                                                String groupId = sheet.getCell(c, r).getContents();
                                                s.setGroupId(groupId.trim());
                                                break;
                                        }
                                    }
                                    // Only rows with a student number are kept; the others were
                                    // already counted in failedCount.
                                    if (!TextUtils.isEmpty(s.getStuNum())){
                                        s.setSchool("中长跑");
                                        list.add(s);
                                    }
                                }
                                break;
                            case REQUEST_CHOOSER_da:
                                // University template: the same as the previous one up to column
                                // 6, then card, group and groupId come from columns 11, 12 and 13.
                                for (int r = 1; r < rows; r++) {
                                    Student s = new Student();
                                    String msg = String.format(fmt, r, (rows-1), list.size(), failedCount);
                                    e.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING,msg));
                                    // 循环字段数
                                    for (int c=0;c<columns;c++){
                                        switch (c){
                                            case 0:
                                                String grade = sheet.getCell(c, r).getContents().trim();
                                                s.setGrade(grade);
                                                break;
                                            case 2:
                                                String clazz = sheet.getCell(c, r).getContents().trim();
                                                s.setClazz(clazz);
                                                break;
                                            case 3:
                                                String number = sheet.getCell(c, r).getContents().trim();
                                                if (TextUtils.isEmpty(number)){
                                                    XLog.i((rows -1) + "stuNum is empty");
                                                    failedCount++;
                                                    String failMsg = String.format(fmt2, r, "学号不能为空", (rows-1), list.size(), failedCount);
                                                    failMsg += ",学号不能为空";
                                                    e.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING,failMsg));
                                                    continue;
                                                }
                                                s.setStuNum(number);
                                                break;
                                            case 5:
                                                String name = sheet.getCell(c, r).getContents();
                                                s.setName(name.trim());
                                                break;
                                            case 6:
                                                String gender = sheet.getCell(c, r).getContents();
                                                s.setSex(gender.trim());
                                                break;
                                            case 11:
                                                String cardNum = sheet.getCell(c, r).getContents();
                                                s.setCardNum(cardNum.trim());
                                                break;
                                            case 12:
                                                String group = sheet.getCell(c, r).getContents();
                                                s.setGroup(group.trim());
                                                break;
                                            case 13:
                                                String groupId = sheet.getCell(c, r).getContents();
                                                s.setGroupId(groupId.trim());
                                                break;
                                        }
                                    }
                                    if (!TextUtils.isEmpty(s.getStuNum())){
                                        s.setSchool("中长跑");
                                        list.add(s);
                                    }
                                }
                                break;
                            case REQUEST_CHOOSER_army:
                                // Army template: 0 name, 1 number, 2 card, 3 sex, 4 group, 5 unit,
                                // 6 groupId.
                                for (int r = 1; r < rows; r++) {
                                    Student s = new Student();
                                    String name = "";
                                    String msg = String.format(fmt, r, (rows-1), list.size(), failedCount);
                                    e.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING,msg));
                                    // 循环字段数
                                    for (int c=0;c<columns;c++){
                                        switch (c){
                                            case 0: //姓名
                                                name = sheet.getCell(c, r).getContents().trim();
                                                s.setName(name);
                                                break;
                                            case 1: // 编号
                                                String number = sheet.getCell(c, r).getContents().trim();
                                                if (TextUtils.isEmpty(number)){
                                                    XLog.i("name:" + sheet.getCell(0, r).getContents().trim() + ",stuNum is empty");
                                                    failedCount++;
                                                    // The failure text names the row's person and says
                                                    // that the number is empty.
                                                    String failMsg = String.format(fmt2, r, name, (rows-1), list.size(), failedCount);
                                                    failMsg += ",编号不能为空";
                                                    e.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING,failMsg));
                                                    continue;
                                                }
                                                s.setStuNum(number);
                                                Log.e("row", s.getStuNum());
                                                break;
                                            case 2: //体育卡号
                                                String cardNum = sheet.getCell(c, r).getContents();
                                                s.setCardNum(cardNum.trim());
                                                break;
                                            case 3: // 性别
                                                String gender = sheet.getCell(c, r).getContents();
                                                s.setSex(gender.trim());
                                                break;
                                            case 4:
                                                String group = sheet.getCell(c, r).getContents();
                                                s.setGroup(group.trim());
                                                break;
                                            case 5: // 同一列同时作为年级和班级
                                                String unit = sheet.getCell(c, r).getContents();
                                                s.setGrade(unit.trim());
                                                s.setClazz(unit.trim());
                                                break;
                                            case 6:
                                                String groupId = sheet.getCell(c, r).getContents();
                                                s.setGroupId(groupId.trim());
                                                break;
                                        }
                                    }
                                    if (!TextUtils.isEmpty(s.getStuNum())){
                                        s.setSchool("中长跑");
                                        list.add(s);
                                    }
                                }
                                break;
                        }

                        // No usable rows fails the import without touching the table.
                        if (list.size() == 0){
                            e.onError(new Error("数据解释为空，导入失败"));
                        }else {
                            try {

                                // Looks for any row already in the table to decide between insert
                                // and update. If none is, the whole list is written with replace;
                                // otherwise every row is updated by stuNum, and a row that updates
                                // nothing is a new student and is saved.
                                Student s = null;
                                // Example: if the first three numbers are new and the fourth is
                                // stored, the loop stops at i=3 and the whole list takes the
                                // update path.
                                for (int i = 0; i < list.size() && s == null; i++)
                                    s = DbUtil.db.findById(Student.class, list.get(i).getStuNum());
                                if (s == null)
                                {
                                    String fmt4 = "数据解释完成共%d行，正在保存数据...";
                                    e.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING,String.format(fmt4,list.size())));
                                    // replace writes the whole list in one call.
                                    DbUtil.db.replace(list);

                                    String fmt5 = "数据导入成功，共%d条";
                                    e.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG,String.format(fmt5,list.size())));
                                }else {
                                    String fmt6 = "数据解释完成共%d行，正在更新数据";
                                    String msg6 = String.format(fmt6,list.size());
                                    e.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING,msg6));
                                    int size = list.size();
                                    // Progress shows a 0-based index, e.g. "0/250 [number]" for
                                    // the first of 250 rows.
                                    String fmt7 = msg6 + ",%d/%d [%s]";
                                    for (int i=0;i<size;i++){
                                        Student item = list.get(i);

                                        String progress = String.format(fmt7, i, size,item.getStuNum());
                                        e.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING,progress));
                                        // Only name, cardNum, sex, grade, clazz and xueji are
                                        // updated for stored students, so their group, groupId,
                                        // school and result keep the old values; new students are
                                        // saved whole.
                                        if (DbUtil.db.update(Student.class, WhereBuilder.b("stuNum", "=", item.getStuNum()),
                                                new KeyValue("name", item.getName()),
                                                new KeyValue("cardNum", item.getCardNum()),
                                                new KeyValue("sex", item.getSex()),
                                                new KeyValue("grade", item.getGrade()),
                                                new KeyValue("clazz", item.getClazz()),
                                                new KeyValue("xueji", item.getXueji())) == 0)
                                            DbUtil.db.save(item);
                                    }
                                    String fmt8 = "数据更新完成，共%d条";
                                    e.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG,String.format(fmt8,list.size())));
                                }
                            } catch (Exception err){
                                // A database error during saving ends the stream with that error;
                                // rows written before it stay written, because no transaction
                                // wraps this loop.
                                e.onError(err);
                            }
                        }
                    }

                } catch (Exception e1) {
                    e.onError(e1);
                }
                finally {
                    // The workbook and then the stream are closed whatever happened above; errors
                    // while closing are only logged.
                    try {
                        if (wb!=null)
                            wb.close();

                        if (is!=null)
                            is.close();
                    } catch (Exception err){
                        XLog.i("import excel Exception:" + err);
                    }
                }
                // After an onError above this call has no effect, since the create emitter ignores
                // events once it has terminated.
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getImportExcelObserver())
        ;
    }

    /**
     * Observer for the Excel import: loading messages go to refresh, the finish message hides the
     * dialog, toasts and calls notifyUpdateDb on Machine. Errors hide the dialog and toast the
     * message, or toString when the message is null.
     */
    public Observer<RxMsg> getImportExcelObserver() {
        return new Observer<RxMsg>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(RxMsg rxMsg) {
                switch (rxMsg.type){
                    case RxMsg.TYPE_SEND_LOADING:
                        refresh(rxMsg.msg);
                        break;
                    case RxMsg.TYPE_ON_FINISH_MSG:
                        hideLoading();
                        ToastUtils.showShort(rxMsg.msg);
                        Machine.getInstance().notifyUpdateDb();
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                String msg = e.getMessage();
                ToastUtils.showShort(msg==null?e.toString():msg);
            }

            @Override
            public void onComplete() {
                hideLoading();
            }
        };
    }

    private void openSetting() {
        // Opens the general system settings screen by action; each network job calls it when no
        // connection is found.
        Intent intent = new Intent("android.settings.SETTINGS");
        startActivity(intent);
    }

    /**
     * Formats milliseconds as mm:ss.xx with hundredths. Example: 185430 ms gives m=3,
     * s=(185430-180000)/1000=5 and hundredths=(5430-5000)/10=43, so "03:05.43". Parts below 10 get
     * a leading zero, and minutes above 99 print all their digits.
     */
    public String getTime(long curTime) {
        int m = (int) (curTime / (60 * 1000));
        int s = (int) ((curTime - m * (60 * 1000)) / 1000);
        int mm = (int) ((curTime - m * (60 * 1000) - s * 1000) / 10);

        StringBuilder buf = new StringBuilder();
        buf.append(m > 9 ? m : ("0" + m)).append(":").append(s > 9 ? s : ("0" + s)).append(".")
                .append(mm > 9 ? mm : ("0" + mm));
        return buf.toString();
    }

    /**
     * Sends each student's number, the device mac and the stored result to the upload endpoint one
     * request at a time on the task thread, counting replies whose code is 0. Example: 50 students
     * with 48 code-0 replies toast 48.
     */
    private void syncCG() {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort(R.string.msg_conncet_network);
            openSetting();
            return;
        }
        spot.show();
        AbsTask<Integer> task = new AbsTask<Integer>() {
            @Override
            protected Integer doBackground() throws Throwable {
                // A null or empty table skips the network and reports 0.
                List<Student> res = DbUtil.db.findAll(Student.class);
                if (res != null && res.size() != 0) {
                    List<CGzhongkao> list = new ArrayList<>();
                    int size = res.size();
                    for (int i = 0; i < size; i++) {
                        CGzhongkao item = new CGzhongkao();
                        item.setNumber(res.get(i).getStuNum());
                        item.setDevice(Machine.getInstance().mac);
                        item.setScore(res.get(i).getResult());
                        list.add(item);
                    }
                    Gson gson = new Gson();
                    int count = 0;
                    for (int i = 0; i < list.size(); i++) {
                        // Each request is built fresh with the item's JSON as body and 30 s
                        // connect and read timeouts.
                        RequestParams params = new RequestParams(Machine.getInstance().url + "/index.php/Api/Epm/upload");
                        params.setBodyContent(gson.toJson(list.get(i)));
                        params.setConnectTimeout(30000);
                        params.setReadTimeout(30000);
                        // postSync blocks the task thread for each request; the reply's data field
                        // is itself JSON and is parsed a second time into CGResponse. Any
                        // exception stops the loop and reaches onError with its message.
                        Strsync strsync = x.http().postSync(params, Strsync.class);
                        CGResponse response = gson.fromJson(strsync.getData(), CGResponse.class);
                        if (response.getCode() == 0) {
                            count++;
                        }
                    }
                    return count;
                }
                return 0;
            }

            @Override
            protected void onSuccess(Integer res) {
                ToastUtils.showShort(String.format("上传成功%d条数据", res));
                spot.dismiss();
            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
                ToastUtils.showShort(ex.getMessage());
                spot.dismiss();
            }
        };
        x.task().start(task);
    }

    /**
     * Queries students whose result is not "00:00.00" and posts each through BWUtil with the item
     * type, number, card and result; a reply of "0" toasts success and any other reply is toasted
     * as it is.
     */
    private void synvBW() {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort(R.string.msg_conncet_network);
            openSetting();
            return;
        }
        String ip = et_ip.getText().toString().trim();
        if (TextUtils.isEmpty(ip)) {
            ToastUtils.showShort("ip地址不能为空");
            return;
        }
        AbsTask<List<Student>> task = new AbsTask<List<Student>>() {
            @Override
            protected List<Student> doBackground() throws Throwable {
                return DbUtil.db.selector(Student.class).where("result", "IS NOT", "00:00.00").findAll();
            }

            @Override
            protected void onSuccess(List<Student> students) {
                // A null list only closes the dialog.
                if (students == null) {
                    spot.dismiss();
                    return;
                }
                for (Student s : students) {
                    BWUtil.post("?type=SaveProjectTestResult",
                            BWUtil.getJsonFromMap(new BWScore(BWUtil.getItemType(), s.getStuNum(), s.getCardNum(), s.getResult())),
                            new org.xutils.common.Callback.CommonCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    if (result.equals("0")) {
                                        ToastUtils.showShort("上传成功");
                                    } else {
                                        ToastUtils.showShort(result);
                                    }
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    Log.e("submitMultipleResult", ex.getMessage());
                                }

                                @Override
                                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                                }

                                @Override
                                public void onFinished() {
                                    // Every request dismisses the same dialog when it finishes, so
                                    // it closes with the first finished reply.
                                    spot.dismiss();
                                }
                            });
                }
            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
                spot.dismiss();
            }
        };
        x.task().start(task);
        spot.show();
    }

    /**
     * Sets result back to "00:00.00" for each given student on a plain thread; a failed update is
     * printed and the loop goes on. Rows reset this way drop out of the upload queries, which skip
     * that value.
     */
    private void resetRes(List<Student> students){
        new Thread(new Runnable() {
            @Override
            public void run() {

                for (Student s : students){
                    try {
                        DbUtil.db.update(Student.class, WhereBuilder.b("stuNum", "=", s.getStuNum()),
                                new KeyValue("result", "00:00.00"));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Asks the server for a student list file for this device's mac, then downloads it and imports
     * it with excelWH.
     */
    private void requestWHFile() {
        spot.show();
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort(R.string.msg_conncet_network);
            openSetting();
            return;
        }
        WHRequest request = new WHRequest();
        request.setDeviceNum(Machine.getInstance().mac);
        // The sign is computed over the JSON of the request while its sign field is still unset,
        // and the request is serialized again, now with the sign, for the body.
        String json = new Gson().toJson(request);
        // 签名：请求体JSON拼接密钥后取MD5
        String sign = MD5.md5(json + "YOUR_SIGN_SECRET");
        request.setSign(sign);
        RequestParams params = new RequestParams(Machine.getInstance().url + "/index/Device/getStudentListFile");
        params.setBodyContent(new Gson().toJson(request));
        params.setConnectTimeout(30000);
        params.setReadTimeout(30000);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                spot.dismiss();
                // A body that Gson turns into null gives the parse-failure toast, and any serverNo
                // other than 200 shows the server's own message.
                WHFileResponse response = new Gson().fromJson(result, WHFileResponse.class);
                if (response == null) {
                    ToastUtils.showShort("解析失败");
                    return;
                }
                if (response.getServerNo() != 200) {
                    ToastUtils.showShort(response.getServerMsg());
                    return;
                }
                String serverFile = response.getServerData().getFile();
                // The download URL is the configured url cut at its last "/" plus the returned
                // path, and the local file keeps only the path's last segment under external
                // storage. Example: url "host/api" and file "/files/a.xls" give "host/files/a.xls"
                // and a local "a.xls".
                String download = Machine.getInstance().url.substring(0, Machine.getInstance().url.lastIndexOf("/"))
                        + serverFile;
                String path = Environment.getExternalStorageDirectory().getPath() + File.separator
                        + serverFile.substring(serverFile.lastIndexOf("/") + 1, serverFile.length());
                Log.e("文件", path);
                downloadFile(download, path);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                spot.dismiss();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Downloads into path with a 60 s connect timeout, shows a percentage in spot and hands the
     * saved File to excelWH.
     */
    private void downloadFile(String url, String path) {
        spot.show();
        RequestParams requestParams = new RequestParams(url);
        requestParams.setSaveFilePath(path);
        requestParams.setConnectTimeout(60000);
        x.http().get(requestParams, new org.xutils.common.Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Multiplying by 100L first keeps the math in long and avoids truncating to 0;
                // e.g. 500 of 2000 bytes gives 25%.
                spot.setMessage(100L * current / total + "%");
            }

            @Override
            public void onSuccess(File result) {
                excelWH(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Parses the downloaded sheet in its own layout: 0 card number, 1 student number, 2 name, 3
     * grade, 4 sex, 7 class; every data row is kept, even one without a number.
     */
    private void excelWH(final File file) {
        AbsTask<Object> task = new AbsTask<Object>() {
            @Override
            protected Object doBackground() throws Throwable {
                InputStream is = null;
                Workbook workbook = null;
                try {
                    is = new FileInputStream(file);
                    workbook = Workbook.getWorkbook(is);
                    Sheet sheet = workbook.getSheet(0);
                    int columns = sheet.getColumns();
                    int rows = sheet.getRows();
                    // An empty sheet returns without touching the table, and the task still
                    // completes through onSuccess.
                    if (rows <= 1) {
                        Log.e("ExcelParser", "Excel内容为空");
                        return null;
                    }
                    List<Student> list = new ArrayList<>();
                    for (int r = 1; r < rows; r++) {
                        Student student = new Student();
                        for (int c = 0; c < columns; c++) {
                            switch (c) {
                                case 0:
                                    String cardNum = sheet.getCell(c, r).getContents().trim();
                                    if (!TextUtils.isEmpty(cardNum)) {
                                        // Card numbers are parsed as long and zero-padded to ten
                                        // digits, e.g. "12345" becomes "0000012345"; a cell that
                                        // is not a number throws NumberFormatException, which ends
                                        // the import and is toasted in onError.
                                        student.setCardNum(String.format("%010d", Long.parseLong(cardNum)));
                                    }
                                    break;
                                case 1:
                                    student.setStuNum(sheet.getCell(c, r).getContents().trim());
                                    Log.e("row", student.getStuNum());
                                    break;
                                case 2:
                                    student.setName(sheet.getCell(c, r).getContents().trim());
                                    break;
                                case 3:
                                    student.setGrade(sheet.getCell(c, r).getContents().trim());
                                    break;
                                case 4:
                                    student.setSex(sheet.getCell(c, r).getContents().trim());
                                    break;
                                case 7:
                                    student.setClazz(sheet.getCell(c, r).getContents().trim());
                                    break;
                                default:
                                    break;
                            }
                        }
                        list.add(student);
                    }
                    // rows > 1 means the list is not empty here. Only one randomly chosen row is
                    // probed: if it is absent the whole list is written with replace, otherwise
                    // rows are updated by number and rows not yet stored are not inserted on this
                    // path.
                    Student s = DbUtil.db.findById(Student.class, list.get((int) (Math.random() * list.size())).getStuNum());
                    if (s == null) {
                        DbUtil.db.replace(list);
                    } else {
                        int size = list.size();
                        for (int i = 0; i < size; i++) {
                            Student item = list.get(i);
                            DbUtil.db.update(Student.class, WhereBuilder.b("stuNum", "=", item.getStuNum()),
                                    new KeyValue("name", item.getName()),
                                    new KeyValue("cardNum", item.getCardNum()),
                                    new KeyValue("sex", item.getSex()),
                                    new KeyValue("grade", item.getGrade()),
                                    new KeyValue("clazz", item.getClazz()),
                                    new KeyValue("xueji", item.getXueji()));
                        }
                    }
                } finally {
                    // Closing happens in finally, so a parse or database error still releases the
                    // workbook and stream before reaching onError.
                    if (workbook != null)
                        workbook.close();
                    if (is != null)
                        is.close();
                }
                return null;
            }

            @Override
            protected void onSuccess(Object o) {
                spot.dismiss();
                ToastUtils.showShort(getString(R.string.str_importsuc));
            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
                spot.dismiss();
                ToastUtils.showShort(ex.getMessage());
            }
        };
        x.task().start(task);
        // The message is set after the task starts; spot was already shown by downloadFile.
        spot.setMessage("正在解析文件");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind is called here after super.onCreate and again in setContentView.
        ButterKnife.bind(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the sorted projectList, and the chosen name becomes Machine's project
        // name.
        Machine.getInstance().setProName(projectList.get(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void del() {
        // After confirmation, deletes every Student whose grade is the temporary label used by the
        // generated rows, on the task thread, then calls notifyUpdateDb on Machine.
        TipDialog.Builder(this, R.style.dialog)
                .setTitle("系统提示")
                .setMessage("是否清除临时数据，请谨慎选择")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AbsTask<Object> task = new AbsTask<Object>() {
                            @Override
                            protected Object doBackground() throws Throwable {
                                String deleteTemp = "DELETE FROM Student where grade = '临时'";
                                String[] sqls = new String[]{deleteTemp};
                                for (String sql : sqls) {
                                    try {
                                        // A DbException from a statement is printed and skipped,
                                        // so onSuccess still runs even when the delete failed.
                                        DbUtil.db.execNonQuery(sql);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                                return null;
                            }

                            @Override
                            protected void onSuccess(Object o) {
                                Machine.getInstance().notifyUpdateDb();
                            }

                            @Override
                            protected void onError(Throwable throwable, boolean b) {

                            }
                        };
                        x.task().start(task);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Writes one fixed value into every student's result, one update per number, on the task
     * thread; a DbException is printed and swallowed, so the success toast appears in either case.
     */
    private void creatTemp(){
        spot.show();

        AbsTask<Object> task = new AbsTask<Object>() {
            @Override
            protected Object doBackground() throws Throwable {
                try {
                    List<Student> list = DbUtil.db.findAll(Student.class);
                    for (Student s : list) {
                        DbUtil.db.update(Student.class,WhereBuilder.b("stuNum","=",s.getStuNum()),new KeyValue("result","03:42:000"));
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onSuccess(Object o) {
                spot.dismiss();
                ToastUtils.showShort("数据生成成功");

            }

            @Override
            protected void onError(Throwable throwable, boolean b) {
                ToastUtils.showShort(throwable.getMessage());
            }
        };
        x.task().start(task);
    }

    /**
     * Observer for the photo copy: loading messages go to refresh and the finish message hides the
     * dialog and toasts, while TYPE_SEND_MSG items are not handled here. Unlike the import
     * observer it does not call notifyUpdateDb.
     */
    public Observer getObserver(){
        return new Observer<RxMsg>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(RxMsg rxMsg) {
                switch (rxMsg.type){
                    case RxMsg.TYPE_SEND_LOADING:
                        refresh(rxMsg.msg);
                        break;
                    case RxMsg.TYPE_ON_FINISH_MSG:
                        hideLoading();
                        ToastUtils.showShort(rxMsg.msg);
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                hideLoading();
                XLog.i("import data onError" + e.getMessage());
                // The whole message is compared exactly with one fixed USB write error text, which
                // gets a toast asking to replug the drive; any other error shows its message, or a
                // copy-failure prefix with toString when the message is null.
                if ("Could not write to device, result == -1 errno 1337 errno-lib could not be loaded!".equals(e.getMessage())){
                    ToastUtils.showShort("写入U盘错误，请拔出再重新插入再试");
                }
                else{
                    ToastUtils.showShort(e.getMessage()==null?"复制失败:" + e.toString():e.getMessage());
                }
                // A garbage collection is requested once the copy has ended, whether it failed or
                // completed.
                System.gc();

            }

            @Override
            public void onComplete() {
                hideLoading();
                System.gc();
            }
        };
    }
}
