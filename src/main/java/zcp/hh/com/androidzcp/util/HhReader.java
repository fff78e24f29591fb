/*
 * Drives an RFID reader over a serial port using framed request and reply exchanges, and posts
 * results on the EventBus. One static instance, created by getInstance or restartRfid, opens the
 * port, sends INIT and starts a polling thread. Every 1200 ms that thread either requests the card
 * number through readID or, for some platform and MAC settings, reads a list of card blocks
 * through readContent. Each exchange writes a command, waits 20 ms, then reads until the frame
 * length announced in byte 4, plus 7, has arrived. The static isRun flag, thread, reader and
 * readTime are shared across instances; close stops the loop, and checkstart runs a watchdog that
 * rebuilds the reader when readID stops being called.
 */
package zcp.hh.com.androidzcp.util;

import android.os.SystemClock;
import android.util.Log;

import com.hh.rfidlib.Card;
import com.hh.rfidlib.DataEntity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.simple.eventbus.EventBus;

import zcp.hh.com.androidzcp.Constant;
import zcp.hh.com.androidzcp.Machine;

import zhongluan.hua.serialleds.SerialManager;
import zhongluan.hua.serialleds.SerialPort;

public class HhReader {
    /**
     * Shared loop flag: close clears it and init sets it again, so it controls whichever polling
     * thread is current.
     */
    public static boolean isRun = true;
    /**
     * Capacity of the buffer that collects block payloads in readContent; at 16 bytes per block it
     * holds 16 blocks.
     */
    public static final int MAX = 256;
    /**
     * Size of each receive buffer; a whole response frame has to fit in these 32 bytes.
     */
    public static final int KUAI = 32;

    public static final byte[] INIT = new byte[]{2, -64, 0, 0, 0, -62, 3};
    public static final byte[] READID = new byte[]{2, -62, 0, 0, 0, -64, 3};
    /**
     * Holds the watchdog subscription so checkstart, restartRfid and close can cancel it.
     */
    private static final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Start time of the last readID exchange; only readID refreshes it, and the checkstart
     * watchdog compares against it.
     */
    private static long readTime= SystemClock.elapsedRealtime();

    /**
     * Polling loop run by the thread the constructor starts.
     */
    Runnable rfid = new Runnable() {
        @Override
        public void run() {

            try {
                // Polls every 1200 ms until close() clears isRun or interrupts the thread, or a new
                // reader's thread takes its place. An interrupt during sleep ends the loop through
                // the catch.
                while (isRun && thread == Thread.currentThread()) {
                    Thread.sleep(1200);
                    // Checks again after sleeping, so a close or replacement during the sleep
                    // skips this cycle's read and ends the loop at the next check.
                    if(!isRun || thread != Thread.currentThread()){
                        continue;
                    }
                    // Card-number mode sends only READID each cycle; readID refreshes readTime
                    // there, which keeps the checkstart watchdog from firing.
                    if (Machine.getInstance().getReadCardType() == Constant.ReadCardType.READ_ICCARD_NUM) {
                        if (reader != null) reader.readID();
                        continue;
                    }
                    // Otherwise builds the list of blocks to read from the platform and, on one
                    // platform, the device MAC; for any other combination the list stays empty and
                    // nothing is sent.
                    List<Card> cards = new ArrayList<>();
                    switch (Machine.getInstance().platform) {
                        case "上海金教":
                            cards.add(new Card(15, 0, true));
                            break;
                        case "武汉":
                            String mac = Machine.getInstance().getMac();
                            if (mac.equals("hnu_27_20180424_1")) {
                                byte[] ke = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
                                cards.add(new Card(7, 0, ke));
                                cards.add(new Card(7, 1, ke));
                                cards.add(new Card(7, 2, ke));
                            } else if(mac.equals("aqnu_33_20180424_2")){
                                cards.add(new Card(15, 0));
                                cards.add(new Card(15, 1));
                                cards.add(new Card(15, 2));
                            }
                            break;
                    }
                    // Goes through the static reader, not the enclosing instance, so the current
                    // reader performs the read.
                    if (reader != null && cards.size() > 0)
                        reader.readContent(cards);

                }
            } catch (InterruptedException e) {

            }
        }
    };
    /**
     * Single shared reader; close sets it to null, and getInstance or restartRfid replace it.
     */
    static HhReader reader=null;
    /**
     * Polling thread of the newest reader; assigning a new one makes any older loop exit at its
     * next check.
     */
    static Thread thread;

