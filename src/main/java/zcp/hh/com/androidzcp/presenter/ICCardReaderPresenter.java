/*
 * Turns card reads into student results for the screen that set an ICCardCallBack. startReadCard
 * uses Machine's readCardType to start one RFID or ID reader. Card data arrives two ways: as
 * DataEntity events from the EventBus, handled on the main thread, and through the
 * CallbackListener methods. The chosen mode (mMode) decides what the callback receives: the raw
 * card number, a Student from the local database (or a temporary one), or a Student fetched over
 * HTTP. Set the callback and mode before reads arrive, and call onDestroy to unregister and close
 * the readers.
 */
package zcp.hh.com.androidzcp.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.hh.rfidlib.DataEntity;
import com.hh.rfidlib.IDCardReader;
import com.hh.rfidlib.RxShenfenReader;
import com.hh.rfidlib.ShopinReader;
import com.rxrfid.CallbackListener;
import com.rxrfid.CmdC3;
import com.rxrfid.RfidMsg;
import com.rxrfid.RfidThread;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import zcp.hh.com.androidzcp.Constant;
import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.MyApplication;
import zcp.hh.com.androidzcp.entity.Student;
import zcp.hh.com.androidzcp.entity.lewang.LeWangRequest;
import zcp.hh.com.androidzcp.entity.lewang.LeWangUploadResponse;
import zcp.hh.com.androidzcp.entity.zhongjiaokehao.ZhongJiaoKeHaoRfidRequest;
import zcp.hh.com.androidzcp.entity.zhongjiaokehao.ZhongJiaoKeHaoRfidResponse;
import zcp.hh.com.androidzcp.entity.zhongjiaokehao.ZhongJiaoKeHaoUserRequest;
import zcp.hh.com.androidzcp.entity.zhongjiaokehao.ZhongJiaoKeHaoUserResponse;
import zcp.hh.com.androidzcp.rfid.ICCardCallBack;
import zcp.hh.com.androidzcp.rfid.IRfid;
import zcp.hh.com.androidzcp.uploader.LeWangUploader;
import zcp.hh.com.androidzcp.util.DbUtil;
import zcp.hh.com.androidzcp.util.SoundManager;

public class ICCardReaderPresenter implements CallbackListener {
    private static ICCardReaderPresenter instance = new ICCardReaderPresenter();

    private ICCardReaderPresenter() {
        // Registration happens when an instance is created. onDestroy unregisters it and drops
        // the instance, so the next getInstance creates a registered one.
        EventBus.getDefault().register(this);
    }

    public static ICCardReaderPresenter getInstance() {
        if (instance == null) {
            instance = new ICCardReaderPresenter();
        }
        return instance;
    }


    /**
     * Receives every lookup result. Almost every result path checks it for null first and drops
     * the result silently when no callback has been set.
     */
    ICCardCallBack mICCardCallBack;

    public void setICCardCallBack(ICCardCallBack cardCallBack) {
        mICCardCallBack = cardCallBack;
    }


    /**
     * Holds one of the IRfid.MODE_* values. The switches in findStudentByCard, onFindCard, dongBei
     * and wuhan have no default branch, so any other value makes a read produce no callback at
     * all.
     */
    private int mMode;

    /**
     * Returns this so the mode can be chained with the other setup calls.
     */
    public ICCardReaderPresenter setReadCardMode(int mode) {
        mMode = mode;
        return this;
    }

    IDCardReader idCardReader;
    RfidThread reader;

    private int readCardType;

