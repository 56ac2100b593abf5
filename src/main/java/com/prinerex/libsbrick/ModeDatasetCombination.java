package com.prinerex.libsbrick;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One mode/dataset combination of a PF2 port: the modes, in the order added, and the datasets of
 * each. The datasets are numbered by their place in that order, which is the bit order of the
 * combined port values.
 */
public class ModeDatasetCombination implements Iterable<ModeDatasetCombination.Mode> {

    public static class Mode {
        public final int mode;
        public final float deltaInterval;
        public final boolean notificationEnabled;
        public final int[] datasets;

        public Mode(int mode, float deltaInterval, boolean notificationEnabled, int... datasets) {
            this.mode = mode;
            this.deltaInterval = deltaInterval;
            this.notificationEnabled = notificationEnabled;
            this.datasets = datasets;
        }
    }

    /**
     * Index of the combination in the port's list of combinations.
     */
    public final int index;
    private final List<Mode> modes = new ArrayList<>();

    public ModeDatasetCombination(int index) {
        this.index = index;
    }

    public ModeDatasetCombination addMode(Mode mode) {
        modes.add(mode);
        return this;
    }

    @Override
    public Iterator<Mode> iterator() {
        return modes.iterator();
    }

    /**
     * One byte per dataset, mode in the high nibble and dataset in the low nibble. Example: modes 1
     * and 2 with dataset 0 each give {0x10, 0x20}.
     */
    public byte[] getModeDatasetArray() {
        int n = 0;
        for (Mode mode : modes) {
            n += mode.datasets.length;
        }
        final byte[] array = new byte[n];
        int i = 0;
        for (Mode mode : modes) {
            for (int dataset : mode.datasets) {
                array[i++] = (byte) (((mode.mode & 0xf) << 4) | (dataset & 0xf));
            }
        }
        return array;
    }
}
