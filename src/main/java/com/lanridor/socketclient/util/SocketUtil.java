/*
 * Sends text to a host on TCP port 54321 over a new socket for each call. RxJava runs the blocking
 * socket work off the main thread and hands results to a SocketDataListener on the Android main
 * thread. sendResult2PCByRxJava writes the content and reports a progress string and then a
 * completion string. requestSchoolByRxJava writes the content and returns the first line of the
 * reply. Both turn socket exceptions into an Error whose message prefix names the failure kind,
 * and both pass it to listener.onFail(Throwable); getProjectCode is a separate static lookup.
 */
package com.lanridor.socketclient.util;

import android.os.SystemClock;
import android.util.Log;

import com.elvishew.xlog.XLog;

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
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import zcp.hh.com.androidzcp.MyApplication;
import zcp.hh.com.androidzcp.R;

public class SocketUtil {
    /**
     * A private constructor means callers get the shared object only through getInstance.
     */
    private SocketUtil(){}

    static SocketUtil instance = null;
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SocketUtil getInstance(){
        if(instance==null){
            instance = new SocketUtil();
        }
        return  instance;
    }

    /**
     * Scheduler used only by sendResult2PCByRxJava. It stays null until getSchedule builds it, and
     * it is reused after that.
     */
    Scheduler mScheduler;

