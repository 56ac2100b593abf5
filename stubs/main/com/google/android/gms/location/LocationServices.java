/*
 * Stand-in for Google Play services' LocationServices (com.google.android.gms.location), which no package
 * registry here offers. Only the member PrineRex calls.
 */
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {
    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}
