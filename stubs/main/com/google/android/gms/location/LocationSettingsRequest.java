/*
 * Stand-in for Google Play services' LocationSettingsRequest (com.google.android.gms.location): the location
 * requests whose settings a check covers. Only the members PrineRex calls.
 */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class LocationSettingsRequest {
    private final List<LocationRequest> requests;
    private final boolean needBle;

    LocationSettingsRequest(List<LocationRequest> requests, boolean needBle) {
        this.requests = requests;
        this.needBle = needBle;
    }

    public static final class Builder {
        private final List<LocationRequest> requests = new ArrayList<>();
        private boolean needBle;

        public Builder addLocationRequest(LocationRequest request) {
            requests.add(request);
            return this;
        }

        public Builder setNeedBle(boolean needBle) {
            this.needBle = needBle;
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(requests, needBle);
        }
    }
}
