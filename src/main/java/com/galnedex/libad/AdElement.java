package com.galnedex.libad;

import java.util.LinkedList;
import java.util.List;

/**
 * One advertisement data structure: byte 0 is the AD type, the data follows.
 */
public class AdElement extends ByteRecord {

    /**
     * Wraps a record as an AdElement and offers it to the added parsers; the first that succeeds
     * gives the element, otherwise the generic AdElement is kept. Always succeeds.
     */
    public static class Parser extends AbstractByteRecordParser<ByteRecord> {
        private final List<AbstractAdElementParser<AdElement>> parsers = new LinkedList<AbstractAdElementParser<AdElement>>();

        public Parser add(AbstractAdElementParser<AdElement> parser) {
            parsers.add(parser);
            return this;
        }

        @Override
        public void parse(ByteRecord record) {
            AdElement element = new AdElement(record);
            for (AbstractAdElementParser<AdElement> parser : parsers) {
                parser.parse(element);
                if (parser.getSuccess()) {
                    element = parser.getResult();
                    break;
                }
            }
            result = element;
            success = true;
        }
    }

    public AdElement(ByteRecord record) {
        super(record);
    }

    public int getAdType() {
        return getDataUInt8(0);
    }
}
