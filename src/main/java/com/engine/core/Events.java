package com.engine.core;

import android.content.Intent;

import com.engine.core.log.log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns callbacks of the app into events to the pages: {"name": NAME, "data": payload}.
 */
public class Events {

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        log.verbose("requestCode=" + requestCode + " resultCode=" + resultCode);
    }

    public void onIAPProducts(JSONArray products) {
        send("IAP_PRODUCTS", products);
    }

    public void onIAPPurchaseHistory(JSONArray history) {
        send("IAP_PURCHASE_HISTORY", history);
    }

    public void onIAPPurchase(JSONObject purchase) {
        send("IAP_PURCHASE", purchase);
    }

    public void onBluetoothOff() {
        send("BLUETOOTH_OFF", null);
    }

    public void onBluetoothOn() {
        send("BLUETOOTH_ON", null);
    }

    public void onBluetoothResetDone() {
        send("BLUETOOTH_RESET_DONE", null);
    }

    /** A push message arrived; data is its data map. */
    public void onPush(JSONObject data) {
        send("PUSH", data);
    }

    private void send(String name, Object data) {
        JSONObject event = new JSONObject();
        try {
            event.put("name", name);
            if (data != null) event.put("data", data);
        } catch (Exception e) {
            log.error(e);
        }
        Main.instance.frames.callEvent(event);
    }
}
