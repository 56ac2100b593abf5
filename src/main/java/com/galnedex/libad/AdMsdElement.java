package com.galnedex.libad;

import java.util.LinkedList;
import java.util.List;

/**
 * Manufacturer-specific data (AD type 0xFF): the company id (uint16 LE) at offsets 1-2, then the
 * payload.
 */
public class AdMsdElement extends AdElement {
    public static final int AD_TYPE = 0xff;

    /**
     * Accepts type 0xFF with a company id and offers the element to the added vendor parsers; the
     * first that succeeds gives the element, otherwise the generic AdMsdElement is kept.
     */
    public static class Parser extends AbstractAdElementParser<AdElement> {
        private final List<AbstractAdElementParser<AdMsdElement>> parsers = new LinkedList<AbstractAdElementParser<AdMsdElement>>();

        public Parser add(AbstractAdElementParser<AdMsdElement> parser) {
            parsers.add(parser);
            return this;
        }

        @Override
        public void parse(AdElement element) {
            if (element.getAdType() != AD_TYPE || element.length() < 3) {
                setError("not an MSD element");
                return;
            }
            AdMsdElement msd = new AdMsdElement(element);
            AdElement found = msd;
            for (AbstractAdElementParser<AdMsdElement> parser : parsers) {
                parser.parse(msd);
                if (parser.getSuccess()) {
                    found = parser.getResult();
                    break;
                }
            }
            result = found;
            success = true;
        }
    }

    public AdMsdElement(AdElement element) {
        super(element);
    }

    public int getCompanyId() {
        return getDataUInt16Le(1);
    }

    public ByteRecord getPayload() {
        return getSlice(3, length - 3);
    }

    @Override
    public String toString() {
        return super.toString() + " (company " + getCompanyId() + ")";
    }
}
