/*
 * Turns tilt-sensor readings into scaled outputs for up to three channels: pitch, roll and yaw.
 * `start()` reads the backlash, precession and rotate settings and each axis's channel, min and
 * max, and activates only the axes present. `onSensorChanged` takes the first yaw and roll
 * readings as zero points and wraps yaw into -180..180. It maps each angle through `calculate()`
 * to -255..255, scales by min or max, and stores results for active axes. `stop()` deactivates
 * every axis and clears the zero points; with auto-reset it zeroes the outputs and marks the axes
 * so one last set is still sent. The fields are volatile because the sensor callback writes them
 * while other callers read them.
 */
package com.galnedex.prinerex.prinerex;

import com.engine.core.callbacks.ClinometerCallback;
import com.engine.core.log.log;
import com.engine.core.utils.sUtil;
import com.galnedex.prinerex.MainActivity;
import com.galnedex.prinerex.PrineRex;

import org.json.JSONObject;

public class PrineRexClinometer implements ClinometerCallback {

    // Sensor
    public volatile double currentRoll;
    /**
     * Scaled outputs written by `onSensorChanged` and read by `putChannelValues`.
     */
    public volatile double currentPitch;
    public volatile double currentYaw;

    /**
     * Raw readings kept for `putAxisValues`, with no zero point or scaling applied.
     */
    public volatile double sensorPitch;
    public volatile double sensorRoll;
    public volatile double sensorYaw;

    /**
     * When true, `stop()` zeroes the outputs so the channels receive a final 0.
     */
    boolean autoReset = true;

    private PrineRex instance;

    public PrineRexClinometer( PrineRex instance ){
        this.instance = instance;
    }

    // Calculated dynamically
    int yawZero = Integer.MIN_VALUE;
    /**
     * `Integer.MIN_VALUE` marks "not captured yet"; the next reading becomes the zero point.
     */
    int rollZero = Integer.MIN_VALUE;

    // User-set
    int backlash;
    /**
     * Angles in degrees: `backlash` is the dead zone around 0, `precession` the margin below ±90
     * where output saturates, and `rotate` an offset added to pitch.
     */
    int precession;
    int rotate;

    // Channels
    public volatile boolean lastPitch = false;
    /**
     * Set by `stop()` to the axis's active state, so `putChannelValues` still sends the zeroed
     * value once the axis is off; `start()` clears them.
     */
    public volatile boolean lastRoll = false;
    public volatile boolean lastYaw = false;

    public volatile boolean activePitch = true;
    public volatile boolean activeRoll = true;
    public volatile boolean activeYaw = true;

    // Calculate
    boolean pinv;
    double pmin;
    double pmax;
    boolean rinv;
    double rmin;
    double rmax;
    boolean yinv;
    double ymin;
    double ymax;

    String channelPitch;
    String channelRoll;
    String channelYaw;

    int clinoLogCounter = 0;

