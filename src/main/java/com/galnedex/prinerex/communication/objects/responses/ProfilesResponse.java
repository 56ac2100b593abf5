/*
 * Response holding the LightProfile entries returned for a profile list request, set and read
 * through its accessor pair.
 */
package com.galnedex.prinerex.communication.objects.responses;

import com.galnedex.prinerex.communication.objects.LightProfile;

import java.util.List;

/**
 Response to Profile List request
 */
public class ProfilesResponse extends BaseResponse {
    private List<LightProfile> profiles;

    public List<LightProfile> getProfiles() {
        return profiles;
    }

    public void setProfiles(List<LightProfile> profiles) {
        this.profiles = profiles;
    }
}