    /**
     * Returns at once. The connect (5 s limit), the UTF-8 write and all listener callbacks happen
     * later, and listener may be null because every callback checks it.
     */
    public void sendResult2PCByRxJava(final String ip, final String content, final SocketDataListener listener){
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                Socket socket = null;
                BufferedWriter bw = null;
                BufferedReader br = null;
                try {
                    // Emitted before connecting so the UI can show it. onNext forwards it to
                    // listener.onProgress on the main thread.
                    emitter.onNext(MyApplication.getContext().getString(R.string.connecting_server));
                    socket = new Socket();
                    // The 10000 ms timeout applies only to reads, and this method writes without
                    // reading a reply.
                    socket.setSoTimeout(10000);
                    SocketAddress socketAddress=new InetSocketAddress(ip, 54321);
                    // If no connection is made within 5000 ms this throws SocketTimeoutException,
                    // which the first catch turns into a "Socket Connect TimeOut:" error.
                    socket.connect(socketAddress, 5000);
                    // This early return still runs the finally block, so the socket is closed.
                    if(!socket.isConnected()){
                        emitter.onError(new Error(MyApplication.getContext().getString(R.string.connect_failed)));
                        return;
                    }
                    bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"UTF-8"));
                    bw.write(content);
                    bw.flush();
                    XLog.i("upload to socket finish");
                    // On completion the observer calls responseData with the send_finish string,
                    // not with any data from the host.
                    emitter.onComplete();
                }catch (SocketTimeoutException e1){
                    emitter.onError(new Error("Socket Connect TimeOut:"+e1.getMessage()));
                } catch (SocketException e){
                    emitter.onError(new Error("Socket Connect Exception:"+e.getMessage()));
                }catch (IOException e2){
                    emitter.onError(new Error("Socket Transport Exception:"+e2.getMessage()));
                }
                catch (Exception e) {
                    emitter.onError(new Error("Socket Exception:"+e.getMessage()));
                }finally {
                    try {
                        if (bw != null) {
                            bw.close();
                        }
                    } catch (IOException ee) {
                    }
                    try {
                        if (br != null) {
                            br.close();
                        }
                    } catch (IOException ee2) {
                    }
                    try {
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (IOException ee3) {
                    }
                }
            }
        }).subscribeOn(getSchedule()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String msg) {
                if (listener!=null) listener.onProgress(msg);
            }

            @Override
            public void onError(Throwable e) {
                XLog.i("upload to socket error:"+e.getMessage());
                if (listener!=null) listener.onFail(e);
            }

            @Override
            public void onComplete() {
                if (listener!=null) listener.responseData(MyApplication.getContext().getString(R.string.send_finish));
            }
        });
    }

    /**
     * Builds a scheduler over a fixed pool of 5 threads. A sixth upload started while five are
     * still blocked waits in the pool's queue.
     */
    private  Scheduler getSchedule(){
        if(mScheduler ==null) {
            mScheduler = Schedulers.from(Executors.newFixedThreadPool(5));
        }
        return mScheduler;
    }

    /**
     * Same connection steps as the upload, but with a 10 s connect limit. The result is the first
     * line of the reply, decoded with the platform default charset because InputStreamReader gets
     * no charset.
     */
    public void requestSchoolByRxJava(final String ip, final String content, final SocketDataListener listener){
        Log.i("xxx5","----line:"+content+",ip:"+ip);
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                Socket socket = null;
                BufferedWriter bw = null;
                BufferedReader br = null;
                try {
                    socket = new Socket();
                    socket.setSoTimeout(10000);
                    SocketAddress socketAddress=new InetSocketAddress(ip, 54321);
                    socket.connect(socketAddress, 10000);
                    if(!socket.isConnected()){
                        emitter.onError(new Error(MyApplication.getContext().getString(R.string.connect_failed)));
                        return;
                    }

                    bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),StandardCharsets.UTF_8));
                    // Opened before writing, so the reply can be read from the same connection
                    // right after the flush.
                    br = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                    bw.write(content);
                    bw.flush();

                    SystemClock.elapsedRealtime();
                    String line;
                    // only the first response line is read
                    if ((line = br.readLine()) != null) {
                        // If the server closes without sending a line, readLine returns null,
                        // nothing is emitted, and the listener gets no call at all.
                        emitter.onNext(line);
                        Log.i("xxx5","----line:"+line);
                    }

                    XLog.i("request school from socket finish");
                    emitter.onComplete();
                }catch (SocketTimeoutException e1){
                    emitter.onError(new Error("Socket Connect TimeOut:"+e1.getMessage()));
                } catch (SocketException e){
                    emitter.onError(new Error("Socket Connect Exception:"+e.getMessage()));
                }catch (IOException e2){
                    emitter.onError(new Error("Socket Transport Exception:"+e2.getMessage()));
                }
                catch (Exception e) {
                    emitter.onError(new Error("Socket Exception:"+e.getMessage()));
                }finally {
                    try {
                        if (bw != null) {
                            bw.close();
                        }
                    } catch (IOException ee) {
                    }
                    try {
                        if (br != null) {
                            br.close();
                        }
                    } catch (IOException ee2) {
                    }
                    try {
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (IOException ee3) {
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String msg) {
                if (listener!=null) listener.responseData(msg);
            }

            @Override
            public void onError(Throwable e) {
                XLog.i("upload to socket error:"+e.getMessage());
                if (listener!=null) listener.onFail(e);
            }

            // Left empty because the reply was already delivered through onNext and responseData.
            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Maps a project name to its code string, with "1" returned for any name not listed. proName
     * must be non-null, since a switch on a null String throws NullPointerException.
     */
    public static String getProjectCode(String proName){
        // The empty initial value is never returned, because every path through the switch assigns
        // proCode.
        String proCode="";
        switch (proName){
            // Matching is exact and case-sensitive on the whole string. For example, "足球颠球" gives
            // "49", while a name with an extra space falls to default and gives "1".
            case "左眼视力": proCode="43"; break;
            case "右眼视力": proCode="44"; break;
            case "胸围": proCode="45"; break;
            case "皮脂厚度": proCode="48"; break;
            case "腰围": proCode="46"; break;
            case "臀围": proCode="47"; break;
            case "50*8往返跑": proCode="15"; break;
            case "引体向上": proCode="8"; break;
            case "足球运球": proCode="7"; break;
            case "足球颠球": proCode="49"; break;
            case "篮球运球": proCode="5"; break;
            default: proCode="1"; break;
        }
        return proCode;
    }

    /**
     * Callbacks run on the main thread. Uploads call onProgress and then responseData or
     * onFail(Throwable), and requests call responseData once with the reply line, or
     * onFail(Throwable).
     */
    public interface SocketDataListener{
        void responseData(String data);
        void onFail(Throwable e);
        void onFail(String msg);

        void onProgress(String s);
    }
}
