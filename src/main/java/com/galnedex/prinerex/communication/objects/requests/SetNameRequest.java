/*
 * Request that carries a new name for a bundle; CommunicationSettings.getSetNameURL puts both into
 * the URL, which is built at construction.
 */
package com.galnedex.prinerex.communication.objects.requests;

import com.galnedex.prinerex.communication.service.CommunicationSettings;

public class SetNameRequest extends BaseRequest {


    public SetNameRequest(String name, String bundle_id, String requestID) {
        this.requestUrl = CommunicationSettings.getSetNameURL(name, bundle_id);
        this.requestID = requestID;
    }
}
