/*
 * Recognises type-6 PrineRex records and decodes them into a map from channel to value, with one
 * 2-byte word per measurement after the type byte.
 */
package com.galnedex.libad.galnedex;

import java.util.HashMap;

public class VoltageMeasurements extends PrinerexDataRecord {


    public static final int TYPE = 6;



    public static class Parser extends AbstractPrineRexDataRecordParser<PrinerexDataRecord> {
        @Override
        public void parse(PrinerexDataRecord record) {
            // An odd length means the type byte plus whole 2-byte words; a 1-byte record passes
            // and yields an empty map.
            if (record.getSDRType() == TYPE && record.length() % 2 == 1) {
                result = new VoltageMeasurements(record);
                success = true;
            } else {
                setError("not a voltage measurement record");
            }
        }
    }

    private VoltageMeasurements(PrinerexDataRecord record) {
        super(record);
    }

    public HashMap<Integer, Integer> getMeasurements() {
        HashMap<Integer, Integer> ret = new HashMap<Integer, Integer>();

        // Each 16-bit little-endian word: low 4 bits are the channel, the rest is the value
        for(int p = 1; p < length; p += 2) {
            int data = getDataUInt16Le(p);
            // Example: word 0x0123 gives channel 3 and value 18. If a channel repeats, the later
            // word's value replaces the earlier one.
            ret.put(data & 15, data >>> 4);
        }

        return ret;
    }

    @Override
    public String toString() {
        return super.toString() + ", " + getMeasurements().toString();
    }

}
