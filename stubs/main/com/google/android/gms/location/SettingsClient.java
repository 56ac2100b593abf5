/*
 * Stand-in for Google Play services' SettingsClient (com.google.android.gms.location): checks whether the
 * phone's location settings suit a request. It answers from the phone's location providers: the check succeeds
 * when both the GPS and the network provider are on; otherwise it fails with a ResolvableApiException whose
 * resolution opens the system location settings (Settings.ACTION_LOCATION_SOURCE_SETTINGS) for a result.
 * The task completes on the main thread.
 */
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;

public class SettingsClient {
    /** Status code of a failure the user can resolve. */
    private static final int RESOLUTION_REQUIRED = 6;

    private final Activity activity;

    SettingsClient(Activity activity) {
        this.activity = activity;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        final Task<LocationSettingsResponse> task = new Task<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                task.complete(new LocationSettingsResponse(), null);
            } else {
                task.complete(null, new ResolvableApiException(RESOLUTION_REQUIRED, "location settings are off",
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
            }
        });
        return task;
    }
}
