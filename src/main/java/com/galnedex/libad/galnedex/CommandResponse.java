/*
 * Recognises PrineRex records of type 4 with at least 2 bytes. Byte 1 holds the return code and
 * the remaining bytes form the return value.
 */
package com.galnedex.libad.galnedex;

import com.galnedex.libad.ByteRecord;

public class CommandResponse extends PrinerexDataRecord {

    private CommandResponse(PrinerexDataRecord record) {
        super(record);
    }

    public int getReturnCode() {
        return getDataUInt8(1);
    }


    public ByteRecord getReturnValue() {
        // Covers every byte after the return code, so a 2-byte record, which the parser accepts,
        // yields a slice of length 0.
        return getSlice(2, length-2);
    }


    public static class Parser extends AbstractPrineRexDataRecordParser<PrinerexDataRecord> {
        @Override
        public void parse(PrinerexDataRecord record) {
            if (record.getSDRType() == 4 && record.length() >= 2) {
                result = new CommandResponse(record);
                success = true;
            } else {
                setError("not a command response record");
            }
        }
    }
}
