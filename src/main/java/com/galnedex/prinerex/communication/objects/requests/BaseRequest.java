/*
 * Holds the URL a request targets and the ID used to tell requests apart. Subclasses fill both
 * fields directly in their constructors.
 */
package com.galnedex.prinerex.communication.objects.requests;

/**
 Super class to all requests
 */
public class BaseRequest {

    protected String requestID;
    protected String requestUrl;


    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getRequestID() {
        return requestID;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String url) {
        requestUrl = url;
    }

}
