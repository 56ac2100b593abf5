/*
 * Stand-in for Google Play services' LocationRequest (com.google.android.gms.location), which no package
 * registry here offers: how often and how precisely location is wanted. Only the members PrineRex calls; the
 * values are not kept, because SettingsClient answers from the phone's location providers.
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
