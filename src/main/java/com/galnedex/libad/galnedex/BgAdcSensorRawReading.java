/*
 * Recognises PrineRex records of type 1 that are exactly 4 bytes long and reads them as an ADC
 * sensor raw reading. Byte 0 is the type, byte 1 is the channel, and bytes 2 and 3 are the value.
 */
package com.galnedex.libad.galnedex;

public class BgAdcSensorRawReading extends PrinerexDataRecord {

    public static class Parser extends AbstractPrineRexDataRecordParser<PrinerexDataRecord> {
        @Override
        public void parse(PrinerexDataRecord record) {
            if (record.getSDRType() == 1 && record.length() == 4) {
                result = new BgAdcSensorRawReading(record);
                success = true;
            } else {
                setError("not an ADC sensor raw reading record");
            }
        }
    }

    public BgAdcSensorRawReading(PrinerexDataRecord record) {
        super(record);
    }

    public int getChannel() {
        return getDataUInt8(1);
    }

    public int getValue() {
        return getDataUInt16Le(2);
    }
}
