/*
 * Stand-in for the iFlytek speech service client (a vendor jar no registry serves): the app's
 * registration with the speech service.
 */
package com.iflytek.speech;

import android.content.Context;

public class SpeechUtility {
    private static final SpeechUtility utility = new SpeechUtility();
    private volatile String appId;

    public static SpeechUtility getUtility(Context context) {
        return utility;
    }

    public void setAppid(String appId) {
        this.appId = appId;
    }
}
