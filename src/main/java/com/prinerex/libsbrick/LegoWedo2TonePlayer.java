package com.prinerex.libsbrick;

import com.prinerex.libsbrick.command.lego.wedo2.PlayTone;

/**
 * The piezo of a WeDo 2.0 smart hub.
 */
public class LegoWedo2TonePlayer implements TonePlayer {
    private final LegoWedo2SmartHub hub;
    private final int portId;

    public LegoWedo2TonePlayer(LegoWedo2SmartHub hub, int portId) {
        this.hub = hub;
        this.portId = portId;
    }

    /**
     * The duration is sent in whole milliseconds: 0.25 s gives 250.
     */
    @Override
    public void playTone(int frequency, double duration) {
        hub.sendCommand(new PlayTone(portId, frequency, (int) Math.round(duration * 1000)));
    }
}
