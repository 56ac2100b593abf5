/*
 * Runs a Bluetooth off-and-on reset cycle and reports adapter changes to the engine. `reset()`
 * moves `status` from OFF to START and disables the adapter. Broadcasts then move it through
 * DISABLING and DISABLED, re-enable the adapter, and go through ENABLING back to OFF, which fires
 * `onBluetoothResetDone`. While `status` is OFF, the same broadcasts are treated as ordinary
 * changes and forwarded as `onBluetoothOff` or `onBluetoothOn`. `status` is static and volatile,
 * so every receiver instance and thread shares one cycle.
 */
package com.galnedex.prinerex.helpers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.engine.core.Control;
import com.engine.core.log.log;
import com.galnedex.prinerex.MainActivity;

public class BluetoothReset extends BroadcastReceiver {

    /**
     * Shared by all instances; any value other than OFF means a reset is under way.
     */
    public static volatile resetBluetoothStatus status = resetBluetoothStatus.OFF;

    public enum resetBluetoothStatus {
        OFF,
        START,
        DISABLING,
        DISABLED,
        ENABLING,
        ENABLED
    }

    public void reset(){
        // A second call during a running cycle is ignored, so only one reset runs at a time.
        if (status != resetBluetoothStatus.OFF)
            return;
        status = resetBluetoothStatus.START;
        MainActivity.maininstance.prinerex.btAdapter.disable();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // A broadcast without a state extra yields ERROR, which matches no case and is
            // ignored.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    log.debug("BLUETOOTH=off, status=" + status);

                    if (status == resetBluetoothStatus.OFF) {
                        Control.instance.events.onBluetoothOff();
                    } else {
                        // In reset mode, the off state is not reported to the engine; the adapter
                        // is switched back on instead.
                        status = resetBluetoothStatus.DISABLED;
                        MainActivity.maininstance.prinerex.bluetoothEnable();
                    }
                    log.debug("BLUETOOTH=off, status=" + status);

                    break;

                case BluetoothAdapter.STATE_TURNING_OFF:
                    log.debug("BLUETOOTH=turning off, status=" + status);
                    // Bricks are reset whether or not a reset cycle is running, because every
                    // connection drops when the adapter turns off.
                    MainActivity.maininstance.prinerex.resetBricks();

                    if (status != resetBluetoothStatus.OFF)
                        status = resetBluetoothStatus.DISABLING;

                    log.debug("BLUETOOTH=turning off, status=" + status);

                    break;

                case BluetoothAdapter.STATE_TURNING_ON:

                    log.debug("BLUETOOTH=turning on, status=" + status + " control=" + Control.instance);
                    log.debug("BLUETOOTH=turning on, status=" + status + " MainActivity.maininstance.prinerex=" + MainActivity.maininstance.prinerex);

                    // If the engine control or PrineRex helper is gone, the process is killed,
                    // because the lines below dereference both.
                    if (Control.instance == null || MainActivity.maininstance.prinerex == null) {
                        android.os.Process.killProcess( android.os.Process.myPid() );
                        System.exit(1);
                    }

                    MainActivity.maininstance.prinerex.resetBricks();

                    if (status != resetBluetoothStatus.OFF)
                        status = resetBluetoothStatus.ENABLING;

                    log.debug("BLUETOOTH=turning on, status=" + status);

                    break;

                case BluetoothAdapter.STATE_ON:

                    log.debug("BLUETOOTH=on, status=" + status);

                    if (status == resetBluetoothStatus.OFF) {
                        Control.instance.events.onBluetoothOn();
                    } else {
                        // Returning to OFF ends the cycle, so later on/off broadcasts are reported
                        // as ordinary changes again.
                        status = resetBluetoothStatus.OFF;
                        Control.instance.events.onBluetoothResetDone();
                    }
                    log.debug("BLUETOOTH=on, status=" + status);


                    break;

            }
        }
    }

}
