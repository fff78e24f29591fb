/*
 * Stand-in for the iFlytek speech service client (a vendor jar no registry serves).
 */
package com.iflytek.speech;

public interface InitListener {
    /** code 0: the engine is ready. */
    void onInit(ISpeechModule module, int code);
}
