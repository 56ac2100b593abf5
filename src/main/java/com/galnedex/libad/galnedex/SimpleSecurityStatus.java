/*
 * Recognises PrineRex records of type 3 that are exactly 2 bytes long; the byte after the type
 * tells whether authentication is required.
 */
package com.galnedex.libad.galnedex;

public class SimpleSecurityStatus extends PrinerexDataRecord {

    public static class Parser extends AbstractPrineRexDataRecordParser<PrinerexDataRecord> {
        @Override
        public void parse(PrinerexDataRecord record) {
            if (record.getSDRType() == 3 && record.length() == 2) {
                result = new SimpleSecurityStatus(record);
                success = true;
            } else {
                setError("not a simple security status record");
            }
        }
    }

    private SimpleSecurityStatus(PrinerexDataRecord record) {
        super(record);
    }

    public boolean isAuthenticationRequired() {
        // Any nonzero value counts as required, not just 1.
        return getDataUInt8(1) != 0;
    }

}
