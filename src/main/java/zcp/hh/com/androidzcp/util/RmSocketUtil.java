/*
 * Sends one text message to a fixed TCP port on a given IP and reports the outcome through a
 * callback interface. sendResult2PCByRxJava wraps a blocking socket connect-and-write in an RxJava
 * Observable that runs on the IO scheduler. Its emissions are observed on the Android main thread
 * and forwarded to SocketDataListener as progress, failure or success. getInstance hands out one
 * lazily created shared instance.
 */
package zcp.hh.com.androidzcp.util;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class RmSocketUtil {
    static RmSocketUtil instance = null;

    private RmSocketUtil() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static RmSocketUtil getInstance() {
        if(instance==null){
            instance =new RmSocketUtil();
        }
        return instance;
    }

    /**
     * 利用RxJava将数据发给PC
     *
     * @param message
     */
    public void sendResult2PCByRxJava(final String ip, final String message, final SocketDataListener listener) {
        // Each call builds and subscribes a new Observable, so every message gets its own socket.
        // The stream emits one progress string and then exactly one of onComplete or onError.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                Socket socket = null;
                BufferedReader br = null;
                BufferedWriter bw = null;
        /*
         *
         * 本线程完成：连接PC，向其发送数据
         */
                try {
                    emitter.onNext("正在连接");
                    socket = new Socket();
                    // Reads on this socket time out after 10 seconds; the connect call below has
                    // its own 5 second limit.
                    socket.setSoTimeout(10000);

                    SocketAddress remoteAddr = new InetSocketAddress(ip, 20155);
                    // Blocks the IO thread until the connection is made or 5 seconds pass. A
                    // timeout raises SocketTimeoutException and a refused connection raises a
                    // SocketException; both are caught below.
                    socket.connect(remoteAddr, 5 * 1000);
                    if (socket.isConnected()) {

                        // 往服务器发送数据的流
                        bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),
                                "UTF-8"));
                        // 写入要发送的数据
                        bw.write(message);
                        // The message goes out as UTF-8 with no terminator or length prefix, and
                        // nothing is read back, so completion only means the bytes were flushed to
                        // the socket.
                        bw.flush();

                        emitter.onComplete();
                    } else {
                        emitter.onError(new Error("连接失败"));
                    }
                } catch (SocketTimeoutException e) {
                    emitter.onError(new Error("Socket Connect TimeOut:" + e.getMessage()));
                } catch (SocketException e) {
                    emitter.onError(new Error("Socket Connect Exception:" + e.getMessage()));
                } catch (IOException e) {
                    emitter.onError(new Error("Socket Transport Exception:" + e.getMessage()));
                } catch (Exception e) {
                    emitter.onError(new Error("Socket Exception:" + e.getMessage()));
                } finally {
                    // release
                    if (bw != null)
                        try {
                            bw.close();
                            bw = null;
                        } catch (IOException e) {
                        } finally {
                            bw = null;
                        }
                    if (br != null)
                        try {
                            br.close();
                            br = null;
                        } catch (IOException e) {
                        } finally {
                            br = null;
                        }
                    if (socket != null)
                        try {
                            socket.close();
                            socket = null;
                        } catch (IOException e) {
                        } finally {
                            socket = null;
                        }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {
                if(listener!=null){
                    listener.onProgress(s);
                }
            }

            @Override
            public void onError(Throwable e) {
                // The listener is optional, and with null the outcome is simply dropped. onFail
                // receives the wrapped message, for example "Socket Connect TimeOut:" followed by
                // the cause's text.
                if(listener!=null){
                    listener.onFail(e.getMessage());
                }
            }

            @Override
            public void onComplete() {
                if(listener!=null){
                    listener.responseData("发送成功");
                }
            }
        });
    }

    /**
     * Callbacks for one send, all on the main thread: onProgress with the connecting notice, then
     * either onFail with the error text or responseData with the fixed success text.
     */
    public interface SocketDataListener {
        void onProgress(String data);
        void onFail(String data);
        void responseData(String data);
    }
}
