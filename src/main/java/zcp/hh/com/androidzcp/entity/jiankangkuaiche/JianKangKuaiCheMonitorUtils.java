/*
 * Sends start and stop monitoring commands for one student or for a list of students. Each public
 * method returns at once on null or empty input; otherwise it builds a JianKangKuaiCheMonitor and
 * passes it to sendCommand. sendCommand posts the monitor as JSON on an RxJava io thread and
 * observes on the Android main thread. The public methods return before the request runs, and its
 * outcome is only written to the log.
 */
package zcp.hh.com.androidzcp.entity.jiankangkuaiche;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import zcp.hh.com.androidzcp.Machine;
import zcp.hh.com.androidzcp.entity.Student;

public final class JianKangKuaiCheMonitorUtils {
    public static void stopMonitor(List<Student> studentList) {
        if (studentList == null || studentList.size() == 0) {
            return;
        }

        final JianKangKuaiCheMonitor monitor = new JianKangKuaiCheMonitor(studentList, JianKangKuaiCheMonitor.Control.stop);
        sendCommand(monitor);
    }

    public static void startMonitor(List<Student> studentList) {
        if (studentList == null || studentList.size() == 0) {
            return;
        }

        final JianKangKuaiCheMonitor monitor = new JianKangKuaiCheMonitor(studentList, JianKangKuaiCheMonitor.Control.start);
        sendCommand(monitor);
    }

    public static void stopMonitor(Student student) {
        if (student == null) {
            return;
        }

        final JianKangKuaiCheMonitor monitor = new JianKangKuaiCheMonitor(student, JianKangKuaiCheMonitor.Control.stop);
        sendCommand(monitor);
    }

    public static void startMonitor(Student student) {
        if (student == null) {
            return;
        }

        final JianKangKuaiCheMonitor monitor = new JianKangKuaiCheMonitor(student, JianKangKuaiCheMonitor.Control.start);
        sendCommand(monitor);
    }

    private static void sendCommand(JianKangKuaiCheMonitor monitor) {
        Observable.create(new ObservableOnSubscribe<JianKangKuaiCheResponse>() {
            @Override
            public void subscribe(ObservableEmitter<JianKangKuaiCheResponse> emitter) throws Exception {
                // This runs inside subscribe, so with subscribeOn(Schedulers.io()) the blocking
                // postSync call stays off the main thread.
                RequestParams params = new RequestParams(Machine.getInstance().url + getMonitorMethod());
                params.setMethod(HttpMethod.POST);
                params.addHeader("content-encoding", "gzip");
                params.addHeader("Content-Type", "application/json;utf-8");
                params.addHeader("Content-Disposition", "form-data");

                // The monitor is sent as a bare JSON object in the request body, not as a form
                // parameter.
                String reqJson = new Gson().toJson(monitor);
                params.setBodyContent(reqJson);
                params.setConnectTimeout(30000);
                params.setReadTimeout(30000);
                try {
                    // The reply text is only logged; no value is passed to onNext.
                    String result = x.http().postSync(params, String.class);
                    XLog.i(result);
                } catch (Throwable e) {
                    XLog.i("Throwable:" + e);
                    // Network failures, including a timeout after the 30 second limits, go to the
                    // observer's onError, which logs them.
                    emitter.onError(e);
                }
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JianKangKuaiCheResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JianKangKuaiCheResponse response) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        XLog.i("send monitor command onError:" + e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Prevents a doubled slash. A base URL ending in "/" gets "monitor-info/command", any other
     * gets "/monitor-info/command", so both give exactly one slash before the path.
     */
    private static String getMonitorMethod() {
        if (Machine.getInstance().url.endsWith("/")) {
            return "monitor-info/command";
        } else {
            return "/monitor-info/command";
        }
    }
}
