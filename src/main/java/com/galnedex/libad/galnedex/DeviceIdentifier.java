/*
 * Recognises PrineRex records of type 2 that are exactly 7 bytes long; the identifier is the 6
 * bytes after the type byte.
 */
package com.galnedex.libad.galnedex;

import com.galnedex.libad.ByteRecord;

public class DeviceIdentifier extends PrinerexDataRecord {

    public static class Parser extends AbstractPrineRexDataRecordParser<PrinerexDataRecord> {
        @Override
        public void parse(PrinerexDataRecord record) {
            // The exact length of 7 keeps the 6-byte slice taken from offset 1 inside the record.
            if (record.getSDRType() == 2 && record.length() == 7) {
                result = new DeviceIdentifier(record);
                success = true;
            } else {
                setError("not a device identifier record");
            }
        }
    }

    public DeviceIdentifier(PrinerexDataRecord record) {
        super(record);
    }

    public ByteRecord getId() {
        return this.getSlice(1, 6);
    }

}
