/*
 * Exposes the `SBFrameView` queries to page JavaScript as `@JavascriptInterface` methods. Each
 * method forwards to the `api` or `prinerex` helper held by `MainActivity.maininstance` and
 * returns a boolean, an int or a string. `getBricks` sends the device collection as its string
 * form.
 */
package com.galnedex.prinerex.frames;

import android.webkit.JavascriptInterface;

import com.engine.core.Control;
import com.engine.core.Permissions;
import com.engine.core.frames.WebFrameView;
import com.engine.core.log.log;
import com.galnedex.prinerex.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SBWebFrameView extends WebFrameView implements SBFrameView {

    public SBWebFrameView(Control control, JSONObject object ) throws JSONException {
        super( control, object );
    }

    @JavascriptInterface
    public boolean isLogged(){
        return MainActivity.maininstance.api.isLogged();
    }

    @JavascriptInterface
    public boolean enablePrineRex(){
        log.debug("");
        return MainActivity.maininstance.prinerex.enablePrineRexManager();
    }

    @JavascriptInterface
    public boolean isPrineRexEnabled(){
        return MainActivity.maininstance.prinerex.isPrineRexEnabled();
    }

    @JavascriptInterface
    public boolean isBluetoothEnabled(){
        // Asks the engine to check the Bluetooth permission before the adapter state is read; the
        // check's result is not used here.
        Control.instance.permissions.checkPermissions(Permissions.BLUETOOTH);
        return MainActivity.maininstance.prinerex.isBluetoothEnabled();
    }

    @JavascriptInterface
    public String getBricks(){
        try {
            return MainActivity.maininstance.prinerex.getDevices().toString();
        } catch (Exception e) {
            log.error(e);
            log.verbose( "getBricks devices NULL" );
            return null;
        }
    }

    @JavascriptInterface
    public int getPrineRexUpdatable( String address ){
        log.debug( "address="+address );
        // The address from JavaScript is passed through unchecked; the helper decides what the
        // returned int means.
        return MainActivity.maininstance.prinerex.getPrineRexUpdatable(address);
    }
}
