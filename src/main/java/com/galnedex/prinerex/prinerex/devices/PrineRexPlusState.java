package com.galnedex.prinerex.prinerex.devices;

import com.prinerex.libsbrick.Prinerex;
import com.galnedex.prinerex.PrineRex;

/**
 * Same behaviour as PrineRexState, reporting the same PRINEREX type.
 */
public class PrineRexPlusState extends PrineRexState {

    public PrineRexPlusState(PrineRex prinerex, Prinerex device) {
        super(prinerex, device);
    }

    @Override
    public String getDeviceType() {
        return "PRINEREX";
    }

}
