/*
 * Stand-in for the iFlytek speech service client (a vendor jar no registry serves): progress of
 * one text being spoken.
 */
package com.iflytek.speech;

import android.os.Binder;
import android.os.RemoteException;

public interface SynthesizerListener {
    void onSpeakBegin() throws RemoteException;

    void onBufferProgress(int progress) throws RemoteException;

    void onSpeakPaused() throws RemoteException;

    void onSpeakResumed() throws RemoteException;

    void onSpeakProgress(int progress) throws RemoteException;

    /** code 0: spoken to the end. */
    void onCompleted(int code) throws RemoteException;

    abstract class Stub extends Binder implements SynthesizerListener {
    }
}
