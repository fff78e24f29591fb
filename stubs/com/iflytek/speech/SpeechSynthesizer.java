/*
 * Stand-in for the iFlytek speech service client (a vendor jar no registry serves). Speaks
 * nothing aloud: each text it is asked to say is recorded (spoken()) and reported through the
 * listener as begun and completed, on the main thread, like the service's callbacks.
 */
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer implements ISpeechModule {
    private static final List<String> spoken = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private volatile boolean destroyed;

    public SpeechSynthesizer(Context context, final InitListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onInit(SpeechSynthesizer.this, 0);
            }
        });
    }

    /** Every text any synthesizer was asked to say, oldest first. */
    public static List<String> spoken() {
        synchronized (spoken) {
            return new ArrayList<>(spoken);
        }
    }

    public void setParameter(String key, String value) {
        parameters.put(key, value);
    }

    public void startSpeaking(final String text, final SynthesizerListener listener) {
        if (destroyed) {
            return;
        }
        synchronized (spoken) {
            spoken.add(text);
        }
        Log.i("SpeechSynthesizer", "speak " + parameters.get("voice_name") + ": " + text);
        main.post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onSpeakBegin();
                    listener.onSpeakProgress(100);
                    listener.onCompleted(0);
                } catch (RemoteException e) {
                    Log.w("SpeechSynthesizer", "listener failed: " + e);
                }
            }
        });
    }

    public void destory() {
        destroyed = true;
    }
}
