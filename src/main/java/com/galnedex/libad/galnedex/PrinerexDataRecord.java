/*
 * Wraps one chunk of a PrineRex payload as a typed record whose type code is byte 0. Its Parser
 * holds specialised parsers in the order they were added and turns each chunk into the record from
 * the first parser that accepts it.
 */
package com.galnedex.libad.galnedex;

import com.galnedex.libad.AbstractByteRecordParser;
import com.galnedex.libad.ByteRecord;

import java.util.LinkedList;
import java.util.List;

public class PrinerexDataRecord extends ByteRecord {

    public static class Parser extends AbstractByteRecordParser<ByteRecord> {

        private List<AbstractPrineRexDataRecordParser<PrinerexDataRecord>> parsers;

        public Parser() {
            parsers = new LinkedList<AbstractPrineRexDataRecordParser<PrinerexDataRecord>>();
        }


        /**
         * Returns this so that registrations can be chained.
         */
        public Parser add(AbstractPrineRexDataRecordParser<PrinerexDataRecord> srp) {
            parsers.add(srp);
            return this;
        }

        @Override
        public void parse(ByteRecord rec) {
            PrinerexDataRecord sr = new PrinerexDataRecord(rec);

            // The first matching specialised parser wins; otherwise the generic record is kept
            for (AbstractPrineRexDataRecordParser<PrinerexDataRecord> p : parsers) {
                p.parse(sr);
                if (p.getSuccess()) {
                    sr = p.getResult();
                    break;
                }
            }

            result = sr;
            // Success is set in every case, so an unknown type or an unexpected length never fails
            // the payload; the chunk simply stays a plain record.
            success = true;
        }
    }

    public PrinerexDataRecord(ByteRecord rec) {
        super(rec);
    }

    public int getSDRType() {
        return getDataUInt8(0);
    }

}
