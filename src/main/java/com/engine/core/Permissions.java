package com.engine.core;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions, asked for by request code.
 */
public class Permissions {
    /** Bluetooth scan and connect (Android 12 and later). */
    public static final int BLUETOOTH = 300;
    /** Fine location. */
    public static final int LOCATION = 301;

    private final Activity activity;

    public Permissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Requests the permissions of the code that are not granted yet. Returns whether all were
     * granted already.
     */
    public boolean checkPermissions(int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        List<String> wanted = new ArrayList<>();
        if (requestCode == BLUETOOTH && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            wanted.add(Manifest.permission.BLUETOOTH_SCAN);
            wanted.add(Manifest.permission.BLUETOOTH_CONNECT);
        } else if (requestCode == LOCATION) {
            wanted.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        final List<String> missing = new ArrayList<>();
        for (String permission : wanted) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) missing.add(permission);
        }
        if (missing.isEmpty()) return true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.requestPermissions(missing.toArray(new String[0]), requestCode);
            }
        });
        return false;
    }
}