    /**
     * Closes any reader left from an earlier call before starting a new one, so two readers never
     * hold the serial port at once. A readCardType that matches no case only closes readers and
     * starts none.
     */
    public void startReadCard() {
        XLog.i("startReadCard");
        Log.i("xxx5", "-----startReadCard idCardReader:" + idCardReader + ",readCardType:" + Machine.getInstance().readCardType);

        if (idCardReader != null) {
            idCardReader.close();
        }
        if (reader != null) {
            reader.close();
        }

        switch (Machine.getInstance().readCardType) {
            case Constant.ReadCardType.READ_ICCARD_CONTENT:
                XLog.i("read rfid card content, rfid:" + Machine.getInstance().rfidSerial);
                // Content mode points the shared RfidThread at the serial path stored in Machine
                // and makes it read card contents, not just the number.
                reader = RfidThread.getInstance().setReadContent(true).setSerialPath(Machine.getInstance().rfidSerial).setShowLog(false).setReadContent(true);

                // Three CmdC3 commands, built as (1,0), (1,1) and (1,2), become the reader's
                // command list.
                List<CmdC3> cmdC3List = new ArrayList<>();
                byte[] key = null;
                cmdC3List.add(new CmdC3((byte) 1, (byte) 0));
                cmdC3List.add(new CmdC3((byte) 1, (byte) 1));
                cmdC3List.add(new CmdC3((byte) 1, (byte) 2));
                reader.setReadCmdList(cmdC3List)
                        .setKey(key)
                        .start();
                break;
            case Constant.ReadCardType.READ_ICCARD_NUM:
                XLog.i("read rfid card num, rfid:" + Machine.getInstance().rfidSerial);
                // Number mode takes no command list; the reader only reports the card identifier.
                reader = RfidThread.getInstance().setReadContent(false).setSerialPath(Machine.getInstance().rfidSerial).setShowLog(false).setReadContent(false);
                reader.start();
                break;
            case Constant.ReadCardType.READ_IDCARD_INSIDE:
                XLog.i("read id card inside");
                // When USB ID reading is enabled, nothing is started here. The earlier close means
                // no ID reader is left running from this class.
                if (!Machine.getInstance().isUseUsbReadId()) {
                    idCardReader = RxShenfenReader
                            .getInstance(MyApplication.getContext())
                            .setPhotoDir(Constant.PHOTOPATH)
                            .setSerialPath(Machine.getInstance().insideIdSerial);
                    idCardReader.start();
                }
                break;
        }
    }

    /**
     * readCardType is read when each event arrives, so a settings change affects the next read at
     * once. Events under READ_IDCARD_INSIDE, or of an unexpected length in number mode, are
     * ignored.
     */
    @Subscriber(mode = ThreadMode.MAIN)
    public void onEventReceive(DataEntity data) {
        byte[] rec = data.getData();
        switch (Machine.getInstance().getReadCardType()) {
            case Constant.ReadCardType.READ_ICCARD_CONTENT:
                // In content mode, exactly 10 bytes are treated as a card number in the default
                // charset. Any other length is parsed as '#'-separated card content by wuhan.
                if (rec.length == 10) {
                    String s = new String(rec);
                    Log.e("卡号", s);
                    findStudentByCard(s);
                } else {
                    wuhan(rec);
                }
                break;
            case Constant.ReadCardType.READ_ICCARD_NUM:
                if (rec.length == 4) {
                    // HIGH2LOW (default off) reverses the 4 bytes, so 01 02 03 04 becomes 04 03 02
                    // 01. HEX2TEN (default on) chooses bytesToHex; otherwise byte2HexStr is used
                    // with an empty separator.
                    boolean high = SPUtils.getInstance().getBoolean("HIGH2LOW", false);
                    boolean ten = SPUtils.getInstance().getBoolean("HEX2TEN", true);
                    byte[] newcard = new byte[4];
                    if (high) {
                        for (int i = 0; i < 4; i++) {
                            newcard[i] = data.getData()[3 - i];
                        }
                    } else {
                        newcard = data.getData();
                    }

                    String carNum;
                    if (ten) {
                        carNum = ShopinReader.bytesToHex(newcard, 0, newcard.length);
                    } else {
                        carNum = ShopinReader.byte2HexStr(newcard, "");
                    }
                    ToastUtils.showShort(carNum);
                    findStudentByCard(carNum);

                }
                break;
        }
    }

