package com.galnedex.libad.galnedex;

import com.galnedex.libad.AbstractAdElementParser;
import com.galnedex.libad.AdMsdElement;

/**
 * Galnedex manufacturer-specific data element whose payload is decoded as PrinerexData.
 */
public class AdMsdGalnedexElement extends AdMsdElement {

    public static class Parser extends AbstractAdElementParser<AdMsdElement> {

        @Override public void parse(AdMsdElement element) {
            // 408 is the Bluetooth company identifier used by Galnedex
            if(element.getCompanyId() == 408) {
                AdMsdGalnedexElement galnedexElement = new AdMsdGalnedexElement(element);

                // The payload must also parse as PrinerexData. Otherwise the whole element fails and
                // carries the inner parser's message.
                PrinerexData.Parser dataParser = new PrinerexData.Parser();
                dataParser.parse(galnedexElement.getPayload());

                if(dataParser.getSuccess()) {
                    galnedexElement.prinerexData = dataParser.getResult();
                    success = true;
                    result = galnedexElement;
                } else {
                    success = false;
                    result = null;
                    message = dataParser.getMessage();
                }
            } else {
                setError("not a Galnedex MSD element");
            }
        }
    }

    private AdMsdGalnedexElement(AdMsdElement le) {
        super(le);
    }

    /**
     * Set only by Parser, and only when the payload parsed.
     */
    private PrinerexData prinerexData;

    public PrinerexData getPrinerexData() {
        return prinerexData;
    }

    @Override public String toString() {
        String ret = super.toString() + "\n";

        ret += "* " + prinerexData.toString();

        return ret;
    }
}
