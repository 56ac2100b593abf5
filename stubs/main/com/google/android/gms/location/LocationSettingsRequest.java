/*
 * Stand-in for Google Play services' LocationSettingsRequest (com.google.android.gms.location): the location
 * requests whose settings a check covers. Only the members PrineRex calls; nothing is kept, because
 * SettingsClient answers from the phone's location providers.
 */
package com.google.android.gms.location;

public class LocationSettingsRequest {
    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setNeedBle(boolean needBle) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
