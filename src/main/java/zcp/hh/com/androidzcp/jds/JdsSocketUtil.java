/*
 * Uploads exam results to a PC server over TCP on port 6655 as one JdsUplodaer JSON object
 * followed by an '&' terminator. The list overload then waits for an '&'-terminated JSON reply and
 * completes only if its success flag is true. The JSON overload converts OutputOld records to
 * Data, writes them and completes without reading a reply. Both run the socket work on one shared
 * five-thread pool through RxJava and deliver progress, failure and completion to the
 * SocketDataListener on the Android main thread. The class is a lazily created singleton, and its
 * scheduler is a lazy field on that instance.
 */
package zcp.hh.com.androidzcp.jds;

import com.blankj.utilcode.util.GsonUtils;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanridor.socketclient.util.SocketUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.MyApplication;
import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.entity.OutputOld;

public class JdsSocketUtil {

    static JdsSocketUtil instance = null;

    private JdsSocketUtil() {
    }

    public static JdsSocketUtil getInstance() {
        if (instance == null)
            instance = new JdsSocketUtil();
        return instance;
    }

    Scheduler mScheduler;

    /**
     * Built once, so every upload shares five worker threads; with more than five uploads in
     * flight, the rest wait in the fixed pool's queue.
     */
    private Scheduler getSchedule() {
        if (mScheduler == null) {
            mScheduler = Schedulers.from(Executors.newFixedThreadPool(5));
        }
        return mScheduler;
    }

