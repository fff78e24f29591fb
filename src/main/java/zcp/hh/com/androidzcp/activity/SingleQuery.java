/*
 * Collects students one at a time into a list for viewing and printing, looked up by a typed
 * number, a card read or an ID card. Every input path ends in search, which skips numbers already
 * held in set, loads the student by number, appends it to list and then shows the whole list. list
 * and set are kept in step: adding a student, removing a row and emptying all change both. Card
 * reads arrive through the ICCardCallBack methods set up in onResume and through EventBus events
 * registered in fillView and unregistered in unbind. Both card lookups run on a new thread before
 * they call search.
 */
package zcp.hh.com.androidzcp.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.hh.rfidlib.IdCardMsg;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;
import org.xutils.ex.DbException;

import uk.co.ribot.easyadapter.EasyAdapter;

import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.dialog.TipDialog;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.holder.QueryHolder;
import zcp.hh.com.androidzcp.presenter.AutoCompleteInputNumPresenter;
import zcp.hh.com.androidzcp.presenter.ICCardReaderPresenter;
import zcp.hh.com.androidzcp.rfid.ICCardCallBack;
import zcp.hh.com.androidzcp.rfid.IRfid;
import zcp.hh.com.androidzcp.util.DbUtil;
import zcp.hh.com.androidzcp.util.PrintUtil;
import zcp.hh.com.androidzcp.util.SoundManager;
import zcp.hh.com.androidzcp.util.SpeechUtil;

public class SingleQuery extends LibActivity implements ICCardCallBack {

    @BindView(R.id.et_stuNum)
    AutoCompleteTextView mEtStuNum;
    @BindView(R.id.btn_search)
    Button mBtnSearch;
    @BindView(R.id.listview)
    ListView mListview;
    @BindView(R.id.btn_goback)
    Button mBtnGoback;
    @BindView(R.id.tv_stuNum)
    TextView tvStuNum;
    @BindView(R.id.tv_result)
    TextView tvResult;
    @BindView(R.id.btn_empty)
    Button btnEmpty;
    @BindView(R.id.btn_print)
    Button btnPrint;


