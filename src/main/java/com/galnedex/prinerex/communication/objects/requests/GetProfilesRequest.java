/*
 * Request for the profile list, with the URL from CommunicationSettings.getProfiles called with
 * the fixed string "Android".
 */
package com.galnedex.prinerex.communication.objects.requests;

import com.galnedex.prinerex.communication.service.CommunicationSettings;

/**
 Class to represent Download all profiles
 */
public class GetProfilesRequest extends BaseRequest {


    public GetProfilesRequest(String requestID) {
        this.requestUrl = CommunicationSettings.getProfiles("Android");
        this.requestID = requestID;
    }
}
