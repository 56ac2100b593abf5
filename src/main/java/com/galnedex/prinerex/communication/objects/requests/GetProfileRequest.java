/*
 * Request for one profile. It keeps the profile ID and builds the URL from it with
 * CommunicationSettings.getProfileUrl.
 */
package com.galnedex.prinerex.communication.objects.requests;

import com.galnedex.prinerex.communication.service.CommunicationSettings;

/**
 Class to represent Profile detail requests
 */
public class GetProfileRequest extends BaseRequest {


    /**
     * Readable through getProfileID. It is used only once to build the URL, in the constructor.
     */
    private String profileID;

    public GetProfileRequest(String profileID, String requestID) {
        this.profileID = profileID;
        this.requestUrl = CommunicationSettings.getProfileUrl(profileID);
        this.requestID = requestID;
    }

    public String getProfileID() {
        return profileID;
    }
}