    /**
     * Builds a reader on ttyS2 at 115200 baud when none exists or the current one's port has been
     * closed; otherwise returns the existing reader.
     */
    public static HhReader getInstance() {
        if (reader == null||reader.mSerialPort==null) {
            reader = new HhReader("ttyS2", 115200, "RFID");
        }
        return reader;
    }
    SerialManager mManager = new SerialManager();

    SerialPort mSerialPort;
    String TAG;
    private OutputStream mOutputStream;
    private InputStream mInputStream;

    /**
     * Opens the port and sends INIT, and only then starts a new polling thread and stores it in
     * the static field.
     */
    private HhReader(String luj, int boter, String tag) {
        mSerialPort = mManager.getSerialPorts(luj, boter);
        mOutputStream = mSerialPort.getFileOutputStream();
        mInputStream = mSerialPort.getFileInputStream();
        // Runs before the thread starts, so isRun is true again when the new loop first checks it.
        init();

        this.TAG = tag;
        thread = new Thread(rfid);
        thread.start();
    }
    /**
     * Cancels the watchdog, closes the current reader (stopping its thread) and builds a new one;
     * the new instance is stored only in the static field, so callers must fetch it through
     * getInstance.
     */
    public void restartRfid(){
        disposables.clear();
        if (reader != null){
            reader.close();
        }
        reader = new HhReader("ttyS2", 115200, "RFID");

    }

