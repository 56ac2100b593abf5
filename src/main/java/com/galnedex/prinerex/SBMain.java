/*
 * Starts the app: it loads the config, logs the app IDs, and registers a driver logger before
 * handing control to the engine. It then copies the firmware variables into the engine's `vars`
 * and replaces the frames the engine built. Logging and the chunk-request flag are set before
 * `super.onCreate()`, so they are in force while the engine starts.
 */
package com.galnedex.prinerex;

import com.engine.core.Main;
import com.engine.core.frames.WebFrameView;
import com.engine.core.log.log;
import com.galnedex.log.Registry;
import com.galnedex.prinerex.log.DriverLogger;
import com.galnedex.prinerex.prinerex.PrineRexOTAUpdateDetails;
import com.galnedex.prinerex.utils.sConfig;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

public class SBMain extends Main {

    @Override
    public void onCreate() {
        new sConfig();
        log.debug( "APPLICATION_ID="+sConfig.getApplicationID() );
        log.debug( "APP_ID="+sConfig.APP_ID );

        DriverLogger logger = new DriverLogger();
        // These six names are the same levels that `DriverLogger.write` maps, so every level the
        // driver emits is written.
        logger.getActiveLevels().addAll( Arrays.asList("fatal", "error", "warn", "info", "debug", "trace") );
        Registry.register( logger );


        WebFrameView.javascriptChunkRequest = false;

        super.onCreate();

        // Runs after `super.onCreate()`, so the engine's `vars` already exist when each firmware
        // value is stored as a string under its own key.
        Map<String,Integer> firmwareVars = PrineRexOTAUpdateDetails.getFirmwareVars();
        Iterator<Map.Entry<String, Integer>> iter = firmwareVars.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Integer> entry = iter.next();
            log.debug( "VAR "+entry.getKey()+": "+entry.getValue() );
            vars.set(entry.getKey(), entry.getValue().toString() );
        }

        // Must stay after `super.onCreate()`; if it ran earlier, the engine would overwrite it
        // with its own frames.
        frames = new SBFrames(  ); // Replaces the frames set up by super

        log.verbose("instance="+instance);

    }

}
