/*
 * Shared list of Port objects that passes the same action to each of them. sendCommand stores the
 * same bytes as pending on every port, and reset writes a channel-0 reset to each port
 * immediately.
 */
package com.galnedex.prinerex.bluetoothservice;

import android.content.Context;

import com.galnedex.prinerex.controls.BaseControl;

import java.util.ArrayList;
import java.util.List;

public class PortCluster extends BaseControl{

    private static PortCluster instance;

    /**
     * Public and replaceable through setPorts; the loops always walk whichever list is current.
     */
    public List<Port> ports = new ArrayList<>();

    public PortCluster(Context context){
        super(context);
    }

    public static PortCluster getInstance(Context context) {
        if (instance == null) {
            instance = new PortCluster(context);
        }
        return instance;
    }

    public void addPort(Port port) {
        this.ports.add(port);
    }

    public List<Port> getPorts() {
        return ports;
    }

    public void setPorts(List<Port> ports) {
        this.ports = ports;
    }

    public void sendCommand(byte[] byte_array){
        for(Port port : ports) {
            // Uses the scheduling path, so each port sends these bytes on its next timer tick, not
            // here.
            port.sendCommand(byte_array);
        }
    }

    // Resets channel 0 on every port
    public void reset(){

        for(Port port : ports) {
            port.reset(0);
        }
    }
}