    /**
     * Resolves a card string according to mMode and returns at once when no callback is set. A
     * DbException is only logged, and the callback gets nothing.
     */
    public void findStudentByCard(String card) {
        if (mICCardCallBack == null) {
            return;
        }
        try {
            switch (mMode) {
                case IRfid.MODE_CARD_NUM:
                    mICCardCallBack.onFindCard(card);
                    break;
                case IRfid.MODE_STUDENT:
                    // The LIKE '%card%' pattern matches any stored cardNum that contains the card,
                    // so card "1234" also matches "001234". Only the first match is used.
                    Student s = DbUtil.db.selector(Student.class).where("cardNum", "like", "%" + card + "%").findFirst();

                    // The placeholder student is saved, so the next read of the same card finds it
                    // in the database instead of creating another one.
                    if (s == null && Machine.getInstance().isAllowTemp) {
                        s = new Student();
                        s.setStuNum(card);
                        s.setCardNum(card);
                        s.setName("临时");
                        s.setSex("男");
                        s.setGrade("临时");
                        s.setClazz("临时");
                        DbUtil.db.save(s);
                    }
                    if (s != null) {
                        mICCardCallBack.onFindStudent(s);

                    } else {
                        // With no match and temporary students disallowed, the card number is only
                        // toasted and the callback is not called.
                        ToastUtils.showShort(card);
                    }
                    break;
                case IRfid.MODE_NET:
                    Student s2 = DbUtil.db.selector(Student.class).where("cardNum", "like", "%" + card + "%").findFirst();

                    // Network mode tries the local database first. With temporaries disallowed, a
                    // miss starts an asynchronous server lookup and returns, so the callback fires
                    // later from lewang, if at all.
                    if (s2 == null) {
                        if (!Machine.getInstance().isAllowTemp) {
                            lewang(card);
                            return;
                        }
                        s2 = new Student();
                        s2.setStuNum(card);
                        s2.setCardNum(card);
                        s2.setName("临时");
                        s2.setSex("男");
                        s2.setGrade("临时");
                        s2.setClazz("临时");
                        DbUtil.db.save(s2);
                    }
                    if (s2 != null) {
                        mICCardCallBack.onFindStudent(s2);
                    }
                    break;
            }
        } catch (DbException e) {
            e.printStackTrace();
            XLog.i("findStudentByCard DbException:" + e);
        }

    }

