/*
 * Watches HDMI and headset plug broadcasts through one lazily created shared instance. Its
 * constructor fetches the DisplayManager and registers a receiver, which turns each broadcast's
 * state extra into a call on the OnHDMIChange set by bindView. unRegist undoes the registration
 * and clears the shared instance, so the next getInstence call creates and registers a fresh one.
 */
package zcp.hh.com.androidzcp.hdmi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.view.Display;

import com.elvishew.xlog.XLog;

public class HDMIManage {
    private static HDMIManage manage;
    static Context mContext;
    DisplayManager mDisplayManager;

    public static HDMIManage getInstence(Context context) {
        if (manage == null) {
            // The context has to be stored before construction because the constructor reads it;
            // it is kept only on first creation, and later calls ignore their argument.
            mContext=context;
            manage = new HDMIManage();
        }
        return manage;
    }

    private HDMIManage() {
        mDisplayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        regist();
    }

    Display[] mDisplay;
    boolean isRegist;

    /**
     * Listens for both HDMI and headset plug broadcasts; either one is read through the "state"
     * extra, a boolean for HDMI and an integer (1 plugged) for the headset.
     */
    private void regist() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.HDMI_PLUGGED");
        intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        mContext.registerReceiver(broadcastReceiver, intentFilter);
        isRegist=true;
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                try {
                    // With no state key both reads yield false and 0, so such a broadcast is
                    // reported as a loss.
                    boolean state = bundle.getBoolean("state") || bundle.getInt("state") == 1;
                    if (state) {
                       if(change!=null)change.HDMIGet();
                    } else {
                        if(change!=null)change.HDMILost();
                    }
                } catch (Exception e) {

                }
            }
        }
    };

    public void unRegist() {
        // The flag stops a second call from unregistering again; a failing unregister is only
        // logged.
        if(isRegist){
            isRegist=false;
            try {
                mContext.unregisterReceiver(broadcastReceiver);
            }catch (Exception e){
                XLog.i("hdmi receiver un register.");
            }
        }
        mDisplayManager=null;
        mDisplay=null;
        // Clearing the static instance lets the next getInstence build a new manager and register
        // its receiver again.
        manage=null;
        change=null;
    }

    public Display[] getDisplay() {
        // The display list is fetched once and cached, so later calls return the same array even
        // if displays are added or removed.
        if (mDisplay == null) {
            mDisplay = mDisplayManager.getDisplays();
        }
        return mDisplay;
    }

    public interface OnHDMIChange {
        void HDMIGet();

        void HDMILost();
    }

    OnHDMIChange change;

    /**
     * Only one listener is held and each call replaces it; null is allowed because the receiver
     * checks before calling.
     */
    public void bindView(OnHDMIChange change) {
        this.change = change;
    }
}
