/*
 * Stand-in for Google Play services' LocationSettingsResponse (com.google.android.gms.location): the answer of
 * a successful location settings check. PrineRex reads nothing from it.
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
