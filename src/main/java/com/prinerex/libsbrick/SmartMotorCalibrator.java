package com.prinerex.libsbrick;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Finds the travel of a smart motor between two end stops (e.g. a steering): it runs the motor
 * forward until the position stops changing, then backward until it stops again, turns it to the
 * middle and reports the rotation between the stops in degrees. The result comes through the
 * hooks: calibrationCompleted, evtTimeout when it takes longer than TIMEOUT_MS (the motor is
 * stopped), evtCancelled when the motor's hub cannot run smart motor commands. One calibrator runs
 * once; a second start only calls evtSuperfluousStart.
 */
public abstract class SmartMotorCalibrator {
    public static final double SPEED = 0.3;
    public static final double MAX_POWER = 0.5;
    /** The motor counts as stopped when it moved no more than STALL_DEGREES within STALL_MS. */
    public static final int STALL_DEGREES = 2;
    public static final long STALL_MS = 500;
    public static final long TIMEOUT_MS = 15000;
    private static final long POLL_MS = 100;

    private final LegoPf2Wedo2SmartMotor motor;
    private boolean started = false;
    private Timer timer;

    private volatile Integer position;
    private volatile int lastMovePosition;
    private volatile long lastMoveMillis;

    public SmartMotorCalibrator(LegoPf2Wedo2SmartMotor motor) {
        this.motor = motor;
    }

    protected void evtStarted() {
    }

    protected void evtSuperfluousStart() {
    }

    protected abstract void evtCancelled();

    protected abstract void evtTimeout();

    protected abstract void calibrationCompleted(int rotation);

    public void startCalibration() {
        synchronized (this) {
            if (started) {
                evtSuperfluousStart();
                return;
            }
            started = true;
        }
        if (!(motor.hub instanceof GenericLegoPf2Hub)) {
            evtCancelled();
            return;
        }
        evtStarted();
        final long startMillis = System.currentTimeMillis();
        lastMoveMillis = startMillis;
        motor.setMotorPositionListener(p -> {
            if (position == null || Math.abs(p - lastMovePosition) > STALL_DEGREES) {
                lastMovePosition = p;
                lastMoveMillis = System.currentTimeMillis();
            }
            position = p;
        });
        motor.startSmartMotor();
        motor.setSpeed(SPEED, MAX_POWER);
        timer = new Timer("smart-motor-calibrator", true);
        timer.schedule(new TimerTask() {
            private boolean backward = false;
            private long phaseStartMillis = startMillis;
            private int forwardStop;

            @Override
            public void run() {
                final long now = System.currentTimeMillis();
                if (now - startMillis > TIMEOUT_MS) {
                    finish();
                    evtTimeout();
                    return;
                }
                final Integer p = position;
                if (p == null || now - lastMoveMillis < STALL_MS || now - phaseStartMillis < STALL_MS) {
                    return;
                }
                if (!backward) {
                    forwardStop = p;
                    backward = true;
                    phaseStartMillis = now;
                    lastMoveMillis = now;
                    motor.setSpeed(-SPEED, MAX_POWER);
                    return;
                }
                finish();
                motor.gotoPosition((forwardStop + p) / 2, SPEED, MAX_POWER);
                calibrationCompleted(Math.abs(forwardStop - p));
            }
        }, POLL_MS, POLL_MS);
    }

    private void finish() {
        timer.cancel();
        motor.setMotorPositionListener(null);
        motor.setSpeed(0, MAX_POWER);
    }
}
