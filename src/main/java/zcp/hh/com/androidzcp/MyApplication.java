/*
 * Keeps the Application in a static field at onCreate and starts the utility, xUtils and logging
 * libraries there. Static helpers can then give any class a Context, the top Activity or a string
 * resource.
 */
package zcp.hh.com.androidzcp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;

import org.xutils.x;

public class MyApplication extends Application {
    private static MyApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        Utils.init(this);
        x.Ext.init(this);
        // Debug builds log every level; release builds log nothing.
        XLog.init(BuildConfig.DEBUG ? LogLevel.ALL : LogLevel.NONE);
    }

    public static Context getContext() {
        return sInstance;
    }

    /** The activity in front, or the latest one started. */
    public static Activity getCurrActivity() {
        return ActivityUtils.getTopActivity();
    }

    public static String getStr(int resId) {
        // Needs onCreate to have run, since sInstance is null before that.
        return sInstance.getString(resId);
    }
}
