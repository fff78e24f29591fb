/*
 * Edits the list of vest-number and card pairs held by Machine. On open, the stored pairs are
 * copied into list on an io thread. While the toggle is checked, card events arriving on the bus
 * add each new card, re-sort the list and renumber the vest numbers from 1. A tap on a row edits
 * it, a long press deletes it, reset empties both the list and Machine's map, and save rebuilds
 * the map, refuses repeated cards or vest numbers, and finishes. list and cardSet are shared
 * between io-thread work and main-thread events, and both kinds of code take the lock on this
 * activity.
 */
package zcp.hh.com.androidzcp.activity;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import uk.co.ribot.easyadapter.EasyAdapter;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.dialog.CommonDialog;
import zcp.hh.com.androidzcp.dialog.LongRunningModifyItemDialog;
import zcp.hh.com.androidzcp.entity.BiaoQian;
import zcp.hh.com.androidzcp.entity.ZijianItem;
import zcp.hh.com.androidzcp.holder.ZijianHolder;
import zcp.hh.com.androidzcp.woqi.DealUtil;
import zcp.hh.com.androidzcp.woqi.SmartCard;

public class ZiJian extends LibActivity {
    @BindView(R.id.tbtn_zijian)
    ToggleButton tbtn_zijian;
    @BindView(R.id.btn_reset)
    Button btnReset;
    @BindView(R.id.btn_sure)
    Button btnSure;
    @BindView(R.id.listview)
    ListView listview;

    EasyAdapter mEasyAdapter;
    /**
     * Rows in display order. After each card event they are sorted with ZijianItem's ordering and
     * renumbered, so a vest number equals the row's 1-based position.
     */
    List<ZijianItem> list = new ArrayList<>();
    /**
     * Cards already in list, used to drop repeat scans of the same card. Entries are added on load
     * and on each event, and removed on delete and clear.
     */
    Set<String> cardSet = new HashSet<>();
    /**
     * While set, incoming card events are ignored; a refused save sets it back.
     */
    boolean isOnSave = false;

