package com.prinerex.libsbrick.ota;

/** Told of an update's progress after each chunk the device has accepted. */
public interface OtaListener {

    /** dataWritten is the number of bytes written so far, counted over every image of the update. */
    void otaProgress(int dataWritten);
}
