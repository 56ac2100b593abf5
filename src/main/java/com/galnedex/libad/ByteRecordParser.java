package com.galnedex.libad;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Splits a buffer into length-prefixed records ([length][length bytes], the length byte not part
 * of the record) and offers each record to the added parsers; the first that succeeds gives the
 * record's result, otherwise the plain ByteRecord is kept. A length byte of 0 ends the list (scan
 * records are padded with zeros); a length that runs past the buffer fails the whole parse.
 */
public class ByteRecordParser extends AbstractParser<ByteRecord, List<ByteRecord>> {
    private final List<AbstractByteRecordParser<ByteRecord>> parsers = new LinkedList<AbstractByteRecordParser<ByteRecord>>();

    public ByteRecordParser add(AbstractByteRecordParser<ByteRecord> parser) {
        parsers.add(parser);
        return this;
    }

    @Override
    public void parse(ByteRecord input) {
        List<ByteRecord> records = new ArrayList<ByteRecord>();
        int p = 0;
        while (p < input.length()) {
            int len = input.getDataUInt8(p);
            if (len == 0)
                break;
            if (p + 1 + len > input.length()) {
                setError("record at " + p + " of length " + len + " overruns the buffer of " + input.length());
                return;
            }
            ByteRecord record = input.getSlice(p + 1, len);
            for (AbstractByteRecordParser<ByteRecord> parser : parsers) {
                parser.parse(record);
                if (parser.getSuccess()) {
                    record = parser.getResult();
                    break;
                }
            }
            records.add(record);
            p += 1 + len;
        }
        result = records;
        success = true;
    }
}
