/*
 * Builds the shared list of people about to be tested, Machine.sTestStudents, from many inputs: a
 * typed or scanned number, scanner-framed codes, encrypted QR text, card reads, ID cards,
 * fingerprints, group picks and bus events. Each person gets a free vest number taken from
 * Machine's bianHaoAndCardMap, walked in a circular order that begins at startVest and skips vests
 * already held. Single numbers go through addStu, ready Student objects through addStudent, and
 * groups through onEventGruup. All three first run checkParametersOK, which also writes the form
 * values back into Machine. The host must call onResume to register for bus events and the card
 * reader callback, and onPause to undo both. updateUI then scrolls the list and moves the vest
 * field past the last vest given out.
 */
package zcp.hh.com.androidzcp.presenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.hh.rfidlib.DataEntity;
import com.hh.rfidlib.IdCardMsg;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.common.task.AbsTask;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import uk.co.ribot.easyadapter.EasyAdapter;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.MyApplication;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.activity.MainActivity;
import zcp.hh.com.androidzcp.activity.Test;
import zcp.hh.com.androidzcp.dialog.CommonDialog;
import zcp.hh.com.androidzcp.dialog.SelectDialog;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.entity.cangao.CGRequest;
import zcp.hh.com.androidzcp.entity.cangao.CGResponse;
import zcp.hh.com.androidzcp.entity.cangao.CGUser;
import zcp.hh.com.androidzcp.entity.jiankangkuaiche.JianKangKuaiCheUser;
import zcp.hh.com.androidzcp.holder.ListHolder;
import zcp.hh.com.androidzcp.rfid.HYRfid;
import zcp.hh.com.androidzcp.rfid.ICCardCallBack;
import zcp.hh.com.androidzcp.rfid.IRfid;
import zcp.hh.com.androidzcp.rfid.WuXiRfid;
import zcp.hh.com.androidzcp.util.AESUtils;
import zcp.hh.com.androidzcp.util.DbUtil;
import zcp.hh.com.androidzcp.util.MyRegexUtils;
import zcp.hh.com.androidzcp.util.SoundManager;
import zcp.hh.com.androidzcp.util.SpeechUtil;
import zcp.hh.com.androidzcp.util.StudentUtils;
import zcp.hh.com.androidzcp.zhiwen.FinMsg;
import zcp.hh.com.androidzcp.zhiwen.Finger;
import zcp.hh.com.androidzcp.zhiwen.FingerUtil;

/**
 * Acts as the card reader callback while resumed, and listens for Machine's key_update_db notice
 * to drop its cached group dialog.
 */
public class MainInputPresenter implements ICCardCallBack, Machine.OnSaveValueChangeListener {
    /**
     * Start-vest field; its text becomes Machine.startVest only when it matches a key of
     * bianHaoAndCardMap.
     */
    @BindView(R.id.et_bianhao)
    EditText etBianhao;
    /**
     * Number field, fed by the keyboard, barcode scanners, card callbacks and bus events; its text
     * is what checkParametersOK copies into stuNum.
     */
    @BindView(R.id.et_stunum)
    EditText etStunum;
    @BindView(R.id.et_quanshu_boy)
    EditText etQuanshuBoy;
    @BindView(R.id.et_quanshu_girl)
    EditText etQuanshuGirl;
    @BindView(R.id.et_count)
    EditText etCount;
    @BindView(R.id.btn_sure)
    Button btnSure;
    @BindView(R.id.btn_all)
    Button btnAll;
    @BindView(R.id.btn_group)
    Button btnGroup;
    @BindView(R.id.btn_clear)
    Button btnClear;
    @BindView(R.id.listview)
    ListView listview;

    /**
     * Created on the first group button press and kept for reuse until onValueChange sets it back
     * to null.
     */
    SelectDialog selectDialog;
    /**
     * Serializes the blocks in this instance that read the list, pick vests and append, so two
     * adds don't take the same vest.
     */
    private Object lock = new Object();

    /**
     * Number being added, copied from the number field by checkParametersOK and read later by
     * addStu and its background task.
     */
    String stuNum = "";
    /**
     * Copy of the vest keys made in onResume; addStudent resets the vest field to its first entry
     * when no vest is free.
     */
    List<String> bianHaoList = new ArrayList<>();
    public View mRootView;
    public Context mContext;
    public EasyAdapter<Student> mEasyAdapter;

