package com.prinerex.libsbrick;

/**
 * Plays tones on a device's speaker.
 */
public interface TonePlayer {
    /**
     * @param frequency in Hz
     * @param duration in seconds
     */
    void playTone(int frequency, double duration);

    interface HasOne {

        TonePlayer getTonePlayer();

    }
}