    /**
     * Students found so far, in the order they were found; this list backs both the list view and
     * the print job.
     */
    List<Student> list = new ArrayList<>();
    /**
     * Numbers of the students in list, used to reject repeats. It is synchronized because search
     * is also entered from the threads started by the card events.
     */
    Set<String> set = Collections.synchronizedSet(new HashSet<String>());

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_singlequery);
        ButterKnife.bind(this);
    }

    @Override
    public void setListener() {
        mEtStuNum.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // 如果是回车键去掉系统默认处理
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // The trimmed text is searched. After a 600 ms delay the field is cleared and
                    // focused again, ready for the next number.
                    search(mEtStuNum.getText().toString().trim());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getFocus();
                        }
                    }, 600);
                    // Returning true consumes the key; any other key falls through to the default
                    // handling.
                    return true;

                }
                return false;
            }
        });

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Confirmation before removing the tapped student from this screen's list; the
                // database is not touched.
                TipDialog.Builder(SingleQuery.this, R.style.dialog)
                        .setTitle(getString(R.string.str32)).setMessage(getString(R.string.str_del))
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The student is removed from both list and set, so the same
                                // number can be searched and added again.
                                Student removed = list.remove(position);
                                set.remove(removed.stuNum);
                                ((EasyAdapter) mListview.getAdapter()).notifyDataSetChanged();
                                ToastUtils.showShort(getString(R.string.str24));

                                dialog.dismiss();
                            }
                        }).setNegativeButton("NO", null).show();
            }
        });

        new AutoCompleteInputNumPresenter(mEtStuNum).init();
    }

    /**
     * Clears the field and requests focus in both normal and touch mode, so the next number can be
     * entered without tapping.
     */
    public void getFocus() {
        mEtStuNum.setText("");
        mEtStuNum.setFocusable(true);
        mEtStuNum.setFocusableInTouchMode(true);
        mEtStuNum.requestFocus();
        mEtStuNum.requestFocusFromTouch();
    }

    @Override
    public void fillView() {

        // Registering here pairs with unregister in unbind; without it the card and ID card events
        // below never arrive.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so the shared reader is back in card number mode and reports to
        // this activity each time it returns to the front.
        ICCardReaderPresenter.getInstance().setReadCardMode(IRfid.MODE_CARD_NUM).setICCardCallBack(this);
    }

    @Override
    public void unbind() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @OnClick({R.id.btn_empty, R.id.btn_goback, R.id.btn_search, R.id.btn_print})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_empty:
                // list and set are cleared together so that no stale number blocks a later search.
                list.clear();
                set.clear();
                mEtStuNum.setText("");
                if (mListview.getAdapter() != null) {
                    ((EasyAdapter) mListview.getAdapter()).notifyDataSetChanged();
                }
                break;
            case R.id.btn_goback:
                finish();
                break;
            case R.id.btn_search:
                search(mEtStuNum.getText().toString().trim());
                break;
            case R.id.btn_print:
                if (list.size() > 0) {
                    // The print job gets its own list, so later additions or removals here do not
                    // change what it holds; nothing is printed when the list is empty.
                    CopyOnWriteArrayList<Student> studentList = new CopyOnWriteArrayList<>();
                    studentList.addAll(list);
                    PrintUtil.print(studentList);
                }
                break;
        }
    }

    /**
     * Adds one student by number. Empty input gives a toast and a number already listed is
     * ignored; otherwise the lookup runs and the whole list is shown again.
     */
    private void search(final String stuNum) {
        if (TextUtils.isEmpty(stuNum)) {
            ToastUtils.showShort("编号不能为空");
            return;
        }

        // A number already in the result set is ignored; onNext checks again, since a search still
        // in flight has not added its number yet, so no student is listed twice.
        if (set.contains(stuNum)) {
            return;
        }

        // observeOn moves delivery to the main thread, so the database lookup in onNext, the list
        // change and the spoken hint all run there.
        Observable.just(stuNum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // This checks this search's number, so a number that is not found gives
                        // the message even if earlier students are listed.
                        if (set.contains(stuNum)) {
                            // A fresh adapter over the whole list shows every student found so
                            // far, not only this one.
                            mListview.setAdapter(new EasyAdapter(SingleQuery.this, QueryHolder.class, list));
                        } else {
                            ToastUtils.showShort("未查询到该人员");
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        try {
                            // The number is used as the primary key, so at most one student is
                            // found.
                            Student stu = DbUtil.db.findById(Student.class, s);
                            // set.add returns false for a number already present, so a repeat is
                            // never added twice. A null result leaves list unchanged, and
                            // onComplete then shows the not found message.
                            if (stu != null && set.add(stu.stuNum)) {
                                list.add(stu);
                                // The student's name is spoken once the student is added.
                                SpeechUtil.startHint(SingleQuery.this, stu.getName());
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 卡号扫描监听
     *
     * @param rfid 卡号
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "tag_rfid")
    public void onEventRfid(final String rfid) {
        // Receives card numbers posted with the tag_rfid tag and looks them up against cardNum on
        // a new thread, off the main thread.
        Log.e("rfid", rfid);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Student s = null;
                try {
                    // The card number is matched as a substring and the first hit is taken; a read
                    // of 12, for example, would also match a stored cardNum of A123.
                    s = DbUtil.db.selector(Student.class).where("cardNum", "like", "%" + rfid + "%").findFirst();
                    if (s != null) {
                        // search is called from this worker thread, so its checks and its
                        // subscription run here, while its onNext still runs on the main thread.
                        search(s.getStuNum());
                    } else {
                        // Toasts are posted back to the UI thread from this worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort(getString(R.string.str_nostu));
                            }
                        });
                    }
                } catch (DbException e) {
                    // A database error gives the no-card toast, which differs from the not found
                    // toast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort(getString(R.string.str_nocard));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 身份证阅读扫描监听
     */
    @Subscriber(mode = ThreadMode.MAIN)
    public void onEventShenfen(final IdCardMsg msg) {
        Log.e("身份证", msg.getId_num());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Student s = null;
                try {
                    // The ID number must equal stuNum exactly, unlike the substring match for
                    // cards; a found student then goes through search like the other paths.
                    s = DbUtil.db.selector(Student.class).where("stuNum", "=", msg.getId_num()).findFirst();
                    if (s != null) {
                        search(s.getStuNum());
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort(getString(R.string.str_nostu));
                            }
                        });
                    }
                } catch (DbException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort(getString(R.string.str_nocard));
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onFindStudent(Student student) {

    }

    @Override
    public void onFindCard(String cardNum) {
        // A sound confirms the read, then the card number takes the same path as an EventBus card
        // event.
        SoundManager.getSoundPool().pushCard();
        onEventRfid(cardNum);
    }

    @Override
    public void onFindStuNum(String stuNum) {
        // Here the reader already gives the student number, so search is called directly.
        SoundManager.getSoundPool().pushCard();
        search(stuNum);
    }

    @Override
    public void onFindFailed(String msg) {

    }

    @Override
    public void onReadBlockFailed(String cardNum, String msg) {

    }

    @Override
    public void onWriteBlockSuccess(String cardNum) {

    }

    /**
     * 卡号写入失败
     *
     * @param cardNum 卡号
     * @param msg     失败原因
     */
    @Override
    public void onWriteBlockFailed(String cardNum, String msg) {

    }
}
