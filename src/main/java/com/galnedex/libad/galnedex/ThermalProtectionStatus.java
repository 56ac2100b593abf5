/*
 * Recognises PrineRex records of type 5 that are exactly 2 bytes long; the byte after the type
 * reports whether thermal protection is active.
 */
package com.galnedex.libad.galnedex;

public class ThermalProtectionStatus extends PrinerexDataRecord {

    public static class Parser extends AbstractPrineRexDataRecordParser<PrinerexDataRecord> {
        @Override
        public void parse(PrinerexDataRecord record) {
            if (record.getSDRType() == 5 && record.length() == 2) {
                result = new ThermalProtectionStatus(record);
                success = true;
            } else {
                setError("not a thermal protection status record");
            }
        }
    }

    private ThermalProtectionStatus(PrinerexDataRecord record) {
        super(record);
    }

    public boolean isActive() {
        // Any nonzero byte reads as active.
        return getDataUInt8(1) != 0;
    }

}
