/*
 * Stand-in for the RxPermissions library (not served by Maven Central): reports each permission's
 * real state as the activity holds it. It grants nothing by itself; the system (or the host that
 * plays it) grants or denies.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * This only reads each permission's current state, whereas RxPermissions prompts the user for
     * those not yet granted.
     */
    public Observable<Permission> requestEach(String... permissions) {
        List<Permission> list = new ArrayList<>();
        for (String name : permissions) {
            list.add(new Permission(name,
                    activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED));
        }
        return Observable.fromIterable(list);
    }
}
