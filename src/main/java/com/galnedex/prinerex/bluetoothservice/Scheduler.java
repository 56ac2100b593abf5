/*
 * Shared timer that, every 10 ms, asks the shared Port to send its pending bytes. start does
 * nothing while a timer is running. stop cancels the timer so start can create a new one. Any
 * error during a tick stops the timer until start is called again.
 */
package com.galnedex.prinerex.bluetoothservice;

import android.content.Context;

import com.galnedex.prinerex.controls.BaseControl;

import java.util.Timer;
import java.util.TimerTask;

public class Scheduler  extends BaseControl{
    private  static Scheduler instance = null;

    public boolean isTimerRunning() {
        return isTimerRunning;
    }


    /**
     * Period in milliseconds for scheduleAtFixedRate; 10 allows up to 100 ticks per second.
     */
    private int FRAME_INTERVAL = 10;
    private Timer timer;
    private Port port;
    private boolean isTimerRunning = false;
    public Scheduler(Context context) {
        super(context);
    }

    public static Scheduler getInstance(Context context) {
        if (instance == null) {
            instance = new Scheduler(context);
        }
        return instance;
    }

    public void start()
    {
        if (!isTimerRunning()) {
            isTimerRunning = true;
            // A new Timer is made on each start, because a cancelled java.util.Timer cannot
            // schedule tasks again.
            this.timer = new Timer();
            // Ticks act on Port.getInstance, so commands must be stored on that same shared Port
            // to be sent.
            this.port = Port.getInstance(getContext());
            timer.scheduleAtFixedRate(new TimerTask()
            {
                @Override
                public void run() {
                    onTimerTick();
                }
            }, 0L, this.FRAME_INTERVAL);

        }

    }

    public void stop() {
        // Calling stop before any start finds a null timer and does nothing.
        if (timer != null) {
            timer.cancel();
            isTimerRunning = false;
        }
    }
    private void onTimerTick() {
        try {
                this.port.sendScheduledBytes(this.port.getBrick());
            }

        catch (Throwable e)
        {
            logger.showLog("Somthing went wrong....");
            stop();
        }
    }

}