    /**
     * Asks the server for the student by card and caches the answer locally. Failures become
     * toasts and never reach the callback.
     */
    private void lewang(String card) {
        LeWangRequest request = new LeWangRequest();
        request.deviceNum = Machine.getInstance().mac;
        request.schoolCode = Machine.getInstance().schoolNum;
        request.studentId = card;
        String url;
        // Adds a slash only when the base has none: both "base" and "base/" give
        // "base/api/Device/getStudentInfo".
        if (Machine.getInstance().url.endsWith("/")) {
            url = Machine.getInstance().url + "api/Device/getStudentInfo";
        } else {
            url = Machine.getInstance().url + "/api/Device/getStudentInfo";
        }
        Log.i("xxx", "url:" + url);
        RequestParams params = new RequestParams(url);
        // The sign is computed over the JSON taken before sign is set. The body is then serialised
        // again with the sign included, so swapping these steps would change what gets signed.
        String json = new Gson().toJson(request);
        String sign = LeWangUploader.getSign(json);
        request.setSign(sign);

        params.setBodyContent(new Gson().toJson(request));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                XLog.i("onSuccess result:" + result);
                LeWangUploadResponse response = null;
                try {
                    // A body that Gson cannot parse is only logged, with no toast, unlike the
                    // other failures below.
                    response = new Gson().fromJson(result, LeWangUploadResponse.class);
                } catch (Exception e) {
                    XLog.i("Exception:" + e);
                    return;
                }
                if (response == null) {
                    ToastUtils.showShort("解析失败");
                    XLog.i("parser data failed, response is null");
                    return;
                } else if (response.getServerNo() != 200) {
                    ToastUtils.showShort(response.getErr());
                    XLog.i("req failed:" + response.getErr());
                    return;
                } else {
                    // success
                    if (response.ServerData == null) {
                        XLog.i("data is empty");
                        ToastUtils.showShort("没有数据返回");
                        return;
                    } else {
                        // The card read is stored on the built student before saveOrUpdate, so
                        // later local lookups by this card find it. A failed save is only printed,
                        // and the callback still receives the student.
                        Student s = response.ServerData.makeStudent();
                        s.setCardNum(card);
                        try {
                            DbUtil.db.saveOrUpdate(s);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        if (mICCardCallBack != null) {
                            mICCardCallBack.onFindStudent(s);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                XLog.i("onError:" + ex);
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
     * Looks a student up in two server steps. The first request is keyed by card number; the
     * second uses a value from the first response. The result is matched to a local student by
     * stuNum and saved with the card number.
     */
    private void zhongjiaokehao(final String card) {
        String stripped;
        // Only one leading zero is removed: "0012" becomes "012".
        if (card.startsWith("0")) {
            stripped = card.substring(1, card.length());
        } else {
            stripped = card;
        }
        final String cardNo = stripped;
        // With no server URL configured, the method returns before any request and gives no
        // callback.
        if (TextUtils.isEmpty(Machine.getInstance().getUrl())) {
            return;
        }
        ZhongJiaoKeHaoRfidRequest request = new ZhongJiaoKeHaoRfidRequest();
        request.setCardNo(cardNo);
        final Gson gson = new Gson();
        x.http().post(request.getRequestParams(), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ZhongJiaoKeHaoRfidResponse response = gson.fromJson(result, ZhongJiaoKeHaoRfidResponse.class);
                if (response == null) {
                    return;
                } else {
                    if (response.getData().getDataCount() == 0 && mICCardCallBack != null) {
                        mICCardCallBack.onFindFailed("该卡未绑定学生");
                        return;
                    } else {
                        ZhongJiaoKeHaoUserRequest request = new ZhongJiaoKeHaoUserRequest();
                        request.setUid(response.getData().getDataCount());
                        x.http().post(request.getRequestParams(), new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                ZhongJiaoKeHaoUserResponse response = gson.fromJson(result, ZhongJiaoKeHaoUserResponse.class);
                                if (response == null) {
                                    return;
                                } else if (response.isSuccess()) {
                                    try {
                                        // The server's login name must equal a local stuNum. A
                                        // student not yet synced locally is reported as a failure
                                        // instead of being created.
                                        Student s = DbUtil.db.selector(Student.class)
                                                .where("stuNum", "=", response.getData().getLoginName())
                                                .findFirst();
                                        if (s != null) {
                                            s.setCardNum(cardNo);
                                            DbUtil.db.saveOrUpdate(s);
                                            if (mICCardCallBack != null) {
                                                mICCardCallBack.onFindStudent(s);
                                            }
                                        } else {
                                            if (mICCardCallBack != null) {
                                                mICCardCallBack.onFindFailed("该学校信息还未同步");
                                            }
                                        }
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    if (mICCardCallBack != null) {
                                        mICCardCallBack.onFindFailed(response.getErr());
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                if (mICCardCallBack != null) {
                                    mICCardCallBack.onFindFailed(ex.getMessage());
                                }
                            }

                            @Override
                            public void onCancelled(CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {

                            }
                        });
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (mICCardCallBack != null) {
                    mICCardCallBack.onFindFailed(ex.getMessage());
                }

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Parses fixed-layout card content. It needs at least 64 bytes; shorter data is logged and
     * dropped.
     */
    private void dongBei(byte[] rec) {
        try {
            if (rec.length < 64) {

                Log.e("读内容", "数据错误 rec length:" + rec.length);
                return;
            }
            if (mICCardCallBack == null) {
                return;
            }

            // The first 48 bytes, decoded in the default charset and trimmed, hold '?'-separated
            // fields: "S1?Ann" gives stuNum "S1" and name "Ann".
            String[] infos = new String(rec, 0, 48).trim().split("[?]");
            String stuNum = infos[0];
            switch (mMode) {
                case IRfid.MODE_CARD_NUM:
                    mICCardCallBack.onFindStuNum(stuNum);
                    break;
                case IRfid.MODE_STUDENT:
                    String name = infos[1];

                    String sex = "";
                    // Byte 48 equal to 1 means male; every other value means female.
                    if (rec[48] == 1) {
                        sex = "男";
                    } else {
                        sex = "女";
                    }
                    // Masking with 0xff reads the bytes as unsigned, so a byte of -1 gives grade
                    // "255" instead of "-1".
                    String grade = String.valueOf(rec[49] & 0xff);
                    String clazz = String.valueOf(rec[50] & 0xff);
                    Log.i("xxx", "stuNum:" + stuNum);
                    Student s = new Student();
                    s.setStuNum(stuNum);
                    s.setName(name);
                    s.setSex(sex);
                    s.setGrade(grade);
                    s.setClazz(clazz);

                    mICCardCallBack.onFindStudent(s);
                    break;
            }
        } catch (Exception e) {
            // Errors such as a missing name field (an array index error) are printed and
            // swallowed, so the read simply produces no result.
            e.printStackTrace();
        }
    }

    private void wuhan(byte[] rec) {
        // card content is '#'-separated: stuNum#name#sex#...#grade#class#...
        try {
            // The whole content is shown in a long toast before any check, so even malformed data
            // is visible to the user.
            String info = new String(rec, StandardCharsets.UTF_8);
            ToastUtils.showLong(info);
            String[] arr = info.trim().split("#");
            // The first three fields (number, name, sex) are required. Field 3 is skipped, and
            // grade and class default to "". Because split drops trailing empty fields,
            // "S1#Ann#M#x#3#" has five fields and gives grade "3" and class "".
            if (arr.length < 3) {
                Log.e("读卡123", "数据错误 arr length:" + arr.length);
                return;
            }
            if (mICCardCallBack == null) {
                return;
            }
            String stuNum = arr[0];
            switch (mMode) {
                case IRfid.MODE_CARD_NUM:
                    mICCardCallBack.onFindStuNum(stuNum);
                    break;
                case IRfid.MODE_STUDENT:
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
                    mICCardCallBack.onFindStudent(s);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After unregistering, the singleton is dropped so the next getInstance builds a fresh,
     * registered presenter. The readers are closed last.
     */
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        instance = null;
        stopReadCard();
    }

    @Override
    public void onOpenSerialSuccess(String serial) {

    }

    @Override
    public void onOpenSerialFailed(String serial) {
        XLog.i("open rfid serial failed, path:" + serial);
    }

    @Override
    public void onInitFailed(String serial, String msg) {
        ToastUtils.showShort("RFID 装载失败:" + msg);
        XLog.i("rfid onInitFailed:" + msg);
    }

    /**
     * If the reader came up on another serial path than the one in Machine, that path is stored so
     * later startReadCard calls use it.
     */
    @Override
    public void onInitSuccess(String serial) {
        if (!serial.equals(Machine.getInstance().rfidSerial)) {
            Machine.getInstance().setRfidSerial(serial);
        }
    }

    @Override
    public void onInitKeyFailed(String msg) {

    }

    @Override
    public void onInitKeySuccess() {

    }

    /**
     * The card sound plays even when no callback is set. Unlike findStudentByCard, the temporary
     * student here is neither saved nor given a cardNum. Network mode has no branch here, and
     * database errors are swallowed.
     */
    @Override
    public void onFindCard(String card) {
        Log.i("xxx5", "-----------on find card:" + card);
        SoundManager.getSoundPool().pushCard();
        if (mICCardCallBack == null) {
            return;
        }
        switch (mMode) {
            case IRfid.MODE_STUDENT:
                try {
                    Student s = DbUtil.db.selector(Student.class).where("cardNum", "like", "%" + card + "%").findFirst();
                    if (s == null && Machine.getInstance().isAllowTemp) {
                        s = new Student();
                        s.setStuNum(card);
                        s.setName("临时");
                        s.setSex("男");
                        s.setGrade("临时");
                        s.setClazz("临时");
                    }
                    if (s != null) {
                        mICCardCallBack.onFindStudent(s);
                    } else {
                        ToastUtils.showShort(card);
                    }
                } catch (DbException e) {
                }
                break;
            case IRfid.MODE_CARD_NUM:
                mICCardCallBack.onFindCard(card);
                break;
        }
    }

    @Override
    public void onReadBlockSuccess(RfidMsg msg) {

    }

    /**
     * Block read and write results are passed straight to the callback when one is set.
     */
    @Override
    public void onReadBlockFailed(String card, String msg) {
        if (mICCardCallBack == null) {
            return;
        }
        mICCardCallBack.onReadBlockFailed(card, msg);
    }

    @Override
    public void onWriteBlock(String card, boolean isSuccess, String msg) {
        if (mICCardCallBack == null) {
            return;
        }
        if (isSuccess) {
            mICCardCallBack.onWriteBlockSuccess(card);
        } else {
            mICCardCallBack.onWriteBlockFailed(card, msg);
        }
    }

    /**
     * The fields keep the closed readers, and startReadCard closes them again before it creates
     * new ones.
     */
    public void stopReadCard() {
        if (reader != null) {
            reader.close();
        }
        if (idCardReader != null) {
            idCardReader.close();
        }
    }
}
