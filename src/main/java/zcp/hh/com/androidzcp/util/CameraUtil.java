package zcp.hh.com.androidzcp.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.jkkc.cn.recorder.util.Recorder;
import com.jkkc.cn.recorder.util.SystemValue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import zcp.hh.com.androidzcp.entity.Student;

/**
 * The network camera that films each 健康快车 run: found once in Setting (its id is kept in SP
 * "DEVICEID"), connected before a test, recording from start to save, then uploading the video.
 * Search and connect answer on the main thread.
 */
public class CameraUtil {
    private static final CameraUtil instance = new CameraUtil();
    /**
     * Bound to the main looper, so the callbacks run on the UI thread whichever pool thread did
     * the work.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public static CameraUtil getInstence() {
        return instance;
    }

    public interface SearchCall {
        void searchResponse(boolean success);
    }

    /** On success SystemValue.deviceId is the camera found. */
    public void startSearch(Context context, final SearchCall call) {
        ThreadPoolUtils.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // The search blocks, so it runs on the pool. An empty result counts as failure.
                answer(call, !Recorder.search().isEmpty());
            }
        });
    }

    /** Connects to the camera last found, or the one saved in Setting. */
    public void connect(final SearchCall call) {
        ThreadPoolUtils.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                String id = cameraId();
                // With no id at all, connect is never tried and failure is reported.
                answer(call, !TextUtils.isEmpty(id) && Recorder.connect(id));
            }
        });
    }

    public boolean isConnectSuccess() {
        return Recorder.isConnected();
    }

    /** Starts filming the group; returns the video's file name, or null when nothing records. */
    public String record(List<Student> students) {
        // An empty group records nothing and gives null, as a failed start does.
        if (students.isEmpty()) {
            return null;
        }
        // The name is the camera id, "_", the start time to the second, then ".mp4". Two starts
        // within one second get the same name.
        String fileName = cameraId() + "_"
                + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".mp4";
        return Recorder.startRecord(fileName) ? fileName : null;
    }

    public void stopRecord() {
        Recorder.stopRecord();
    }

    public void upload(String videoPath) {
        // null is what record gives when nothing records, so it is skipped here.
        if (videoPath != null) {
            Recorder.upload(videoPath);
        }
    }

    /** Uploads every finished video not uploaded yet. */
    public void uploadAll() {
        // The uploaded list is read once, before the loop.
        List<String> uploaded = Recorder.uploaded();
        for (String video : Recorder.videos()) {
            if (!uploaded.contains(video)) {
                Recorder.upload(video);
            }
        }
    }

    private static String cameraId() {
        // A camera found in this session wins over the one saved in Setting. With neither, the
        // result is "".
        return TextUtils.isEmpty(SystemValue.deviceId)
                ? SPUtils.getInstance().getString("DEVICEID", "") : SystemValue.deviceId;
    }

    private void answer(final SearchCall call, final boolean success) {
        main.post(new Runnable() {
            @Override
            public void run() {
                call.searchResponse(success);
            }
        });
    }
}
