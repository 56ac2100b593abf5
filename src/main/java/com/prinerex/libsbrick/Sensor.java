package com.prinerex.libsbrick;

import java.util.Arrays;

/**
 * A source of readings that runs once started, until stop(). Also holds the decoders of the
 * little-endian values hubs report.
 */
public interface Sensor {

    void stop();

    /**
     * Decodes bytes as a signed little-endian number of their own length: {0x34, 0x12} gives
     * 0x1234, {0xff} gives -1. No bytes give 0; only the lowest four bytes count.
     */
    static int decodeLe(byte[] values) {
        if (values.length == 0) {
            return 0;
        }
        // The most significant byte keeps its sign, so the value is sign-extended from the top.
        int value = values[Math.min(values.length, 4) - 1];
        for (int i = Math.min(values.length, 4) - 2; i >= 0; i--) {
            value = (value << 8) | (values[i] & 0xff);
        }
        return value;
    }

    /**
     * Picks one dataset out of a combined port value. Bit i of combModeId tells whether dataset i
     * of the combination is present, and the present datasets follow each other in index order,
     * each sizes[i] bytes long. Example: sizes {1, 4}, combModeId 3 and values {0x32, 0x10, 0, 0,
     * 0} give 50 for dataset 0 and 16 for dataset 1. Returns null when the dataset is absent or
     * the values are too short.
     */
    static Integer decodeCombinedValue(int datasetIdx, int[] sizes, int combModeId, byte[] values) {
        if (datasetIdx < 0 || datasetIdx >= sizes.length || (combModeId & (1 << datasetIdx)) == 0) {
            return null;
        }
        int offset = 0;
        for (int i = 0; i < datasetIdx; i++) {
            if ((combModeId & (1 << i)) != 0) {
                offset += sizes[i];
            }
        }
        if (offset + sizes[datasetIdx] > values.length) {
            return null;
        }
        return decodeLe(Arrays.copyOfRange(values, offset, offset + sizes[datasetIdx]));
    }
}