    /**
     * Binds the views, fills the cycle, count and vest fields from Machine, and wires the list and
     * number-field listeners.
     */
    public MainInputPresenter(View rootView) {
        mRootView = rootView;
        mContext = rootView.getContext();
        ButterKnife.bind(this, mRootView);

        etStunum.requestFocus();

        etQuanshuBoy.setText(String.valueOf(Machine.getInstance().boyCycles));
        etQuanshuGirl.setText(String.valueOf(Machine.getInstance().girlsCycles));
        etCount.setText(String.valueOf(Machine.getInstance().personCount));
        mEasyAdapter = new EasyAdapter<>(mContext, ListHolder.class, getStudents());
        listview.setAdapter(mEasyAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row position indexes straight into getStudents, since the adapter was built
                // over that list.
                final Student student = getStudents().get(position);
                // Asks before deleting; only the in-memory list changes, the database record
                // stays.
                new CommonDialog(mContext)
                        .setTip(String.format(mContext.getString(R.string.fm_delete_student), student.stuNum, student.name, student.getBianhao()))
                        .show(new CommonDialog.ConfirmCallBack() {
                            @Override
                            public void onConfirm() {
                                getStudents().remove(student);
                                mEasyAdapter.notifyDataSetChanged();
                                ToastUtils.showShort(String.format("已删除人员:%s %s", student.stuNum, student.name));
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        });
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // A long press flips the person's sex and saves the record; a failed save is
                // ignored, so the flipped value still shows in the list.
                new AlertDialog.Builder(mContext)
                        .setMessage("是否更改性别")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ((Student) ((EasyAdapter) listview.getAdapter()).getItems().get(position)).switchSex();
                                mEasyAdapter.notifyDataSetChanged();
                                try {
                                    DbUtil.db.saveOrUpdate(((EasyAdapter) listview.getAdapter()).getItems().get(position));
                                } catch (Exception e) {
                                }
                            }
                        })
                        .show();
                return true;
            }
        });
        etStunum.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter is handled, so one press adds one person and not
                // two.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String input = etStunum.getText().toString();
                    if (input.startsWith("//")) {
                        // Input framed as "//123/" is reduced to "123": the text between the
                        // leading slashes and the last slash, or the rest when none follows.
                        int end = input.lastIndexOf("/");
                        etStunum.setText(input.substring(2, end > 1 ? end : input.length()));
                        addStu(true, true);
                        getFocus();
                        return true;
                    }
                    // With the AESCODE preference on, input longer than 20 characters is taken as
                    // encrypted QR text and decoded by AES; shorter input is treated as a plain
                    // number.
                    if (SPUtils.getInstance().getBoolean("AESCODE", false)) {
                        if (input.length() > 20)
                            AES(input);
                        else
                            addStu(true, true);

                        getFocus();
                        return true;
                    }
                    addStu(true, true);
                    getFocus();
                    return true;
                }
                return false;
            }
        });
        etStunum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A scanner that frames its code as p0…p1 adds the person as soon as more than 17
                // characters have arrived, with no Enter needed.
                if (editable.length() > 17) {
                    final String input = etStunum.getText().toString();
                    if (input.startsWith("p0") && input.endsWith("p1")) {
                        addStu(true, false);
                        getFocus();
                    }
                }
            }
        });
        // Done on the soft keyboard adds one person in manual mode, so the field then advances to
        // the next number; returning true consumes every editor action.
        etStunum.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    addStu(true, false);
                }
                return true;
            }
        });
        etBianhao.setText(Machine.getInstance().startVest);

        // Registered under this class's simple name, so onValueChange runs when Machine reports a
        // database update.
        Machine.getInstance().addOnSaveValueChangeListener("key_update_db", getClass().getSimpleName(), this);
    }

    /**
     * Clears the number field and takes focus back after 50 ms, ready for the next scan; it must
     * be called on a thread with a Looper, because it creates a Handler there.
     */
    public void getFocus() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                etStunum.setText("");
                etStunum.setFocusable(true);
                etStunum.setFocusableInTouchMode(true);
                etStunum.requestFocus();
                etStunum.requestFocusFromTouch();
            }

        }, 50);

    }

    /**
     * Must run on each return to the screen, since onPause unregisters both the bus and the card
     * callback.
     */
    public void onResume() {
        EventBus.getDefault().register(this);

        // Without the USB reader, the built-in card reader reports here; two named platforms read
        // in network mode and all others in student mode.
        if (!Machine.getInstance().isUseUsbReadId()) {
            if (Machine.getInstance().platform.equals("中教科昊") || Machine.getInstance().platform.equals("乐望")) {
                ICCardReaderPresenter.getInstance().setReadCardMode(IRfid.MODE_NET).setICCardCallBack(this);
            } else {
                ICCardReaderPresenter.getInstance().setReadCardMode(IRfid.MODE_STUDENT).setICCardCallBack(this);
            }
        }
        // 当前测试人员为空时，载入下一组人员
        if (Machine.sTestStudents.size() == 0) {
            Machine.sTestStudents.addAll(Machine.sNextTestStudents);
            Machine.sNextTestStudents.clear();
        }

        mEasyAdapter.notifyDataSetChanged();
        // Keeps the vest field on a real key. Keys are strings compared in order, so with keys
        // "01"…"30" a field showing "45" sets startVest to "01".
        if (Machine.getInstance().bianHaoAndCardMap.size() > 0) {
            bianHaoList.clear();
            bianHaoList.addAll(Machine.getInstance().bianHaoAndCardMap.keySet());
            String vest = etBianhao.getText().toString().trim();
            if (!Machine.getInstance().bianHaoAndCardMap.keySet().contains(vest)) {
                Machine.getInstance().startVest = Machine.getInstance().bianHaoAndCardMap.firstKey();
            }
            etBianhao.setText(Machine.getInstance().startVest);
        }
    }

    /**
     * Saves the vest field into Machine only when it names an existing vest, so a half-typed value
     * never becomes startVest.
     */
    public void onPause() {
        EventBus.getDefault().unregister(this);
        ICCardReaderPresenter.getInstance().setICCardCallBack(null);
        String vest = etBianhao.getText().toString().trim();
        if (Machine.getInstance().bianHaoAndCardMap.keySet().contains(vest)) {
            Machine.getInstance().setStartVest(vest);
        }
    }

    /**
     * Checks the form in a fixed order and stops at the first failure with a toast. It also has
     * side effects callers rely on: it sets stuNum, may reset startVest, clamps the count field
     * and updates personCount.
     */
    public boolean checkParametersOK() {
        if (Machine.getInstance().bianHaoAndCardMap.size() == 0) {
            ToastUtils.showShort(getString(R.string.str25));
            return false;
        }
        String bianhaostr = etBianhao.getText().toString().trim();
        if (TextUtils.isEmpty(bianhaostr)) {
            ToastUtils.showShort("起始背心号不能为空");
            return false;
        }
        String stuNumstr = etStunum.getText().toString().trim();
        String quanshustr_boy = etQuanshuBoy.getText().toString().trim();
        String quanshustr_girl = etQuanshuGirl.getText().toString().trim();
        String countstr = etCount.getText().toString().trim();

        stuNum = stuNumstr;

        // Unless retests are allowed, a number already in testedStuNumSet is refused here, before
        // any lookup.
        if (!Machine.getInstance().isAllowRetest && Machine.testedStuNumSet.contains(stuNumstr)) {
            ToastUtils.showShort("该人员已测试");
            return false;
        }
        if (TextUtils.isEmpty(quanshustr_boy) || TextUtils.isEmpty(quanshustr_girl)) {
            ToastUtils.showShort(getString(R.string.str27));
            return false;
        }
        if (!MyRegexUtils.checkIsDigit(quanshustr_boy)) {
            ToastUtils.showShort("男生圈数错误，只能为数字");
            return false;
        }
        if (!MyRegexUtils.checkIsDigit(quanshustr_girl)) {
            ToastUtils.showShort("女生圈数错误，只能为数字");
            return false;
        }
        // Digit strings longer than 18 characters are refused; 18 digits always fit in a long,
        // whose maximum is about 9.22×10^18.
        if (quanshustr_boy.length() > 18 || quanshustr_girl.length() > 18) {
            ToastUtils.showShort("圈数已超出范围");
            return false;
        }
        if (TextUtils.isEmpty(bianhaostr)) {
            ToastUtils.showShort(getString(R.string.str28));
            return false;
        }
        if (!MyRegexUtils.checkIsDigit(bianhaostr)) {
            ToastUtils.showShort("起始背心号只能为数字");
            return false;
        }
        // An unknown start vest does not fail the check; it falls back to the first key and the
        // check goes on.
        if (Machine.getInstance().bianHaoAndCardMap.keySet().contains(bianhaostr)) {
            Machine.getInstance().setStartVest(bianhaostr);
        } else {
            ToastUtils.showShort("起始背心号不存在，已重置起始背心号");
            if (Machine.getInstance().bianHaoAndCardMap.size() > 0) {
                Machine.getInstance().startVest = Machine.getInstance().bianHaoAndCardMap.firstKey();
                etBianhao.setText(Machine.getInstance().startVest);
            }
        }
        if (TextUtils.isEmpty(countstr)) {
            ToastUtils.showShort(getString(R.string.str29));
            return false;
        }
        if (!MyRegexUtils.checkIsDigit(countstr)) {
            ToastUtils.showShort("测试人数只能为数字");
            return false;
        }
        stuNum = stuNumstr;
        int count = 0;
        // A count too large for an int, such as "99999999999", makes parseInt throw, so the count
        // falls back to the number of vests.
        try {
            count = Integer.parseInt(countstr);
        } catch (Exception e) {
            ToastUtils.showShort("测试人数超出范围");
            count = Machine.getInstance().bianHaoAndCardMap.size();
            etCount.setText(String.valueOf(count));
        }
        // Example: with 30 vests and a typed count of 45, the field is reset to 30 and min(45, 30)
        // gives 30 as personCount.
        if (count > Machine.getInstance().bianHaoAndCardMap.size()) {
            etCount.setText(String.valueOf(Machine.getInstance().bianHaoAndCardMap.size()));
            ToastUtils.showShort(getString(R.string.str30));
        }
        count = Math.min(count, Machine.getInstance().bianHaoAndCardMap.size());
        if (count != Machine.getInstance().personCount) {
            Machine.getInstance().setPersonCount(count);
        }

        // Compared against the personCount just updated, so lowering the count can block further
        // adds at once.
        if (getStudents().size() >= Machine.getInstance().personCount) {
            ToastUtils.showShort("录入人员已满");
            return false;
        }

        return true;
    }

    /**
     * isOne adds the single number in stuNum; otherwise a batch fills every free vest with
     * consecutive numbers. isGun clears the field after a single add, while false puts the next
     * number in it.
     */
    public void addStu(final boolean isOne, final boolean isGun) {
        boolean parametersIsOk = checkParametersOK();
        if (parametersIsOk == false) {
            return;
        }

        if (TextUtils.isEmpty(stuNum)) {
            ToastUtils.showShort(getString(R.string.str26));
            return;
        }
        if (isOne) {
            if (getStudents().size() < Machine.getInstance().personCount) {
                // Two named platforms resolve the number remotely and deliver the person later
                // through a tag_single event; all others look it up in the local database.
                switch (Machine.getInstance().platform) {
                    case "菁菁达人":
                        HYrequest(stuNum);
                        return;
                    case "无锡":
                        WuXiRfid wuXiRfid = new WuXiRfid(mContext);
                        wuXiRfid.doNewWorkById(stuNum);
                        return;
                    default:
                        AbsTask<Student> task = new AbsTask<Student>() {
                            @Override
                            protected Student doBackground() throws Throwable {
                                // Circular vest order: the keys from startVest onward, then the
                                // keys before it. With keys 1–5 and startVest 3 the order is 3, 4,
                                // 5, 1, 2.
                                SortedMap<String, String> map =
                                        Machine.getInstance().bianHaoAndCardMap.tailMap(Machine.getInstance().startVest);
                                SortedMap<String, String> headMap =
                                        Machine.getInstance().bianHaoAndCardMap.headMap(Machine.getInstance().startVest);
                                LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
                                linkedHashMap.putAll(map);
                                linkedHashMap.putAll(headMap);
                                Iterator<String> iterator = linkedHashMap.keySet().iterator();
                                Set<String> useSet = new HashSet<>();
                                Set<String> stuNumSet = new HashSet<>();
                                for (Student student : getStudents()) {
                                    useSet.add(student.getBianhao());
                                    stuNumSet.add(student.stuNum);
                                }

                                //查询数据库，获取人员信息，不存在则生成临时账号
                                if (stuNumSet.contains(stuNum)) {
                                    ToastUtils.showShort(R.string.is_input);
                                    return null;
                                }

                                // A number still listed in sTestIntputSet belongs to someone being
                                // tested now and cannot be queued again.
                                if (Machine.sTestIntputSet.contains(stuNum)) {
                                    ToastUtils.showShort(R.string.person_is_testing);
                                    return null;
                                }

                                Student item = null;
                                try {
                                    item = DbUtil.db.findById(Student.class, stuNum);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                // An unknown number gets a temporary record only when isAllowTemp
                                // is set; otherwise the add stops here.
                                if (item == null) {
                                    if (!Machine.getInstance().isAllowTemp) {
                                        ToastUtils.showShort(R.string.not_open_allow_temp);
                                        return null;
                                    }
                                    item = StudentUtils.createTempStudent(stuNum);
                                }

                                // Takes the first vest in circular order that no listed person
                                // holds.
                                String tempBianHao = null;
                                while (iterator.hasNext()) {
                                    String bianHao = iterator.next();

                                    if (!useSet.contains(bianHao)) {
                                        tempBianHao = bianHao;
                                        break;
                                    }
                                }

                                // When every vest is taken, the toast and the field reset are
                                // posted to the UI thread, since this code runs in the background.
                                if (tempBianHao == null) {
                                    MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showShort(R.string.vest_out_of_max);
                                            etBianhao.setText(Machine.getInstance().startVest);
                                        }
                                    });
                                    return null;
                                }

                                if (tempBianHao != null) {
                                    item.setBianhao(tempBianHao);
                                }

                                return item;
                            }

                            @Override
                            protected void onSuccess(Student student) {
                                // A null result means the background step already refused the add
                                // and showed why.
                                if (student == null)
                                    return;

                                String countstr = etCount.getText().toString().trim();
                                if (TextUtils.isEmpty(countstr)) {
                                    ToastUtils.showShort(getString(R.string.str29));
                                    return;
                                }

                                // Repeats the duplicate check under the lock, because the list may
                                // have grown while the background lookup ran.
                                synchronized (lock) {
                                    for (Student s : getStudents()) {
                                        if (s.stuNum.equals(student.stuNum)) {
                                            ToastUtils.showShort(R.string.is_input);
                                            return;
                                        }

                                        if (Machine.sTestIntputSet.contains(stuNum)) {
                                            ToastUtils.showShort(R.string.person_is_testing);
                                            return;
                                        }
                                    }

                                    getStudents().add(student);
                                }

                                // Reads the name and sex aloud so the operator can confirm who was
                                // added.
                                StringBuilder buf = new StringBuilder();
                                if (student.getName() != null) {
                                    buf.append(student.getName());
                                }
                                buf.append(student.getSexStr());
                                SpeechUtil.startHint(mContext, buf.toString());

                                // Moves the vest field to the key after the last person's vest,
                                // wrapping to the first key. With keys "01"…"30" and last vest
                                // "30", higherKey is null, so the field shows "01".
                                if (getStudents().size() > 0) {
                                    listview.setSelection(getStudents().size() - 1);
                                    Student studentEnd = getStudents().get(getStudents().size() - 1);
                                    String bianHao = studentEnd.getBianhao();
                                    if (Machine.getInstance().bianHaoAndCardMap.size() > 0) {
                                        String higherKey = Machine.getInstance().bianHaoAndCardMap.higherKey(bianHao);
                                        etBianhao.setText(higherKey == null ? Machine.getInstance().bianHaoAndCardMap.firstKey() : higherKey);
                                    }
                                }
                                mEasyAdapter.notifyDataSetChanged();

                                // A gun scan leaves the field empty for the next scan; a manual
                                // add puts the next number, from getAutoNumAdd1, in the field with
                                // the caret at its end.
                                if (isGun)
                                    etStunum.setText("");
                                else {
                                    String newStuNum = StudentUtils.getAutoNumAdd1(stuNum);
                                    etStunum.setText(newStuNum);
                                    etStunum.setSelection(newStuNum.length());
                                }
                            }

                            @Override
                            protected void onError(Throwable ex, boolean isCallbackError) {

                            }
                        };
                        x.task().start(task);
                        break;
                }
            } else {
                ToastUtils.showShort(getString(R.string.str30));
            }
            return;
        }


        // Batch add: starting from stuNum, gives each free vest, in circular order, the next
        // number not already listed or under test, until personCount is reached or the vests run
        // out; each step emits the following number for the field.
        Observable<String> observable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                try {
                    synchronized (lock) {
                        SortedMap<String, String> map =
                                Machine.getInstance().bianHaoAndCardMap.tailMap(Machine.getInstance().startVest);
                        SortedMap<String, String> headMap =
                                Machine.getInstance().bianHaoAndCardMap.headMap(Machine.getInstance().startVest);
                        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
                        linkedHashMap.putAll(map);
                        linkedHashMap.putAll(headMap);
                        Iterator<String> iterator = linkedHashMap.keySet().iterator();
                        Set<String> useSet = new HashSet<>();
                        Set<String> stuNumSet = new HashSet<>();
                        for (Student student : getStudents()) {
                            useSet.add(student.getBianhao());
                            stuNumSet.add(student.stuNum);
                        }
                        // Numbers under test are merged in, so the batch skips them as if they
                        // were already listed.
                        stuNumSet.addAll(Machine.sTestIntputSet);

                        // Length before the batch, used afterward to tell whether anyone was
                        // added.
                        int count = getStudents().size();
                        String tempStuNum = stuNum;
                        while (iterator.hasNext()) {
                            // Stops as soon as the list reaches personCount, even when free vests
                            // remain.
                            if (getStudents().size() >= Machine.getInstance().personCount) {
                                emitter.onComplete();
                                break;
                            }

                            String bianHao = iterator.next();
                            if (useSet.contains(bianHao))
                                continue;

                            try {
                                // Numbers in use are skipped before the lookup, so no student
                                // is listed twice.
                                while (stuNumSet.contains(tempStuNum)) {
                                    tempStuNum = StudentUtils.getAutoNumAdd1(tempStuNum);
                                }
                                Student item = DbUtil.db.findById(Student.class, tempStuNum);
                                if (item == null) {
                                    // With temporary records turned off, the first unknown number
                                    // ends the batch with an error; people added before it stay in
                                    // the list.
                                    if (!Machine.getInstance().isAllowTemp) {
                                        emitter.onError(new Error(mContext.getString(R.string.not_allow_temp_test)));
                                        return;
                                    }

                                    item = StudentUtils.createTempStudent(tempStuNum);
                                }
                                item.setBianhao(bianHao);
                                useSet.add(bianHao);
                                stuNumSet.add(tempStuNum);
                                getStudents().add(item);
                                // Skips ahead past used numbers so the emitted value is the next
                                // free candidate.
                                while (stuNumSet.contains(tempStuNum)) {
                                    tempStuNum = StudentUtils.getAutoNumAdd1(tempStuNum);
                                }
                                emitter.onNext(tempStuNum);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }

                        // A batch that added no one is reported as having no free vest.
                        if (count == getStudents().size()) {
                            ToastUtils.showShort(R.string.vest_out_of_max);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.i("save student to db Exception:" + e);
                }
                emitter.onComplete();
            }

        });
        // Runs on the main thread: the list it fills backs the list view's adapter.
        observable.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String nextStuNum) {
                etStunum.setText(nextStuNum);
            }

            @Override
            public void onError(Throwable e) {
                // Errors without a message fall back to the exception text, so the toast is never
                // empty.
                String msg = e.getMessage();
                if (msg == null) {
                    msg = e.toString();
                    XLog.i("batch add students onError:" + e);
                }
                ToastUtils.showShort(msg);

                updateUI();
            }

            @Override
            public void onComplete() {
                updateUI();
            }

        });
    }

    /**
     * The null check covers calls made before the constructor has built the adapter.
     */
    public void updateUI() {
        if (mEasyAdapter == null) {
            return;
        }

        // Same advance rule as in addStu: the vest after the last person's vest, wrapping to the
        // first key.
        if (getStudents().size() > 0) {
            listview.setSelection(getStudents().size() - 1);
            Student student = getStudents().get(getStudents().size() - 1);
            if (Machine.getInstance().bianHaoAndCardMap.size() > 0) {
                String higherKey = Machine.getInstance().bianHaoAndCardMap.higherKey(student.getBianhao());
                etBianhao.setText(higherKey == null ? Machine.getInstance().bianHaoAndCardMap.firstKey() : higherKey);
            }
        }
        mEasyAdapter.notifyDataSetChanged();

        // Puts the caret after any number left in the field so typing continues from its end.
        String str = etStunum.getText().toString();
        if (!TextUtils.isEmpty(str)) {
            etStunum.setSelection(str.length());
        }
    }

    private String getString(int id) {
        return mContext.getString(id);
    }

    /**
     * Confirm adds one person, All runs a batch, Group opens the selection dialog and Clear
     * empties the whole shared list.
     */
    @OnClick({R.id.btn_sure, R.id.btn_all, R.id.btn_clear, R.id.btn_group})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sure:
                addStu(true, false);
                break;
            case R.id.btn_all:
                addStu(false, false);
                break;
            case R.id.btn_group:
                if (selectDialog == null) {
                    selectDialog = new SelectDialog(mContext, R.style.dialog);
                }
                selectDialog.show();
                break;
            case R.id.btn_clear:
                getStudents().clear();
                mEasyAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Handles text sent under this tag. "start", in any case, resets every queued person and opens
     * the test screen; text starting with "{" is parsed as a JSON user, saved and added; anything
     * else is handled as a scanned number.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "com.tcl.navigator.hostchart")
    public void onEventStuid(final String stuid) {
        if (stuid.toLowerCase().equals("start")) {
            for (Student s : Machine.sTestStudents) {
                s.resetTestParameters();
            }
            mContext.startActivity(new Intent(mContext, Test.class));
            return;
        }
        if (stuid.startsWith("{")) {
            JianKangKuaiCheUser user = new Gson().fromJson(stuid, JianKangKuaiCheUser.class);
            Student s = user.makeStudent();
            try {
                DbUtil.db.saveOrUpdate(s);
                addStudent(s);
            } catch (DbException e) {
                ToastUtils.showShort(e.getMessage());
            }
        } else {
            etStunum.setText(stuid);
            addStu(true, true);
        }
    }

    /**
     * Adds a selected group. The vest order is copied with held vests removed, and the known
     * numbers include those under test, so each new person takes the next free vest and already
     * known people are skipped.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_group")
    public void onEventGruup(ArrayList<Student> stus) {
        XLog.i("onEventGruup stus size:" + stus.size() + "," + this);

        if (!checkParametersOK()) {
            return;
        }

        synchronized (lock) {
            SortedMap<String, String> map =
                    Machine.getInstance().bianHaoAndCardMap.tailMap(Machine.getInstance().startVest);
            SortedMap<String, String> headMap =
                    Machine.getInstance().bianHaoAndCardMap.headMap(Machine.getInstance().startVest);
            LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
            linkedHashMap.putAll(map);
            linkedHashMap.putAll(headMap);

            Set<String> set = new HashSet<>();
            for (Student s : getStudents()) {
                set.add(s.stuNum);
                linkedHashMap.remove(s.getBianhao());
            }

            XLog.i("set:" + set);

            set.addAll(Machine.sTestIntputSet);

            for (Student s : stus) {
                XLog.i("---1 add stu:" + s.stuNum + ",name:" + s.name + ",s:" + s);
                // Stops at personCount; the rest of the group is dropped, not queued.
                if (getStudents().size() >= Machine.getInstance().personCount) {
                    ToastUtils.showShort(R.string.input_persons_is_full);
                    XLog.i("---测试人员已满");
                    break;
                }
                // The duplicate toast shows only when a single person was picked, so a group with
                // many known people doesn't trigger a toast for each.
                if (set.contains(s.stuNum)) {
                    if (stus.size() == 1) {
                        ToastUtils.showShort(R.string.is_input);
                    }
                    XLog.i("---测试人员已录入");
                    continue;
                }
                if (linkedHashMap.keySet().size() == 0) {
                    XLog.i("---map size 0,break");
                    break;
                }

                // Takes the first remaining vest and removes it from the copy, so the next person
                // gets the following one. With free vests 3, 5 and 1, three people get 3, 5 and 1.
                Iterator<String> iterator = linkedHashMap.keySet().iterator();
                int i = 0;
                String bianHao = null;
                while (iterator.hasNext()) {
                    if (i == 0) {
                        XLog.i("add ok,bianHao:" + bianHao + ",s:" + stuNum + ",name:" + s.stuNum);
                        bianHao = iterator.next();
                        s.setBianhao(bianHao);
                        getStudents().add(s);
                        linkedHashMap.remove(bianHao);
                        break;
                    }
                }
            }
        }

        updateUI();
    }

    /**
     * Common sink for finished Student objects from card lookups, remote replies and QR codes:
     * beeps, closes the group dialog and adds the person.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_single")
    public void onEventSingle(final Student s) {
        SoundManager.getSoundPool().pushCard();
        if (selectDialog != null)
            selectDialog.dismiss();

        addStudent(s);
    }

    /**
     * Handles a card id; an id containing eight zero digits is ignored. One named platform asks
     * its server, another tries the database and then its server, and the rest search the local
     * database.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_rfid")
    public void onEventRfid(final String rfid) {
        Log.e("rfid", rfid);

        if (rfid.contains("00000000"))
            return;

        switch (Machine.getInstance().platform) {
            case "菁菁达人":
                HYrequestCard(rfid);
                break;
            case "上海瓯高":
                requestCG(rfid);
                break;
            default:
                AbsTask task = new AbsTask() {
                    @Override
                    protected Object doBackground() throws Throwable {
                        try {
                            // Partial match on cardNum, so a stored value that contains the read
                            // id also matches.
                            Student s = DbUtil.db.selector(Student.class).where("cardNum", "like", "%" + rfid + "%").findFirst();
                            // A card with no record throws here on purpose, so onError builds a
                            // temporary person instead.
                            if (s == null)
                                throw new Exception();

                            // Added on the main thread, as the card's form checks touch the views.
                            EventBus.getDefault().post(s, "tag_single");
                        } catch (DbException e) {
                            throw e;
                        }

                        return null;
                    }

                    @Override
                    protected void onSuccess(Object result) {

                    }

                    @Override
                    protected void onError(Throwable ex, boolean isCallbackError) {
                        // Reached on a missing record and on database errors alike; the card id
                        // doubles as the number, and the person is sent through tag_single.
                        final Student s = new Student();
                        s.setCardNum(rfid);
                        s.setName("临时");
                        s.setSex("男");
                        s.setStuNum(rfid);
                        s.setGrade("临时");
                        s.setClazz("临时");
                        EventBus.getDefault().post(s, "tag_single");
                    }
                };
                x.task().start(task);
                break;
        }
    }

    @Subscriber(mode = ThreadMode.MAIN)
    public void onEventData(DataEntity data) {
        Log.e("卡号", "卡号");
    }

    /**
     * Reads a fixed-layout record: bytes 0–15 are the name in GB2312, 16–17 the sex, and 32–47 the
     * number. Trailing zero bytes are cut off; a number "2021001" followed by nine zeros keeps its
     * first 7 bytes.
     */
    private void wanli(byte[] rec) {
        byte[] name = Arrays.copyOf(rec, 16);
        byte[] stuNum = Arrays.copyOfRange(rec, 32, 48);
        byte[] sex = Arrays.copyOfRange(rec, 16, 18);

        Student s = new Student();
        // The loop stops at index 1, so a field whose bytes from index 1 on are all zero leaves
        // the value unset.
        for (int i = stuNum.length - 1; i > 0; i--) {
            if (stuNum[i] == 0) {
                continue;
            }
            s.setStuNum(new String(Arrays.copyOf(stuNum, i + 1)));
            break;
        }
        try {
            s.setSex(new String(sex, "gb2312").trim());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        s.setGrade("万里学院");
        s.setClazz("万里学院");

        for (int i = name.length - 1; i > 0; i--) {
            if (name[i] == 0) {
                continue;
            }
            try {
                s.setName(new String(Arrays.copyOf(name, i + 1), "gb2312"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            break;
        }
        addStudent(s);
    }

    /**
     * Reads a UTF-8 record split on "#": number, name, sex, an ignored fourth field, then grade
     * and class when present. For example, "2021001#Name#M#x#G1#C2" gives grade G1 and class C2.
     */
    private void wuhan(byte[] rec) {
        try {
            String info = new String(rec, "utf-8");
            String[] arr = info.trim().split("#");
            // A record with fewer than three fields is logged and dropped.
            if (arr.length < 3) {
                Log.e("读卡", "数据错误 arr length:" + arr.length);
                return;
            }
            String stuNum = arr[0];
            String name = arr[1];
            String sex = arr[2];
            String grade = "";
            if (arr.length > 4) {
                grade = arr[4];
            }
            String clazz = "";
            if (arr.length > 5) {
                clazz = arr[5];
            }
            Student s = new Student();
            s.setStuNum(stuNum);
            s.setName(name);
            s.setSex(sex);
            s.setGrade(grade);
            s.setClazz(clazz);

            addStudent(s);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a complete Student. It runs the form checks and the retest, duplicate and under-test
     * checks, then gives the person the first free vest in circular order.
     */
    private void addStudent(final Student s) {
        if (s == null) {
            ToastUtils.showShort(getString(R.string.str_nostu));
            return;
        }

        if (!checkParametersOK()) {
            return;
        }

        // Checks the person's own number, which can differ from the number field that
        // checkParametersOK checked.
        if (!Machine.getInstance().isAllowRetest && Machine.testedStuNumSet.contains(s.stuNum)) {
            ToastUtils.showShort("该人员已测试");
            return;
        }

        synchronized (lock) {
            SortedMap<String, String> map =
                    Machine.getInstance().bianHaoAndCardMap.tailMap(Machine.getInstance().startVest);
            SortedMap<String, String> headMap =
                    Machine.getInstance().bianHaoAndCardMap.headMap(Machine.getInstance().startVest);
            LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
            linkedHashMap.putAll(map);
            linkedHashMap.putAll(headMap);
            Iterator<String> iterator = linkedHashMap.keySet().iterator();
            Set<String> useSet = new HashSet<>();
            for (Student student : getStudents()) {
                if (student.stuNum.equals(s.stuNum)) {
                    ToastUtils.showShort(R.string.is_input);
                    return;
                }
                useSet.add(student.getBianhao());
            }
            if (Machine.sTestIntputSet.contains(s.stuNum)) {
                ToastUtils.showShort(R.string.person_is_testing);
                return;
            }

            String tempBianHao = null;
            while (iterator.hasNext()) {
                String bianHao = iterator.next();
                if (!useSet.contains(bianHao)) {
                    tempBianHao = bianHao;
                    break;
                }
            }

            // When all vests are held, the vest field is reset to the first key saved by onResume.
            if (tempBianHao == null) {
                MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShort(R.string.vest_out_of_max);
                        if (bianHaoList.size() > 0) {
                            etBianhao.setText(bianHaoList.get(0));
                        }
                    }
                });
                return;
            }

            if (tempBianHao != null) {
                s.setBianhao(tempBianHao);
            }
            getStudents().add(s);
        }
        StringBuilder buf = new StringBuilder();
        if (s.getName() != null) {
            buf.append(s.getName());
        }
        buf.append(s.getSexStr());
        SpeechUtil.startHint(mContext, buf.toString());

        // The refresh is posted to the UI thread so the list and vest field update correctly from
        // any caller.
        MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUI();
            }
        });
    }

    /**
     * Handles an ID card read, but only while the main or test screen is on top.
     */
    @Subscriber(mode = ThreadMode.MAIN)
    public void onEventShenfen(IdCardMsg msg) {
        String name = MyApplication.getCurrActivity().getClass().getSimpleName();
        if (!name.equals(MainActivity.class.getSimpleName()) &&
                !name.equals(Test.class.getSimpleName()))
            return;
        try {
            Student student;
            // With ID2STUNUM on, people are matched by ID number alone; otherwise an ID number
            // stored as the person's number also matches. If no match is found, a record built
            // from the card is saved with a placeholder grade and class.
            if (SPUtils.getInstance().getBoolean("ID2STUNUM", false)) {
                student = DbUtil.db.selector(Student.class).where("shenfenzheng", "=", msg.getId_num()).findFirst();
                if (student == null) {
                    student = new Student(msg);
                    student.setGrade("临时");
                    student.setClazz("临时");
                    DbUtil.db.save(student);
                }
            } else {
                student = DbUtil.db.selector(Student.class).where("shenfenzheng", "=", msg.getId_num()).findFirst();
                if (student == null)
                    student = DbUtil.db.selector(Student.class).where("stuNum", "=", msg.getId_num()).findFirst();
                if (student == null) {
                    student = new Student(msg);
                    student.setGrade("临时");
                    student.setClazz("临时");
                    DbUtil.db.save(student);
                }
            }

            if (student != null)
                addStudent(student);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the remote service for a person by number, with the mac address and 30-second timeouts;
     * the address is the part of the configured url before the first ";".
     */
    private void HYrequest(final String stuNum) {
        String configuredUrl = Machine.getInstance().url;
        String url = null;
        if (configuredUrl.contains(";"))
            url = configuredUrl.split(";")[0];
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("stuno", stuNum);
        params.addQueryStringParameter("mac", Machine.getInstance().mac);
        params.addHeader("Content-Type", "text/html; charset=UTF-8");
        Log.e("请求", params.toString());
        params.setConnectTimeout(30000);
        params.setReadTimeout(30000);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求", result);
                // A reply containing "[]" means no such person; a code of "2" is success, and any
                // other code shows the server's message.
                if (result.contains("[]")) {
                    ToastUtils.showShort("请求学生信息失败");
                    return;
                }
                HYRfid.HYData data = new Gson().fromJson(result, HYRfid.HYData.class);
                if (data != null) {
                    if (data.getCode().equals("2")) {
                        Student s = new Student();
                        HYRfid.HYUser user = data.getData();
                        s.setStuNum(user.getStuno());
                        s.setName(user.getName());
                        s.setCardNum(user.getCard());
                        s.setSex(user.getSex());
                        s.setXueji(user.getTag());
                        // The server's age string fills both grade and class.
                        s.setGrade(user.getAgestr());
                        s.setClazz(user.getAgestr());
                        try {
                            String sno = stuNum;
                            long l = Long.parseLong(sno);
                            sno = "" + (l + 1);
                        } catch (Exception e) {
                        }

                        // The result goes through tag_single, so it arrives on the main thread and
                        // goes through addStudent's checks.
                        EventBus.getDefault().post(s, "tag_single");
                    } else
                        ToastUtils.showShort(data.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Card-based twin of HYrequest: sends the card id in place of the number and handles the reply
     * the same way.
     */
    private void HYrequestCard(final String card) {
        String configuredUrl = Machine.getInstance().url;
        String url = null;
        if (configuredUrl.contains(";"))
            url = configuredUrl.split(";")[0];
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("card", card);
        params.addQueryStringParameter("mac", Machine.getInstance().mac);
        params.addHeader("Content-Type", "text/html; charset=UTF-8");
        Log.e("请求", params.toString());
        params.setConnectTimeout(30000);
        params.setReadTimeout(30000);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("请求", result);
                if (result.contains("[]")) {
                    ToastUtils.showShort("请求学生信息失败");
                    return;
                }
                HYRfid.HYData data = new Gson().fromJson(result, HYRfid.HYData.class);
                if (data != null) {
                    if (data.getCode().equals("2")) {
                        Student s = new Student();
                        HYRfid.HYUser user = data.getData();
                        s.setStuNum(user.getStuno());
                        s.setName(user.getName());
                        s.setCardNum(user.getCard());
                        s.setSex(user.getSex());
                        s.setXueji(user.getTag());
                        s.setGrade(user.getAgestr());
                        s.setClazz(user.getAgestr());
                        try {
                            String sno = stuNum;
                            long l = Long.parseLong(sno);
                            sno = "" + (l + 1);
                        } catch (Exception e) {
                        }

                        EventBus.getDefault().post(s, "tag_single");
                    } else
                        ToastUtils.showShort(data.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Handles fingerprint reader results only while the main screen is on top. A nonzero state
     * shows the reader's message, and only a match command triggers a lookup.
     */
    @Subscriber(mode = ThreadMode.MAIN)
    public void onEventFinger(FinMsg msg) {
        if (!MyApplication.getCurrActivity().getClass().getSimpleName()
                .equals(MainActivity.class.getSimpleName()))
            return;

        if (msg.getState() != 0) {
            ToastUtils.showShort(msg.getMsg());
            return;
        }

        if (msg.getCmd() == FinMsg.CMD_MATCH)
            showInfo(msg.getNum());
    }

    /**
     * Maps a matched fingerprint slot to a person: from the finger table's f_id to its stuNum,
     * then to the student record. A negative slot means no match and is ignored.
     */
    private void showInfo(final int f_id) {
        if (f_id < 0)
            return;
        AbsTask<Student> task = new AbsTask<Student>() {
            @Override
            protected Student doBackground() throws Throwable {
                Finger finger = FingerUtil.db.selector(Finger.class).where("f_id", "=", f_id).findFirst();
                if (finger != null) {
                    return DbUtil.db.selector(Student.class).where("stuNum", "=", finger.getStuNum()).findFirst();
                }

                return null;
            }

            @Override
            protected void onSuccess(Student result) {
                // A null result covers both an unknown slot and a slot whose person is missing
                // from the student table.
                if (result == null)
                    ToastUtils.showShort("未匹配到该指纹");
                else
                    addStudent(result);

            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
                ToastUtils.showShort(ex.getMessage());
            }
        };
        x.task().start(task);
    }

    /**
     * Called by the card reader when the card resolves to a person; beeps and adds them directly.
     */
    @Override
    public void onFindStudent(Student student) {
        Log.e("pushcard", "onFindStudent");
        SoundManager.getSoundPool().pushCard();
        addStudent(student);
    }

    /**
     * Called when the card resolves to no person; beeps and only fills the number field, leaving
     * the add to the operator.
     */
    @Override
    public void onFindCard(String cardNum) {
        Log.e("pushcard", "onFindCard");
        SoundManager.getSoundPool().pushCard();
        //将此卡号填充到学号输入框，以便手动录入此人员
        etStunum.setText(cardNum);
    }

    @Override
    public void onFindFailed(String msg) {
        ToastUtils.showShort(msg);
    }

    @Override
    public void onReadBlockFailed(String cardNum, String msg) {

    }

    @Override
    public void onWriteBlockSuccess(String cardNum) {

    }

    @Override
    public void onWriteBlockFailed(String cardNum, String msg) {

    }

    /**
     * Fills the number field with the caret at its end; nothing is added until the operator
     * confirms.
     */
    @Override
    public void onFindStuNum(String stuNum) {
        etStunum.setText(stuNum);
        etStunum.setSelection(stuNum.length());
    }

    /**
     * Checks the local database for a partial cardNum match first; only on a miss does it post the
     * mac address and card id as JSON to the server's card-info path.
     */
    private void requestCG(final String card) {
        try {
            Student s = DbUtil.db.selector(Student.class).where("cardNum", "like", "%" + card + "%").findFirst();
            if (s != null) {
                EventBus.getDefault().post(s, "tag_single");
                return;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        final Gson gson = new Gson();
        CGRequest request = new CGRequest();
        request.setDevice(Machine.getInstance().mac);
        request.setNumber(card);
        RequestParams params = new RequestParams(Machine.getInstance().url + "/index.php/Api/Index/cardinfo");
        params.setConnectTimeout(30000);
        params.setReadTimeout(30000);
        params.setBodyContent(gson.toJson(request));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    CGResponse response = gson.fromJson(result, CGResponse.class);

                    // Code 0 is success and builds a person from the reply; any other code shows
                    // the server's message.
                    if (response.getCode() == 0) {
                        CGUser user = response.getData();
                        Student s = new Student();
                        s.setCardNum(card);
                        s.setName(user.getName());
                        s.setSex(user.getGender());
                        s.setStuNum(user.getNumber());
                        s.setGrade("粲高");
                        s.setClazz("粲高");

                        EventBus.getDefault().post(s, "tag_single");
                    } else {
                        ToastUtils.showShort(response.getMsg());
                    }
                } catch (Exception ex) {
                    throw ex;
                }
            }

            // On a network failure a placeholder person is still added, with the card id as the
            // number and sex set to "1".
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                Student s = new Student();
                s.setCardNum(card);
                s.setName("");
                s.setSex("1");
                s.setStuNum(card);
                s.setGrade("粲高");
                s.setClazz("粲高");

                EventBus.getDefault().post(s, "tag_single");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Every read and change of the queued list goes through here, so this class and the rest of
     * the app share one static list.
     */
    protected ArrayList<Student> getStudents() {
        XLog.i("-------get sTestStudents");
        return Machine.sTestStudents;
    }

    /**
     * After a database update the group dialog is dropped, so the next Group press builds a new
     * one.
     */
    @Override
    public void onValueChange(String key) {
        switch (key) {
            case "key_update_db":
                selectDialog = null;
                System.gc();
                break;
        }
    }

    /**
     * Decrypts scanned QR text, then decodes it, removes its first and last characters, and splits
     * it on "|". At least seven fields are needed: 1 school, 2 number, 3 name, 4 sex (1 for male),
     * 6 grade.
     */
    private void AES(String barcodeStr) {
        try {
            String qrcodeContent = AESUtils.decrypt("YOUR_AES_KEY_16B", "YOUR_AES_IV_16B_", barcodeStr);
            qrcodeContent = AESUtils.decode(qrcodeContent);
            // Text shorter than two characters makes substring throw, which lands in the catch and
            // clears the field.
            qrcodeContent = qrcodeContent.substring(1, qrcodeContent.length() - 1);
            if (!StringUtils.isEmpty(qrcodeContent)) {
                String[] splite = qrcodeContent.split("\\|");
                // Fewer than seven fields returns quietly and leaves the field text as it is.
                if (splite == null || splite.length < 7) {
                    return;
                }

                String schoolId = splite[1].trim();
                String studentNum = splite[2].trim();
                String studentName = splite[3].trim();
                // A non-numeric sex field throws and clears the field; any value other than 1 is
                // stored as female.
                int sex = Integer.parseInt(splite[4].trim());// 0：女    1：男
                String grade = splite[6].trim();
                Student student = new Student();
                student.setName(studentName);
                student.setStuNum(studentNum);
                student.setSchool(schoolId);
                student.setSex(sex == 1 ? "男" : "女");
                student.setGrade(grade);
                student.setClazz("");

                // Posting under tag_single sends the decoded person through the same single-add
                // path as a card read.
                EventBus.getDefault().post(student, "tag_single");
            }
        } catch (Exception e) {
            // Any failure, whether in decryption, decoding or parsing, just clears the field for
            // the next scan.
            etStunum.setText("");
        }
    }

}
