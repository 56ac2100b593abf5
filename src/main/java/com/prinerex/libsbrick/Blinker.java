package com.prinerex.libsbrick;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Calls turnOn and turnOff by turns, every half second on a timer thread of its own, from start()
 * until stop(). Starting an already running blinker does nothing; stop() leaves the light in
 * whichever state it was last switched to.
 */
public abstract class Blinker {
    public static final long PERIOD_MS = 500;

    private Timer timer;

    protected abstract void turnOn();

    protected abstract void turnOff();

    public synchronized void start() {
        if (timer != null) {
            return;
        }
        timer = new Timer("blinker", true);
        timer.schedule(new TimerTask() {
            private boolean on = false;

            @Override
            public void run() {
                on = !on;
                // An exception would end the timer thread, and with it the blinking.
                try {
                    if (on) {
                        turnOn();
                    } else {
                        turnOff();
                    }
                } catch (RuntimeException ignored) {
                }
            }
        }, 0, PERIOD_MS);
    }

    public synchronized void stop() {
        if (timer == null) {
            return;
        }
        timer.cancel();
        timer = null;
    }
}
