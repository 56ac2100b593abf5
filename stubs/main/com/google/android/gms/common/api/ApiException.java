/*
 * Stand-in for Google Play services' ApiException (com.google.android.gms.common.api), which no package
 * registry here offers: a failed call, with its status code. Only what PrineRex's location settings check needs.
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
    }
}
