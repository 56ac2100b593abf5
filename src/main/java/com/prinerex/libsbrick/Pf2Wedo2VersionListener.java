package com.prinerex.libsbrick;

/**
 * Receives a four-part version number of a hub.
 */
public interface Pf2Wedo2VersionListener {
    void onVersion(int major, int minor, int maintenance, int patch);
}