    public void start(JSONObject o ){

        try {
            log.debug( o );
            if ( ! o.has("args") )return;
            JSONObject args = o.getJSONObject("args");

            autoReset = sUtil.getBoolean( args , "auto_reset" );

            lastPitch = false;
            lastRoll = false;
            lastYaw = false;

            // Defaults apply when a key is absent: backlash 0, precession 10, rotate 0.
            backlash = sUtil.getInt(args, "backlash", 0);
            precession = sUtil.getInt(args, "precession", 10);
            rotate = sUtil.getInt(args, "rotate", 0);

            JSONObject po = null;
            JSONObject ro = null;
            JSONObject yo = null;

            if (args.has("pitch")) po = args.getJSONObject("pitch");
            if (args.has("yaw")) yo = args.getJSONObject("yaw");
            if (args.has("roll")) ro = args.getJSONObject("roll");

            // An axis missing from `args` is deactivated, but its previous channel, min and max
            // stay as they were.
            if ( po != null ) {
                channelPitch = sUtil.getString( po , "channel" );
                pinv = sUtil.getBoolean( po , "inverse", false );
                pmin = sUtil.getDouble( po , "min" );
                pmax = sUtil.getDouble( po , "max" );

                activePitch = true;

            } else activePitch = false;


            if ( ro != null ) {
                channelRoll = sUtil.getString( ro , "channel" );
                rinv = sUtil.getBoolean( ro , "inverse", false );
                rmin = sUtil.getDouble( ro , "min" );
                rmax = sUtil.getDouble( ro , "max" );

                activeRoll = true;

            } else activeRoll = false;


            if ( yo != null ) {
                channelYaw = sUtil.getString( yo , "channel" );
                yinv = sUtil.getBoolean( yo , "inverse", false );
                ymin = sUtil.getDouble( yo , "min" );
                ymax = sUtil.getDouble( yo , "max" );

                activeYaw = true;

            } else activeYaw = false;

            // `start()` does not reset the zero points; only `stop()` clears them.
            log.debug( "yawZero="+yawZero );
            log.debug( "rollZero="+rollZero );

            log.debug( "rotate="+rotate );

            log.debug( "pinv="+pinv );
            log.debug( "rinv="+rinv );
            log.debug( "yinv="+yinv );

            log.debug( "po="+po );
            log.debug( "ro="+ro );
            log.debug( "yo="+yo );

            log.debug("channelPitch="+channelPitch);
            log.debug("channelRoll="+channelRoll);
            log.debug("channelYaw="+channelYaw);

            log.debug("pmin="+pmin+", pmax="+pmax+", rmin="+rmin+", rmax="+rmax);

            clinoLogCounter = 0;

        } catch (Exception e) {
            log.error(e);
        }

    }

    /**
     * With backlash 0 and precession 10, the divisor is 80. For 40 degrees: 40·255/80 = 127.5,
     * which gives 127. 85 degrees is above 80 and gives 255; -85 degrees gives -255.
     */
    private int calculate( int degrees ){
        double res;
        // Inside the dead zone the result is 0. For example, with backlash 5, any angle from -4 to
        // 4 gives 0.
        if ( Math.abs(degrees) < backlash ) res = 0;
        else if ( degrees > 0 && degrees > 90-precession ) {
            // Positive saturation
            res = 255;
        } else
        if ( degrees < 0 && degrees < precession-90 ) {
            // Negative saturation
            res = -255;
        } else
        if ( degrees >= 0 && degrees > backlash ) {
            // Subtracting the backlash makes the output start from 0 at the edge of the dead zone
            // instead of jumping.
            res = (((degrees-backlash)*255.0)/(90-backlash-precession));
        } else
        if ( degrees < 0 && degrees < -backlash ) {
            res = (((degrees+backlash)*255.0)/(90-backlash-precession));
        }else{
            // Reached when the angle equals the backlash exactly, or is 0 with backlash 0; the
            // cast below turns this tiny value into 0.
            res = Double.MIN_VALUE;
        }

        // The cast truncates toward zero, so 127.5 becomes 127 and -127.5 becomes -127.
        return (int) res;
    }

    public void stop(  ){

        log.debug("1 autoReset="+autoReset);

        if ( autoReset == true ) {
            currentRoll = 0;
            currentPitch = 0;
            currentYaw = 0;

            // Records which axes were active, so one final zeroed value is still sent for each of
            // them.
            lastPitch = activePitch;
            lastRoll = activeRoll;
            lastYaw = activeYaw;
        }

        activePitch = false;
        activeYaw = false;
        activeRoll = false;

        log.debug("2 autoReset="+autoReset);

        // Cleared so the first reading after the next start becomes the new zero point.
        yawZero = Integer.MIN_VALUE;
        rollZero = Integer.MIN_VALUE;

    }

