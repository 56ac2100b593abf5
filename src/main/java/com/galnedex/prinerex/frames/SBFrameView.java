/*
 * Frame view contract that adds queries for the brick list, PrineRex state, login and Bluetooth.
 */
package com.galnedex.prinerex.frames;

import com.engine.core.frames.FrameView;

public interface SBFrameView extends FrameView {

    public String getBricks();
    boolean isPrineRexEnabled();
    boolean enablePrineRex();
    boolean isLogged();
    boolean isBluetoothEnabled();

}
