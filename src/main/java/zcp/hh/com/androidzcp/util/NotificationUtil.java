/*
 * Tracks whether the long-run device is connected and shows that state as a persistent status-bar
 * notification. A repeating four-second CountDownTimer sets isdeath on each tick and link() clears
 * it, so the device counts as lost when link() is not called between the latest tick and the
 * timer's end; disLink() then swaps the notice. Both notices use id 1 and replace each other, and
 * a notice is posted only when the flag actually flips. init must run before link or disLink,
 * because both use the stored manager and context.
 */
package zcp.hh.com.androidzcp.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;

import zcp.hh.com.androidzcp.R;

/**
 * 通知栏状态提示
 */

public class NotificationUtil {
    private static NotificationManager manager;
    private static Context mContext;
    private static Notification notification;
    /**
     * This starts as true, so the first link() posts nothing and the first notice appears on the
     * first disLink().
     */
    private static boolean isLink = true;
    public static boolean isdeath;
    public static CountDownTimer timer;
    public static void init(Context context){
        if(manager == null){
            mContext = context;
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

    }

    public static void start(){
        // Each round ticks every two seconds and finishes after four; onFinish starts a fresh
        // timer and stores it in the static field, so clear() cancels whichever round is current.
        timer = new CountDownTimer(4000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {
                isdeath = true;
            }

            @Override
            public void onFinish() {
                Log.d("time","连接计时器");
                if(isdeath){
                    disLink();
                }
                start();

            }
        }.start();
    }
    public static boolean isLink(){
        return isLink;
    }
    public static void link(){
        isdeath = false;
        if(!isLink){
            isLink = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ID = "zcp";
                String CHANNEL_NAME = "link";
                // Creating a channel whose id already exists does not add a second one, so this
                // runs on each state change without piling up channels.
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                        CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(notificationChannel);
                notification = new Notification
                        .Builder(mContext,CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_link)
                        .setTicker("长跑设备已连接")
                        .setContentText("长跑设备已连接")
                        .getNotification();
                // FLAG_NO_CLEAR keeps the notice from being removed by the user's clear-all, and
                // DEFAULT_SOUND plays the default sound on each change.
                notification.flags = Notification.FLAG_NO_CLEAR;
                notification.defaults = Notification.DEFAULT_SOUND;
                manager.notify(1,notification);
            }else {
                notification =
                        new Notification
                                .Builder(mContext)
                                .setSmallIcon(R.drawable.ic_link)
                                .setTicker("长跑设备已连接")
                                .setContentText("长跑设备已连接")
                                .getNotification();
                notification.flags = Notification.FLAG_NO_CLEAR;
                notification.defaults = Notification.DEFAULT_SOUND;
                manager.notify(1,notification);
            }

        }
    }

    public static void disLink(){
        if(isLink){
            isLink = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ID = "zcp";
                String CHANNEL_NAME = "link";
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                        CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(notificationChannel);
                notification = new Notification
                        .Builder(mContext,CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_dislink)
                        .setTicker("长跑设备未连接")
                        .setContentText("长跑设备未连接")
                        .getNotification();
                notification.flags = Notification.FLAG_NO_CLEAR;
                notification.defaults = Notification.DEFAULT_SOUND;
                manager.notify(1,notification);
            }else {
                notification =
                        new Notification
                                .Builder(mContext)
                                .setSmallIcon(R.drawable.ic_dislink)
                                .setTicker("长跑设备未连接")
                                .setContentText("长跑设备未连接")
                                .getNotification();
                notification.flags = Notification.FLAG_NO_CLEAR;
                notification.defaults = Notification.DEFAULT_SOUND;
                manager.notify(1,notification);
            }

        }

    }

    public static void clear(){

        if(manager != null){
            // This removes every notification the app posted and stops the timer chain; isLink
            // keeps its last value.
            manager.cancelAll();
        }

        if(timer != null){
            timer.cancel();
            timer = null;
        }

    }
}