    /**
     * Filled by checkRepeat with the vest numbers and cards that occur more than once. Cleared
     * whenever this screen sets its content view.
     */
    public static Set<String> repeatBianhaoSet = new HashSet<>(1);
    public static Set<String> repeatCardSet = new HashSet<>(1);

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_zijian);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        repeatBianhaoSet.clear();
        repeatCardSet.clear();
    }

    @Override
    public void setListener() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into list, because the adapter is always given this
                // same list.
                final ZijianItem zijianItem = list.get(position);
                LongRunningModifyItemDialog dialog = new LongRunningModifyItemDialog(ZiJian.this, zijianItem, new LongRunningModifyItemDialog.ModifyCallBack() {
                    @Override
                    public void onModifySuccess(ZijianItem modifiedZiJianItem, String vestNum, String cardID) {
                        // The entered vest number and card are written into the item, and
                        // duplicates are recomputed.
                        zijianItem.setBianhao(vestNum);
                        zijianItem.setCard(cardID);
                        checkRepeat();//查重
                        mEasyAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
            }
        });
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final ZijianItem zijianItem = list.get(position);
                new CommonDialog(ZiJian.this)
                        .setTip(String.format("是否要删除 [背心号:%s,卡号:%s]",
                                zijianItem.bianhao,
                                zijianItem.card
                        ))
                        .show(new CommonDialog.ConfirmCallBack() {
                            @Override
                            public void onConfirm() {
                                // The card leaves cardSet too, so scanning it again adds it back
                                // as a new row.
                                list.remove(zijianItem);
                                cardSet.remove(zijianItem.card);
                                // Marks are recomputed only when the removed row held a marked
                                // value. For example, with vest "3" on two rows, deleting one
                                // leaves a single "3", and its mark is cleared.
                                if (repeatBianhaoSet.contains(zijianItem.bianhao) ||
                                        repeatCardSet.contains(zijianItem.card)) {
                                    checkRepeat();
                                }
                                mEasyAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                return true;
            }
        });
        // long press on reset appends 20 generated items, up to the limit
        btnReset.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // This takes the same lock as the io-thread load, the io-thread save and the card
                // events.
                synchronized (ZiJian.this) {
                    int count = list.size();
                    // The check looks only at the current size. With 40 rows it appends vest "41"
                    // and card "1040" through vest "60" and card "1059"; with 90 rows it still
                    // appends 20 and reaches 110.
                    if (list.size() >= 100) {
                        ToastUtils.showShort("已超出范围");
                        return true;
                    }
                    for (int i = count; i < count + 20; i++) {
                        list.add(new ZijianItem(i + 1 + "", (i + 1000) + ""));
                    }

                    int j = list.size();
                    // Every row is renumbered to its 1-based position, including rows loaded or
                    // edited earlier.
                    for (int i = 1; i <= j; i++) {
                        list.get(i - 1).setBianhao(i + "");
                    }
                }
                mEasyAdapter.setItems(list);
                return true;
            }
        });
    }

    /**
     * A single pass marks a value on its second and later occurrences. For example, vest numbers
     * 1, 2, 1 mark "1" only.
     */
    private void checkRepeat() {
        repeatBianhaoSet.clear();
        repeatCardSet.clear();
        Set<String> bianhaoSet = new HashSet<>();
        // This local set shadows the field of the same name, so the field's contents are untouched
        // here.
        Set<String> cardSet = new HashSet<>();
        for (ZijianItem item : list) {
            if (bianhaoSet.contains(item.bianhao))
                repeatBianhaoSet.add(item.bianhao);
            if (cardSet.contains(item.card))
                repeatCardSet.add(item.card);
            bianhaoSet.add(item.bianhao);
            cardSet.add(item.card);
        }
    }

    @Override
    public void fillView() {
        initBianHaoAndCard();
        setListener();
    }

    @Override
    public void unbind() {
        // Stops bus delivery to this activity; registration happened in setContentView.
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.btn_back, R.id.btn_reset, R.id.btn_sure})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                back();
                break;
            case R.id.btn_reset:
                new CommonDialog(this)
                        .setTitle("提示")
                        .setTip("是否重置")
                        .setCancelText("取消")
                        .setConfirmText("重置")
                        .show(new CommonDialog.ConfirmCallBack() {
                            @Override
                            public void onConfirm() {
                                // Runs only on confirm; cancel leaves the list as it is.
                                clear();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                break;
            case R.id.btn_sure:
                save();
                break;
        }
    }

    private void back() {
        new CommonDialog(this)
                .setTitle("提示")
                .setTip("是否保存当前设置")
                .setCancelText("不保存")
                .setConfirmText("保存")
                .show(new CommonDialog.ConfirmCallBack() {
                    @Override
                    public void onConfirm() {
                        // Saving finishes the screen only if validation passes; "don't save"
                        // finishes at once.
                        save();
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                });
    }

    /**
     * The adapter starts empty. Machine's map is copied into list on an io thread under the
     * screen's lock, which the card events also take, and the list reaches the adapter only on the
     * main thread.
     */
    private void initBianHaoAndCard() {
        // The adapter is set before the load starts. Card handlers skip events while getAdapter is
        // null, so events that arrive before this point are dropped.
        mEasyAdapter = new EasyAdapter(ZiJian.this, ZijianHolder.class, new ArrayList());
        listview.setAdapter(mEasyAdapter);
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                synchronized (ZiJian.this) {
                    for (String bianhao : Machine.getInstance().bianHaoAndCardMap.keySet()) {
                        String card = Machine.getInstance().bianHaoAndCardMap.get(bianhao);
                        list.add(new ZijianItem(bianhao, card));
                        cardSet.add(card);
                    }
                }
                // No items are emitted; the load signals only completion, and completion hands
                // list to the adapter.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        mEasyAdapter.setItems(list);
                    }
                });
    }

    private void clear() {
        TreeMap<String, String> map = new TreeMap<>();
        // Machine's map is replaced with an empty one straight away, without going through save.
        Machine.getInstance().setBianHaoAndCardMap(map);
        list.clear();
        cardSet.clear();
        if (mEasyAdapter != null) {
            mEasyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The elapsedRealtime of the last too-many-cards toast, used to show it at most once per 3000
     * ms.
     */
    long lastWarnTime = 0;

    @Subscriber(mode = ThreadMode.MAIN)
    public void onEventUpdata(BiaoQian item) {
        // During a save, and again after a successful one, events change nothing.
        if (isOnSave)
            return;
        // isWoQi is false after a BiaoQian event and true after a SmartCard event; it is set even
        // when the toggle is off.
        Machine.getInstance().isWoQi = false;
        DealUtil.disLink();
        if (tbtn_zijian.isChecked()) {
            if (TextUtils.isEmpty(item.getCardNum()))
                return;
            // Past 1000 rows, new cards are ignored. If a warning was shown at 10000 ms, the next
            // one can appear only after 13000 ms.
            if (list.size() > 1000) {
                if (SystemClock.elapsedRealtime() - lastWarnTime > 3000) {
                    ToastUtils.showShort("可能主机或设备异常，自检卡号过多");
                    lastWarnTime = SystemClock.elapsedRealtime();
                }
                return;
            }
            synchronized (this) {
                // Already-known cards are ignored, as are events that arrive before the adapter is
                // attached.
                if (!cardSet.contains(item.getCardNum())&& listview.getAdapter()!=null) {
                    cardSet.add(item.getCardNum());
                    list.add(new ZijianItem(item.getCardNum()));
                    // Sorting happens before renumbering, so vest numbers follow sort order, not
                    // arrival order. With three rows they become "1", "2", "3".
                    Collections.sort(list);
                    int j = list.size();
                    for (int i = 1; i <= j; i++) {
                        list.get(i - 1).setBianhao(i + "");
                    }
                    mEasyAdapter.setItems(list);
                }
            }
        }
    }


    @Subscriber(mode = ThreadMode.MAIN)
    public void onEventUpdata(SmartCard.Card item) {
        if (isOnSave)
            return;
        Machine.getInstance().isWoQi = true;
        if (tbtn_zijian.isChecked()) {
            synchronized (this) {
                // Unlike the BiaoQian path, this path has no empty-card check and no size limit.
                if (!cardSet.contains(item.getCardNum())&& listview.getAdapter()!=null) {
                    cardSet.add(item.getCardNum());
                    ZijianItem zj = new ZijianItem(item.getCardNum());
                    // The battery column shows low or normal, using isPowerLow from the card
                    // event.
                    zj.setDianliang(item.isPowerLow ? getString(R.string.low_battery) : getString(R.string.nomal));
                    list.add(zj);
                    Collections.sort(list);
                    int j = list.size();
                    for (int i = 1; i <= j; i++) {
                        list.get(i - 1).setBianhao(i + "");
                    }
                    mEasyAdapter.setItems(list);
                }
            }
        }
    }

    /**
     * Further card events are ignored until the save is refused. The map is built and validated on
     * an io thread, and the screen finishes once the emitter completes.
     */
    private void save() {
        isOnSave = true;
        // Hidden so a second save cannot start while this one runs; an error shows it again.
        btnSure.setVisibility(View.GONE);
        showLoading("正在校验数据...");
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // With an empty list nothing is written to Machine, and the screen still completes
                // and finishes.
                if (list != null && list.size() > 0) {
                    synchronized (ZiJian.this) {
                        TreeMap<String, String> map = new TreeMap<>();
                        // Delivered to refresh on the main thread, so the loading text is updated
                        // there.
                        emitter.onNext("正在校验数据...");
                        for (int i = 0; i < list.size(); i++) {
                            ZijianItem item = list.get(i);
                            // A repeated vest number overwrites the earlier entry, so the map
                            // holds one card per vest.
                            map.put(item.bianhao, item.card);
                        }
                        Set<String> cardSet = new HashSet<>();
                        // Card uniqueness is tested first, so when both repeat, only the card
                        // message is shown. Example: 3 items, two sharing a card, give a set of
                        // size 2.
                        // Taken from the list: the map has already lost the rows of a repeated vest.
                        for (ZijianItem item : list) {
                            cardSet.add(item.card);
                        }
                        if (cardSet.size() != list.size()) {
                            emitter.onError(new Exception("卡号不能重复，保存失败"));
                            return;
                        }
                        // For example, vest numbers "1", "1", "2" give a map of size 2 against 3
                        // rows, so the save is refused.
                        if (map.keySet().size() != list.size()) {
                            emitter.onError(new Exception("背心号不能重复，保存失败"));
                            return;
                        }
                        // Reached only when both checks pass; the map replaces Machine's pairs,
                        // keyed in TreeMap order.
                        Machine.getInstance().setBianHaoAndCardMap(map);
                    }
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String msg) {
                        refresh(msg);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Refused: the screen is given back so the duplicates can be mended.
                        ToastUtils.showShort(e.getMessage());
                        hideLoading();
                        btnSure.setVisibility(View.VISIBLE);
                        // Card events are accepted again only after a refusal; a successful save
                        // leaves the flag set while the screen finishes.
                        isOnSave = false;
                    }

                    @Override
                    public void onComplete() {
                        hideLoading();
                        finish();
                    }
                });
    }

    Runnable fresh = new Runnable() {
        @Override
        public void run() {
            while (tbtn_zijian.isChecked()) {
                if (listview.getAdapter() != null)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((EasyAdapter) listview.getAdapter()).setItems(list);
                        }
                    });
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Only events posted with this tag and a String payload reach this method, and each is shown
     * as a toast.
     */
    @Subscriber(mode = ThreadMode.MAIN ,tag = "tag_connect_error")
    public void onEventError(String msg) {
        ToastUtils.showShort(msg);
    }
}