    @Override
    public void onSensorChanged( int x , int y , int z ) {

        // The first reading captures the zero points, so yaw and roll start at 0 from the device's
        // position at that moment.
        if ( yawZero == Integer.MIN_VALUE ) {
            yawZero = y;
        }

        if ( rollZero == Integer.MIN_VALUE )
            rollZero = z;

        sensorRoll = z;
        sensorPitch = x;
        sensorYaw = y;

        // Pitch is absolute: the raw x reading shifted by `rotate`, with no zero point.
        int pitch = rotate +x;

        // Yaw
        int yawDelta = y - yawZero;
        int yaw;
        // Wraps the change into -180..180. Zero at 350 and reading 10 gives -340, plus 360 = 20.
        // Zero at 10 and reading 350 gives 340, minus 360 = -20.
        if ( yawDelta > 180 ) {
            yaw = yawDelta - 360;
        } else yaw = yawDelta;
        if ( yaw < -180 )
            yaw += 360;

        // Roll
        int roll = z - rollZero;

        // -------------------------------------------

        int rollLevel = calculate( roll );
        int ro;
        // On the negative side the sign of the output comes from min. With `rmin` 0.5, level -127
        // gives 63; with `rmin` -0.5 it gives -63.
        if ( rollLevel < 0 ) ro = (int) (rmin*-1*rollLevel);
        else ro = (int) (rmax * rollLevel);

        int pitchLevel = calculate( pitch );
        int po;
        if ( pitchLevel < 0 ) po = (int) (pmin*-1*pitchLevel);
        else po = (int) (pmax * pitchLevel);

        int yawLevel = calculate( yaw );
        int yo;
        if ( yawLevel < 0 ) yo = (int) (ymin*-1*yawLevel);
        else yo = (int) (ymax * yawLevel);


        // Logs on readings 0, 100, 200 and so on; `start()` resets the counter.
        if (clinoLogCounter%100 == 0 ){

            log.verbose(
                    "i="+clinoLogCounter+
                    " backlash="+backlash+
                    " x="+x+
                    "/"+pitch+","+
                    " pitch="+po+","+
                    " z="+roll+","+
                    " roll="+ro+","+
                    " pinv="+pinv+","+
                    " rinv="+rinv+","+
                    " oy="+y+","+
                    " o2y="+yawDelta+","+
                    " y="+yaw+","+
                    " yaw="+yo+
                    " activeRoll="+activeRoll+
                    " activePitch="+activePitch+
                            " activeYaw="+activeYaw
            );

        }

        clinoLogCounter++;

        // An inactive axis keeps its last output, which is either its value from before or 0 after
        // an auto-reset stop.
        if ( activeRoll == true )
            currentRoll = ro;

        if ( activePitch == true )
            currentPitch = po;

        if ( activeYaw == true )
            currentYaw = yo;

    }

    /**
     * Switches axes on or off without changing their configuration or zero points; axes missing
     * from `obj` keep their state.
     */
    public void setStatus( JSONObject obj ) {

        if ( obj.has("pitch")) {
            activePitch = sUtil.getBoolean( obj,"pitch");
        }

        if ( obj.has("roll")) {
            activeRoll = sUtil.getBoolean( obj,"roll");
        }

        if ( obj.has("yaw")) {
            activeYaw = sUtil.getBoolean( obj,"yaw");
        }

    }

    public void putChannelValues(JSONObject obj ) {
        try {

            // An axis is sent while active or while its last flag is set. If a put fails, the
            // empty catch skips it and the axes after it.
            if ( lastRoll || activeRoll == true )
                obj.put(channelRoll, currentRoll);

            if ( lastPitch || activePitch == true )
                obj.put(channelPitch, currentPitch);

            if ( lastYaw || activeYaw == true )
                obj.put(channelYaw, currentYaw );

        } catch (Exception e) {
        }
    }

    public void putAxisValues(JSONObject obj){
        try {

            // Sends the raw sensor readings, not the zero-referenced or scaled values.
            obj.put("yaw", sensorYaw);
            obj.put("pitch", sensorPitch);
            obj.put("roll", sensorRoll);

        } catch (Exception e) {
        }

    }

    public void sendFinishEvent() {
        // Tells the main activity's event handler that the clinometer session is finished.
        MainActivity.maininstance.getEvents().onPrineRexClinometerFinished();
    }

}