    /**
     * Request and reply flow: emit a connecting progress message, connect, write the payload, read
     * until '&', then parse the reply.
     */
    public void sendResult2PCByRxJava(String serverIP, final List<Data> dataList, final SocketUtil.SocketDataListener listener) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) {
                Socket socket = null;
                InputStream br = null;
                BufferedWriter bw = null;
                try {
                    e.onNext(MyApplication.getContext().getString(R.string.connecting_server));
                    socket = new Socket();
                    // The read timeout covers br.read below; if the server sends nothing for 10 s,
                    // a SocketTimeoutException ends up as the "Socket Connect TimeOut:" error.
                    socket.setSoTimeout(10000); // 10秒
                    SocketAddress socketAddress = new InetSocketAddress(serverIP, 6655);
                    // Connect waits at most 5000 ms; a refused or timed-out connect throws and is
                    // handled by the catch blocks.
                    socket.connect(socketAddress, 5000);

                    if (!socket.isConnected()) {
                        e.onError(new Error(MyApplication.getContext().getString(R.string.connect_failed)));
                        return;
                    }

                    bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
                    br = socket.getInputStream();
                    Gson gson = new Gson();
                    JdsUplodaer uploader = new JdsUplodaer();
                    uploader.setMethod("UpData");
                    uploader.setDeviceNo(Machine.getInstance().mac);
                    uploader.setData(dataList);
                    // The '&' marks where the request ends, giving a message shaped like
                    // {"Method":"UpData","DeviceNo":...,"Data":[{"ExamEvent":"E001",...}]}&.
                    bw.write(gson.toJson(uploader) + "&");
                    bw.flush();
                    // The server terminates its reply with '&'
                    StringBuilder buf = new StringBuilder();
                    boolean isFinish = false;
                    // A read may return fewer than 512 bytes, so chunks are appended until one
                    // ends with '&'. A 600-byte reply arriving as 512 and then 88 bytes takes two
                    // passes, and the second ends the loop.
                    do{
                        byte[] bytes = new byte[512];
                        int len = br.read(bytes);
                        String response = new String(bytes, 0, len, StandardCharsets.UTF_8);
                        buf.append(response);
                        if (response.endsWith("&"))
                            isFinish = true;
                    }while(!isFinish);

                    if (buf.length() > 0) {
                        // The trailing '&' is cut off before parsing, so {"success":true}& is
                        // parsed as {"success":true}.
                        GetSruResponse gres = gson.fromJson(buf.toString().substring(0, buf.length() - 1), GetSruResponse.class);
                        if (gres.success) {
                            e.onComplete();
                        } else {
                            e.onError(new Exception("上传失败"));
                        }
                    } else {
                        XLog.i("upload to socket finish");
                        e.onComplete();
                    }
                } catch (SocketTimeoutException tx) {
                    e.onError(new Error("Socket Connect TimeOut:" + tx.getMessage()));
                } catch (SocketException sx) {
                    e.onError(new Error("Socket Connect Exception:" + sx.getMessage()));
                } catch (IOException iox) {
                    e.onError(new Error("Socket Transport Exception:" + iox.getMessage()));
                } catch (Exception ex) {
                    e.onError(new Error("Socket Exception:" + ex.getMessage()));
                } finally {
                    try {
                        if (bw != null)
                            bw.close();
                    } catch (IOException ignored) {
                    } finally {
                        try {
                            if (br != null)
                                br.close();
                        } catch (IOException ignored) {
                        } finally {
                            try {
                                if (socket != null)
                                    socket.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
            }
        }).subscribeOn(getSchedule()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {

            // The Disposable is not kept, so nothing here disposes the upload once it starts.
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String msg) {
                if (listener != null) {
                    listener.onProgress(msg);
                }
            }

            @Override
            public void onError(Throwable e) {
                XLog.i("upload to socket error:" + e.getMessage());
                if (listener != null)
                    listener.onFail(e.getMessage());
            }

            @Override
            public void onComplete() {
                // Completion reports the local send_finish string, not the server's reply.
                if (listener != null)
                    listener.responseData(MyApplication.getContext().getString(R.string.send_finish));
            }
        });
    }

    /**
     * Same connection setup as the list overload, but it builds the Data list from a JSON array of
     * OutputOld records and reads no reply.
     */
    public void sendResult2PCByRxJava(String serverIP, final String json, final SocketUtil.SocketDataListener listener) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) {
                Socket socket = null;
                BufferedReader br = null;
                BufferedWriter bw = null;
                try {
                    e.onNext(MyApplication.getContext().getString(R.string.connecting_server));
                    socket = new Socket();
                    socket.setSoTimeout(10000); // 10秒
                    SocketAddress socketAddress = new InetSocketAddress(serverIP, 6655);
                    socket.connect(socketAddress, 5000);

                    if (!socket.isConnected()) {
                        e.onError(new Error(MyApplication.getContext().getString(R.string.connect_failed)));
                        return;
                    }

                    bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
                    List<OutputOld> lst = GsonUtils.fromJson(json, new TypeToken<List<OutputOld>>() {
                    }.getType());

                    Data dat;
                    List<Data> dataList = new ArrayList<>();
                    for (OutputOld oi : lst) {
                        // Project code "101" becomes "E001" and any other code "E002". Student
                        // number becomes IDNumber, time becomes Remark and result becomes Score,
                        // with an empty exam date. A record with code "101" and result "12.5"
                        // becomes Data("E001", number, time, "12.5", "").
                        dat = new Data(oi.getProjectCode().equals("101") ? "E001" : "E002", oi.getStudentNum(), oi.getTime(), oi.getResult(), "");
                        dataList.add(dat);
                    }

                    JdsUplodaer uploader = new JdsUplodaer();
                    uploader.setMethod("UpData");
                    uploader.setDeviceNo(Machine.getInstance().mac);
                    uploader.setData(dataList);
                    // Logs the full payload before it is written.
                    XLog.e(GsonUtils.toJson(uploader));
                    bw.write(GsonUtils.toJson(uploader) + "&");
                    bw.flush();

                    XLog.i("upload to socket finish");
                    // Completion only means the bytes were flushed to the socket; the server's
                    // acknowledgement is not read.
                    e.onComplete();

                } catch (SocketTimeoutException tx) {
                    e.onError(new Error("Socket Connect TimeOut:" + tx.getMessage()));
                } catch (SocketException sx) {
                    e.onError(new Error("Socket Connect Exception:" + sx.getMessage()));
                } catch (IOException iox) {
                    e.onError(new Error("Socket Transport Exception:" + iox.getMessage()));
                } catch (Exception ex) {
                    e.onError(new Error("Socket Exception:" + ex.getMessage()));
                } finally {
                    try {
                        if (bw != null)
                            bw.close();
                    } catch (IOException ignored) {
                    } finally {
                        try {
                            if (br != null)
                                br.close();
                        } catch (IOException ignored) {
                        } finally {
                            try {
                                if (socket != null)
                                    socket.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
            }
        }).subscribeOn(getSchedule()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String msg) {
                if (listener != null) {
                    listener.onProgress(msg);
                }
            }

            @Override
            public void onError(Throwable e) {
                XLog.i("upload to socket error:" + e.getMessage());
                if (listener != null)
                    listener.onFail(e);
            }

            @Override
            public void onComplete() {
                if (listener != null)
                    listener.responseData(MyApplication.getContext().getString(R.string.send_finish));
            }
        });
    }




    // Maps a local project code to the server's exam event code
    public static String getProjectCode(String proCode){
        // A switch on a String throws NullPointerException for a null code. For example, "52"
        // gives "E003", while an unlisted code such as "101" falls to the default "E000".
        switch(proCode){
            case "50":return "E009";
            case "51":return "E004";
            case "52":return "E003";
            case "9":return "E005";
            case "13":return "E008";
            case "11":return "E010";
            case "12":return "E007";
            case "17":return "E012";
            case "16":return "E011";
            case "73":return "E002";
            case"74":return "E006";
            default:return "E000";
        }
    }
}
