package com.prinerex.libsbrick;

/**
 * WeDo tilt sensor on a PrinerexPlus port. The sensor sets its port input to one of five levels;
 * the reading (0..4095) is split into five equal bands: FORWARD, LEFT, NEUTRAL, RIGHT, BACKWARD
 * from low to high. Only changes of direction are reported.
 */
public class LegoWedoTiltSensor implements TiltSensor {
    private static final TiltListener.Direction[] BANDS = {
            TiltListener.Direction.FORWARD,
            TiltListener.Direction.LEFT,
            TiltListener.Direction.NEUTRAL,
            TiltListener.Direction.RIGHT,
            TiltListener.Direction.BACKWARD
    };

    private final PrinerexPlus hub;
    private final int portId;
    private TiltListener tiltListener;
    private volatile TiltListener.Direction last;

    private final Consumer<Integer> sensorListener = new Consumer<Integer>() {
        @Override
        public void accept(Integer value) {
            final TiltListener.Direction direction = BANDS[Math.max(0, Math.min(BANDS.length - 1, value * BANDS.length / 4096))];
            if (direction == last) {
                return;
            }
            last = direction;
            final TiltListener l = tiltListener;
            if (l != null) {
                l.onTilt(direction);
            }
        }
    };

    public LegoWedoTiltSensor(PrinerexPlus hub, int portId) {
        this.hub = hub;
        this.portId = portId;
    }

    @Override
    public void setTiltListener(TiltListener tiltListener) {
        this.tiltListener = tiltListener;
    }

    @Override
    public void startTiltSensor() {
        last = null;
        hub.startSensor(portId, sensorListener);
    }

    @Override
    public void stop() {
        hub.stopSensor(portId);
    }
}
