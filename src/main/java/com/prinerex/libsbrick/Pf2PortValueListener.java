package com.prinerex.libsbrick;

/**
 * Receives the value messages of one PF2 hub port.
 */
public interface Pf2PortValueListener {
    /**
     * @param values the bytes after the port id of a single-mode value message
     */
    void onPortValueSingle(byte[] values);

    /**
     * @param combModeId bit mask of the datasets present in values
     * @param values the datasets, after the port id and the bit mask
     */
    void onPortValueCombined(int combModeId, byte[] values);
}
