/*
 * Main activity built on Control. onCreate installs SBEvents as the event sink, creates the API,
 * analytics, PrineRex and billing helpers, and registers them in apiCalls under the names frames
 * use to reach them. It then loads the text dictionary. Lifecycle callbacks log analytics events,
 * and the Bluetooth state receiver is registered and removed along with the base receivers.
 */
package com.galnedex.prinerex;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.engine.core.Connection;
import com.engine.core.Control;
import com.engine.core.apis.GA;
import com.engine.core.log.log;
import com.engine.core.utils.sFile;
import com.galnedex.prinerex.helpers.BluetoothReset;
import com.galnedex.prinerex.utils.sConfig;

import org.json.JSONObject;

public class MainActivity extends Control {
    /**
     * The cast holds because onCreate assigns an SBEvents.
     */
    public SBEvents getEvents(){return (SBEvents)events;}

    public static MainActivity maininstance;

    public GA ga;
    public API api;
    public PrineRex prinerex;
    public IAP iap;
    public BluetoothReset bluetoothReset=new BluetoothReset();

    /**
     * If construction throws, the error is logged and prinerex stays null; onResume calls this
     * again, so a later resume can still create it.
     */
    private void createPrineRexIfNeeds() {
        try {
            if (prinerex == null) prinerex = new PrineRex(this);
        }catch (Exception e){
            log.fatal(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so it is already in place during the base setup.
        maininstance = this;

        super.onCreate(savedInstanceState);

        events =new SBEvents();

        api =new API();
        ga = new GA();

        createPrineRexIfNeeds();
        // Asks the user to turn Bluetooth on; the answer reaches SBEvents.onActivityResult under
        // REQUEST_BLE, which finishes the activity on refusal.
        if(prinerex != null && !prinerex.isBluetoothEnabled()){
            Intent enableBTIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBTIntent,
                    SBEvents.REQUEST_BLE);
        }

        iap = new IAP();

        // Each key is the name frames use to reach that helper; "prinerex" is registered even when
        // construction failed and its value is null.
        apiCalls.put("iap", iap);
        apiCalls.put("ga", ga);
        apiCalls.put("prinerex", prinerex);
        apiCalls.put("api", api);

        initDictionary();

        ga.doLog("app_create");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ga.doLog("app_destroy");
    }

    @Override
    public void onResume() {
        super.onResume();

        createPrineRexIfNeeds();

        ga.doLog("app_resume");
    }

    @Override
    public void onPause() {
        super.onPause();

        ga.doLog("app_pause");

    }

    @Override
    public void registerReceivers(){
        super.registerReceivers();
        log.verbose("");
        IntentFilter filter=new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothReset, filter);
    }

    @Override
    public void unregisterReceivers(){
        super.unregisterReceivers();
        if(bluetoothReset != null)
            unregisterReceiver(bluetoothReset);
    }

    @Override
    public void doExit() {
        ga.doLog("app_exit");
        // Device activity is stopped before the base exit runs.
        prinerex.stopAll();
        super.doExit();
    }

    /**
     * Loads translations only when the app id is "prinerex". A successful download is parsed,
     * installed on the shared instance and cached. Otherwise the cached file is used if present,
     * and failing that the current dictionary is left as is. Errors are logged, not thrown.
     */
    public static void initDictionary(){
        log.verbose("============================================");

        if(sConfig.APP_ID.equals("prinerex")) {
            try {

                final String url = sConfig.HTTP_APPLANG_URL + "/?p=4";
                Connection connDictionary = new Connection(url);
                // success and the response are read right after this returns, so the call must
                // have finished by then.
                connDictionary.callASyncFake();

                String dictionaryFilePath = sFile.getPath("dictionary.json");
                boolean dictionaryFileExists = sFile.exists(dictionaryFilePath);

                log.debug("dictionaryFile=" + dictionaryFilePath);
                log.debug("dictionaryFileExists=" + dictionaryFileExists);

                if (connDictionary.success) {
                    log.verbose("SUCCESS size=" + connDictionary.getStringResponse().length());
                    // Parsing comes before the cache is replaced, so a response that is not valid
                    // JSON throws and leaves the old cached file untouched.
                    JSONObject content = new JSONObject(connDictionary.getStringResponse());
                    SBDictionary dictionary = new SBDictionary(sConfig.language);
                    dictionary.setJSONContent(content);
                    instance.dictionary = dictionary;

                    // cache the downloaded dictionary for offline use
                    sFile.delete(dictionaryFilePath);
                    sFile.writeString(dictionaryFilePath, connDictionary.getStringResponse());

                } else {

                    if (dictionaryFileExists) {
                        String content = sFile.readString(dictionaryFilePath);
                        SBDictionary dictionary = new SBDictionary(sConfig.language);
                        dictionary.setJSONContent(new JSONObject(content));
                        instance.dictionary = dictionary;
                    } else {
                        log.warning("ELSE");
                    }

                }

            } catch (Exception e) {
                log.error(e);
            }
        }
        log.verbose("============================================");
    }
}
