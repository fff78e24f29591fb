/*
 * Wraps a SpeechSynthesizer held in static state to speak prompts aloud. init_speech registers the
 * app, creates the synthesizer with a one-shot readiness callback and sets the voice parameters.
 * startHint and startResult then speak text or string resources and can report when speaking ends,
 * and close destroys the engine. Speaking calls made before init_speech do nothing.
 */
package zcp.hh.com.androidzcp.util;

import android.content.Context;
import android.os.RemoteException;

import com.iflytek.speech.ISpeechModule;
import com.iflytek.speech.InitListener;
import com.iflytek.speech.SpeechSynthesizer;
import com.iflytek.speech.SpeechUtility;
import com.iflytek.speech.SynthesizerListener;

public class SpeechUtil {

    /**
     * Shared by all callers; it stays null until init_speech runs.
     */
    private static SpeechSynthesizer mTts;

    /**
     * Pending readiness callback, cleared after it fires so that it runs at most once per
     * init_speech call.
     */
    private static Complete mlistener;

    public interface Complete {
        void complete();
    }

    public static void init_speech(Context context, Complete listener) {
        // 应用程序初始化
        SpeechUtility.getUtility(context).setAppid("YOUR_APP_ID");
        // 配置TTS引擎
        mlistener = listener;
        // onInit fires when the engine module reports back, and the callback runs whatever code is
        // reported.
        mTts = new SpeechSynthesizer(context, new InitListener() {
            @Override
            public void onInit(ISpeechModule module, int code) {
                if (mlistener != null) {
                    mlistener.complete();
                    mlistener = null;
                }
            }
        });
        // Parameters are set right after construction, without waiting for onInit.
        setParam();
    }


    private static void setParam() {
        // All values are passed as strings, and the engine is set to local synthesis.
        mTts.setParameter("engine_type", "local");
        // 设置发音人
        mTts.setParameter("voice_name", "xiaoyan");
        // 设置语速
        mTts.setParameter("speed", "50");
        // 设置音调
        mTts.setParameter("pitch", "50");
        // 设置音量
        mTts.setParameter("volume", "80");
    }

    public static void startHint(Context context, int stringid) {
        // Resolves the resource ID to text first, so an unknown ID throws
        // Resources.NotFoundException before anything is spoken.
        startHint(context, context.getResources().getString(stringid));
    }

    public static void startHint(Context context, String content) {
        startHint(context, content, null);
    }

    /**
     * Nothing is spoken when the synthesizer was never created, and in that case the listener is
     * never called. Otherwise the listener runs from onCompleted whatever code it receives.
     */
    public static void startHint(Context context, String content, final CompleteListener listener) {
        if (init(context)) {
            mTts.startSpeaking(content, new SynthesizerListener.Stub() {
                @Override
                public void onSpeakResumed() throws RemoteException {
                }

                @Override
                public void onSpeakProgress(int progress) throws RemoteException {
                }

                @Override
                public void onSpeakPaused() throws RemoteException {
                }

                @Override
                public void onSpeakBegin() throws RemoteException {

                }

                @Override
                public void onCompleted(int code) throws RemoteException {
                    if (listener != null) {
                        listener.onComplete();
                    }
                }

                @Override
                public void onBufferProgress(int progress) throws RemoteException {
                }
            });
        }
    }


    public static interface CompleteListener {
        void onComplete();
    }


    public static void startResult(Context context, int stringid) {
        startResult(context, context.getResources().getString(stringid));
    }

    public static void startResult(Context context, String content) {
        startResult(context, content, null);
    }

    /**
     * Follows the same speaking path as startHint; the two differ only in name.
     */
    public static void startResult(Context context, String content, final CompleteListener listener) {
        if (init(context)) {
            mTts.startSpeaking(content, new SynthesizerListener.Stub() {
                @Override
                public void onSpeakResumed() throws RemoteException {
                }

                @Override
                public void onSpeakProgress(int progress) throws RemoteException {
                }

                @Override
                public void onSpeakPaused() throws RemoteException {
                }

                @Override
                public void onSpeakBegin() throws RemoteException {

                }

                @Override
                public void onCompleted(int code) throws RemoteException {
                    if (listener != null) {
                        listener.onComplete();
                    }
                }

                @Override
                public void onBufferProgress(int progress) throws RemoteException {
                }
            });
        }
    }

    /**
     * Only checks that the synthesizer exists, not that onInit has fired; the context argument is
     * unused.
     */
    private static boolean init(Context context) {
        return mTts != null;
    }

    /**
     * Releases the engine only if one was created.
     */
    public static void close() {
        if (mTts != null) {
            mTts.destory();
        }
    }
}
