/*
 * Shows the start-up screen. It requests storage write and read permissions and, once both are
 * granted, sets up logging and the database. On a first run it shows the auto-check panel and
 * hands the result view to an AutoCheckSerialPresenter; on any other run it opens MainActivity
 * after 500 ms. The presenter reports back through the CheckListener methods. A success or a
 * finish raises a dialog whose confirm starts checkSerialGun and whose cancel opens MainActivity.
 * A found-gun result, or the home button once checking is done, goes through goHome.
 */
package zcp.hh.com.androidzcp.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.serial.SerialPortManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.dialog.CommonDialog;
import zcp.hh.com.androidzcp.presenter.AutoCheckSerialPresenter;
import zcp.hh.com.androidzcp.util.DbUtil;
import zcp.hh.com.androidzcp.util.LogUtil;
import zcp.hh.com.androidzcp.util.NotificationUtil;

public class Welcome extends LibActivity implements AutoCheckSerialPresenter.CheckListener {
    @BindView(R.id.tv_result)
    TextView tvResult;
    @BindView(R.id.rl_auto_check)
    RelativeLayout rlAutoCheck;
    @BindView(R.id.btn_gohome)
    Button btnGohome;
    AutoCheckSerialPresenter autoCheckSerialPresenter;
    /**
     * Set by each of the three presenter callbacks; until then the home button only shows a wait
     * message.
     */
    boolean checkFinish = false;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_wel);
    }

    @Override
    public void setListener() {
    }

    @Override
    public void fillView() {
        ButterKnife.bind(this);
        NotificationUtil.init(getApplicationContext());
        NotificationUtil.disLink();
        final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        // requestEach emits one Permission per requested permission, so with two permissions
        // accept runs twice.
        new RxPermissions(this)
                .requestEach(permissions)
                .subscribe(new Consumer<Permission>() {
                    // Lives in the consumer, so it keeps counting across both emissions. The
                    // start-up below runs only on the emission that brings the count to 2.
                    int count = 0;

                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            count++;
                            if (count == permissions.length) {
                                XLog.i("---------------- app version:" + AppUtils.getAppVersionName() + ",model:" + Build.MODEL + "," +
                                        "android:" + Build.VERSION.RELEASE);
                                // Logging and database setup run only after every requested
                                // permission has been granted.
                                LogUtil.init();
                                DbUtil.setDb();
                                // First run keeps the user here for the serial auto-check; the
                                // presenter drives tvResult and calls back into this activity.
                                if (Machine.getInstance().isFirstRun) {
                                    rlAutoCheck.setVisibility(View.VISIBLE);
                                    autoCheckSerialPresenter = new AutoCheckSerialPresenter(tvResult, Welcome.this);
                                } else {
                                    // Not a first run: the panel stays hidden, and MainActivity
                                    // opens half a second later, after which this screen closes.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            goActivity(new Intent(Welcome.this, MainActivity.class));
                                            finish();
                                        }
                                    }, 500);
                                }
                            }
                        } else {
                            // A single denied permission ends the screen, even if the other one
                            // was granted.
                            ToastUtils.showShort("permission deny");
                            Welcome.this.finish();
                        }
                    }
                });
    }

    @Override
    public void unbind() {
    }

    @Override
    public void onCheckSuccess() {
        // Set before the dialog appears, so the home button works even if the dialog is left open.
        checkFinish = true;
        XLog.i("on check success");
        SerialPortManager.getInstance().clear();
        // The dialog is built on the UI thread, because the thread this callback arrives on is not
        // assumed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XLog.i("check gun dialog");
                new CommonDialog(Welcome.this)
                        .setTitle("是否检测发令枪")
                        .show(new CommonDialog.ConfirmCallBack() {
                            @Override
                            public void onConfirm() {
                                XLog.i("onConfirm check gun");
                                // autoCheckSerialPresenter is non-null here only because it was
                                // created in the first-run branch that started the check.
                                autoCheckSerialPresenter.checkSerialGun();
                            }

                            @Override
                            public void onCancel() {
                                goActivity(new Intent(Welcome.this, MainActivity.class));
                                finish();
                            }
                        });
            }
        });
    }

    @Override
    public void onCheckFinish() {
        // Same flow as onCheckSuccess, except that the dialog also carries a tip.
        checkFinish = true;
        XLog.i("on check finish");
        SerialPortManager.getInstance().clear();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XLog.i("check gun dialog");
                new CommonDialog(Welcome.this)
                        .setTitle("是否检测发令枪")
                        .setTip("检测发令枪需连接发令枪测试")
                        .show(new CommonDialog.ConfirmCallBack() {
                            @Override
                            public void onConfirm() {
                                XLog.i("onConfirm check gun");
                                autoCheckSerialPresenter.checkSerialGun();
                            }

                            @Override
                            public void onCancel() {
                                goActivity(new Intent(Welcome.this, MainActivity.class));
                                finish();
                            }
                        });
            }
        });
    }

    @Override
    public void onFindGunFinish(String msg) {
        XLog.i("onFindGunFinish:" + msg);
        checkFinish = true;
        ToastUtils.showShort(msg);
        // The message is shown as a toast, and then the screen moves on after the goHome delay.
        goHome();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.btn_gohome)
    public void onViewClicked() {
        // Pressing the button before any presenter callback has arrived only shows a toast.
        if (!checkFinish) {
            ToastUtils.showShort("请等待检测完成");
            return;
        }
        // The presenter is null when this was not a first run, because no check was started.
        if (autoCheckSerialPresenter != null)
            autoCheckSerialPresenter.stopCheckGun();
        goHome();
    }

    public void goHome() {
        // Hidden so the button cannot be pressed again during the one-second delay.
        btnGohome.setVisibility(View.GONE);
        SerialPortManager.getInstance().clear();
        // MainActivity opens 1000 ms later, and this screen then finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                goActivity(new Intent(Welcome.this, MainActivity.class));
                finish();
            }
        }, 1000);
    }
}
