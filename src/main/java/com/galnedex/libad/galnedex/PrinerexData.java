/*
 * Decodes a PrineRex payload into a list of records and answers queries over that list. The Parser
 * splits the bytes with a ByteRecordParser whose only sub-parser wraps each piece as a
 * PrinerexDataRecord and refines it through seven type-specific parsers. Lookups match on exact
 * runtime class, and the product-family checks delegate to the first ProductType record.
 */
package com.galnedex.libad.galnedex;

import com.galnedex.libad.AbstractParser;
import com.galnedex.libad.ByteRecord;
import com.galnedex.libad.ByteRecordParser;

import java.util.LinkedList;
import java.util.List;

/**
 * Parsed PrineRex payload: the raw bytes plus the records found in them. Each record is refined to
 * its specific type where a parser matched.
 */
public class PrinerexData extends ByteRecord {

    public static class Parser extends AbstractParser<ByteRecord, PrinerexData> {
        @Override
        public void parse(ByteRecord record) {
            ByteRecordParser parser = new ByteRecordParser();

            PrinerexDataRecord.Parser toplevel = new PrinerexDataRecord.Parser();

            // Each registered parser checks a distinct type byte from 0 to 6, so at most one
            // matches a record; order would only matter if a new parser reused a type code.
            toplevel
                    .add(new ProductType.Parser())
                    .add(new BgAdcSensorRawReading.Parser())
                    .add(new DeviceIdentifier.Parser())
                    .add(new SimpleSecurityStatus.Parser())
                    .add(new CommandResponse.Parser())
                    .add(new ThermalProtectionStatus.Parser())
                    .add(new VoltageMeasurements.Parser());

            parser.add(toplevel);

            parser.parse(record);

            // The record parser always reports success, so a failure here comes from the
            // ByteRecordParser, and its message is passed on.
            if (parser.getSuccess()) {
                success = true;
                // The list elements are whatever toplevel produced, either specialised records or
                // plain PrinerexDataRecord.
                result = new PrinerexData(record, parser.getResult());
            } else {
                success = false;
                result = null;
                message = parser.getMessage();
            }
        }
    }

    private List<ByteRecord> records;

    private PrinerexData(ByteRecord sd, List<ByteRecord> records) {
        super(sd);
        this.records = records;
    }

    /**
     * Returns the stored list itself, so changes a caller makes show up in later lookups and in
     * toString.
     */
    public List<ByteRecord> getRecords() {
        return records;
    }

    /**
     * Only the first ProductType record decides, and with none present the answer is false; the
     * Plus and Light checks below work the same way.
     */
    public boolean isPrinerex() {
        for (ByteRecord brec : records) {
            if (brec.getClass() == ProductType.class) {
                return ((ProductType) brec).isPrinerex();
            }
        }
        return false;
    }

    public boolean isPrinerexPlus() {
        for (ByteRecord brec : records) {
            if (brec.getClass() == ProductType.class) {
                return ((ProductType) brec).isPrinerexPlus();
            }
        }
        return false;
    }

    public boolean isPrinerexLight() {
        for (ByteRecord brec : records) {
            if (brec.getClass() == ProductType.class) {
                return ((ProductType) brec).isPrinerexLight();
            }
        }
        return false;
    }

    /**
     * Compares exact runtime classes, so passing PrinerexDataRecord.class finds only records that
     * no specialised parser claimed; returns null when nothing matches.
     */
    public ByteRecord getDataRecord(Class cls) {
        for (ByteRecord brec : records) {
            if (brec.getClass() == cls) {
                return brec;
            }
        }
        return null;
    }

    /**
     * Collects every exact-class match in record order and gives an empty list when none match.
     */
    public List<ByteRecord> getDataRecords(Class cls) {
        List<ByteRecord> ret = new LinkedList<ByteRecord>();

        for (ByteRecord brec : records) {
            if (brec.getClass() == cls) {
                ret.add(brec);
            }
        }

        return ret;
    }

    @Override
    public String toString() {
        String ret = super.toString() + "\n";

        for (ByteRecord brec : records) {
            ret += "    " + brec.toString() + "\n";
        }

        return ret;
    }

}
