/*
 * Request whose URL CommunicationSettings.getName builds from the bundle ID, tagged with the
 * caller's request ID.
 */
package com.galnedex.prinerex.communication.objects.requests;

import com.galnedex.prinerex.communication.service.CommunicationSettings;

public class GetNameRequest extends BaseRequest {


    public GetNameRequest(String bundle_id, String requestID) {
        this.requestUrl = CommunicationSettings.getName(bundle_id);
        this.requestID = requestID;
    }
}