    /**
     * Sends INIT once on an io thread; the reply frame is read and emitted, but the observer
     * ignores it.
     */
    public void init() {
        if (mInputStream == null || mOutputStream == null) return;
        isRun = true;
        Observable.create(new ObservableOnSubscribe<byte[]>() {
            @Override
            public void subscribe(ObservableEmitter<byte[]> e) throws Exception {
                mOutputStream.write(INIT);
                Thread.sleep(20);
                ByteBuffer buffer = ByteBuffer.allocate(KUAI);
                int count = 0;
                // Frame length rule: before anything arrives byte 4 is 0, so reading continues
                // until at least 7 bytes are in. Once byte 4 holds the data length n, the loop
                // needs n + 7 bytes in total; for example, n = 4 gives 11 bytes.
                while (count < buffer.array()[4] + 7) {
                    byte[] byte_receive = new byte[KUAI];
                    int len = mInputStream.read(byte_receive);
                    buffer.put(Arrays.copyOf(byte_receive, len));
                    count += len;
                    // A first byte other than 2 is not a frame start, so the read is dropped and
                    // an empty array is emitted.
                    if (buffer.array()[0] != 2) {
                        ((Buffer) buffer).clear();
                        count = 0;
                        break;
                    }
                }
                e.onNext(Arrays.copyOf(buffer.array(), count));
                e.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<byte[]>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(byte[] value) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Watchdog that checks every 2 s, starting after 1 s. If no card-number read has begun within
     * the last 2000 ms, the reader is rebuilt and the watchdog started again.
     */
    public void checkstart() {
        Log.i("xxx", "-----check start");
        disposables.clear();
        // Resets readTime so the new watchdog does not fire on its first tick because of an old
        // timestamp.
        readTime= SystemClock.elapsedRealtime();
        disposables.add(Observable.interval(1, 2, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Calls checkstart again after the restart, which clears this subscription
                        // and schedules a fresh interval.
                        if(( SystemClock.elapsedRealtime() - readTime)>2000){
                            restartRfid();
                            checkstart();
                        }
                    }
                }));
    }


    /**
     * Sends READID and, if the reply carries a nonzero four-byte card number, posts it as a
     * DataEntity with type 1.
     */
    public void readID() {
        if (mInputStream == null || mOutputStream == null) return;
        // Only logs when more than 1000 ms have passed since the previous read began; the read
        // goes ahead either way.
        if(( SystemClock.elapsedRealtime()-readTime)>1000){
            Log.e("读卡号","读卡号 ");
        }

        // There is no subscribeOn here, so the write and the blocking reads run on the calling
        // thread, which is the polling loop; only onNext is moved to the main thread.
        Observable.create(new ObservableOnSubscribe<byte[]>() {
            @Override
            public void subscribe(ObservableEmitter<byte[]> e) throws Exception {
                // Marks the start of this exchange for the watchdog, even if the reply never
                // arrives.
                readTime=SystemClock.elapsedRealtime();
                mOutputStream.write(READID);
                Thread.sleep(20);
                ByteBuffer buffer = ByteBuffer.allocate(KUAI);
                int count = 0;
                while (count < buffer.array()[4] + 7) {
                    byte[] byte_receive = new byte[KUAI];
                    int len = mInputStream.read(byte_receive);
                    buffer.put(Arrays.copyOf(byte_receive, len));
                    count += len;
                    if (buffer.array()[0] != 2) {
                        ((Buffer) buffer).clear();
                        count = 0;
                        break;
                    }
                }
                e.onNext(Arrays.copyOf(buffer.array(), count));
                e.onComplete();
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<byte[]>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(byte[] value) {
                        // Byte 1 equal to 0 marks success; at least 10 bytes are needed so that
                        // bytes 5 to 8, the card number, are present.
                        if (value.length > 1 && value[1] == 0) {
                            if (value.length < 10) {
                                return;
                            }
                            byte[] card_id = Arrays.copyOfRange(value, 5, 9);
                            //判断是否为0
                            for (byte b : card_id) {
                                // An all-zero number means no card, so nothing is posted; the
                                // first nonzero byte posts the number once.
                                if (b != 0) {
                                    EventBus.getDefault().post(new DataEntity(card_id, 1, 0));
                                    return;
                                }

                            }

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

    /**
     * Reads data blocks for each entry in cards: it selects the card with READID, loads the key,
     * then reads the block. When the stream completes it posts all the 16-byte payloads together
     * as a DataEntity with type 2.
     */
    public void readContent(List<Card> cards) {
        if (mInputStream == null || mOutputStream == null) return;
        // Collects payloads from all cards in list order; 256 bytes allow 16 blocks.
        final ByteBuffer datas = ByteBuffer.allocate(MAX);
        Log.e("读内容", "读内容");
        // Runs on the calling thread, and the steps for one card finish before the next card
        // starts, because each filter and the flatMap block on serial reads.
        Observable.fromIterable(cards)
                .filter(new Predicate<Card>() {
                    @Override
                    public boolean test(Card ca) throws Exception {
                        // Step 1: requests the card number, which also confirms that a card is
                        // present.
                        mOutputStream.write(READID);
                        Thread.sleep(20);
                        ByteBuffer buffer = ByteBuffer.allocate(KUAI);
                        int count = 0;
                        int len;
                        while (count < buffer.array()[4] + 7) {
                            byte[] byte_receive = new byte[KUAI];
                            len = mInputStream.read(byte_receive);
                            buffer.put(Arrays.copyOf(byte_receive, len));
                            count += len;
                            if (buffer.array()[0] == 0) {
                                ((Buffer) buffer).clear();
                                count = 0;
                                break;
                            }
                        }
                        // A missing, failed or unframed reply throws, which ends the whole stream
                        // with onError; blocks already read are discarded and nothing is posted.
                        if ((count <= 0 || buffer.array()[1] != 0 || buffer.array()[0] != 2)) {
                            throw new Exception("无卡");
                        }
                        Log.e("有卡", "有卡");
                        // Stores bytes 5 to 8 of the reply, the card number, in the Card.
                        ca.setCardNum(Arrays.copyOfRange(buffer.array(), 5, 9));
                        return true;
                    }
                })
                .filter(new Predicate<Card>() {
                    @Override
                    public boolean test(Card ca) throws Exception {
                        Log.e("send", byte2HexStr(ca.getKeys(), " "));
                        // Step 2: sends the key command the Card supplies; byte 1 of the reply
                        // must be 0, or the stream fails.
                        mOutputStream.write(ca.getKeys());
                        Thread.sleep(20);
                        ByteBuffer buffer = ByteBuffer.allocate(KUAI);
                        int count = 0;
                        int len;
                        while (count < buffer.array()[4] + 7) {
                            byte[] byte_receive = new byte[KUAI];
                            len = mInputStream.read(byte_receive);
                            buffer.put(Arrays.copyOf(byte_receive, len));
                            count += len;
                        }
                        if ((count <= 0 || buffer.array()[1] != 0)) {
                            throw new Exception("密钥失败");
                        }
                        Log.e("密钥", "装入");
                        return true;
                    }
                })
                .flatMap(new Function<Card, ObservableSource<byte[]>>() {
                    @Override
                    public ObservableSource<byte[]> apply(Card card) throws Exception {
                        Log.e("send", byte2HexStr(card.getByte(), " "));
                        // Step 3: sends the block read command from the Card and waits for the
                        // full frame.
                        mOutputStream.write(card.getByte());
                        Thread.sleep(20);
                        final ByteBuffer buffer = ByteBuffer.allocate(KUAI);
                        int count = 0;
                        int len;
                        while (count < buffer.array()[4] + 7) {
                            byte[] byte_receive = new byte[KUAI];
                            len = mInputStream.read(byte_receive);

                            Log.e("read", byte2HexStr(Arrays.copyOf(byte_receive, len), " "));
                            buffer.put(Arrays.copyOf(byte_receive, len));
                            count += len;
                        }
                        if ((count <= 0 || buffer.array()[1] != 0)) {
                            throw new Exception("读数据失败");
                        }
                        // Wraps the single reply frame in a one-item observable so flatMap passes
                        // it on.
                        return Observable.fromArray(new byte[][]{Arrays.copyOf(buffer.array(), count)});

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<byte[]>() {
                    // Running count of bytes put into datas; it is reset after posting.
                    int length = 0;

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(byte[] value) {
                        // Bytes 5 to 20 of each reply frame are the block's 16 data bytes.
                        datas.put(Arrays.copyOfRange(value, 5, 21));
                        length += 16;
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        Log.e("finish", byte2HexStr(Arrays.copyOf(datas.array(), length), " "));
                        Log.e("read", "完成" + length);
                        // Posts only when every card succeeded; an empty card list completes at
                        // once and posts an empty array.
                        EventBus.getDefault().post(new DataEntity(Arrays.copyOf(datas.array(), length), 2, 0));
                        length = 0;
                    }
                });

    }

    //关闭读卡串口
    public void close() {
        // Cancels the watchdog first so it does not rebuild the reader while the reader is being
        // closed.
        disposables.clear();
        // Clearing the shared flag stops the polling loop at its next check.
        isRun=false;
        if (mSerialPort != null) {
            if (mInputStream == null) {
                mSerialPort = null;
            } else {
                mSerialPort.SerialPortClose();
                mInputStream = null;
                mOutputStream = null;
                mSerialPort = null;
            }
        }
        // The interrupt wakes the loop from its sleep, so it ends through the
        // InterruptedException.
        if (thread!=null) thread.interrupt();
        // With reader set to null, the next getInstance builds a fresh reader.
        reader=null;
    }


    /**
     * 把byte[]型转换成String型十六进制
     */
    public final String bytesToHexStr(byte[] bytes) {
        // Each byte is masked to 0–255 and padded to two hex digits; for example, {0x0A, (byte)
        // 0xFF} gives "0AFF".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            String str = Integer.toHexString(v);
            if (str.length() < 2) {
                sb.append(0);
            }
            sb.append(str);
        }
        return sb.toString().toUpperCase();
    }

    /**
     * byte[]转换成十六进制字符串，以pos分隔
     */
    public static String byte2HexStr(byte[] b, String pos) {
        // Appends the separator after every byte, the last one included: {0x0A, (byte) 0xFF} with
        // " " gives "0A FF ".
        String result = "";
        for (int n = 0; n < b.length; n++) {
            result += byte2HexStr2(b[n]) + pos;
        }
        return result.toUpperCase();
    }

    /**
     * Masks the byte so negative values print as two digits; for example, -1 gives "FF" and 5
     * gives "05".
     */
    public static String byte2HexStr2(byte b) {
        String result = "";
        String stmp = (java.lang.Integer.toHexString(b & 0XFF));
        if (stmp.length() == 1) {
            result += ("0" + stmp);
        } else {
            result += stmp;
        }
        return result.toUpperCase();
    }



}
