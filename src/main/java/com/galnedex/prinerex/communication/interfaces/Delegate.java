/*
 * Callbacks for a finished communication request, one for success and one for error, each
 * receiving the RequestResult.
 */
package com.galnedex.prinerex.communication.interfaces;

import com.galnedex.prinerex.communication.objects.RequestResult;

/**
 Interface that receives possible communication callbacks
 */
public interface Delegate {

    void communicationFinishedWithResult(RequestResult result);
    void communicationFinishedWithError(RequestResult result);
}
