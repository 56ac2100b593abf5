/*
 * Recognizes the shortened-local-name advertisement element and decodes its data as UTF-8 text.
 * AbstractDevice takes it as the device name only when no complete local name appears in the same
 * advertisement.
 */
package com.galnedex.libad;

import java.nio.charset.Charset;

/**
 * The shortened local name of the device (AD type 0x08), UTF-8.
 */
public class AdShortenedLocalNameElement extends AdElement {
    public static final int AD_TYPE = 0x08;

    public static class Parser extends AbstractAdElementParser<AdElement> {
        @Override
        public void parse(AdElement element) {
            if (element.getAdType() == AD_TYPE) {
                result = new AdShortenedLocalNameElement(element);
                success = true;
            } else {
                setError("not a shortened local name element");
            }
        }
    }

    public AdShortenedLocalNameElement(AdElement element) {
        super(element);
    }

    public String getLocalName() {
        // Offset 1 skips the type byte. Bytes that are not valid UTF-8 decode to replacement
        // characters instead of throwing.
        return new String(getSlice(1, length - 1).getBytes(), Charset.forName("UTF-8"));
    }

    @Override
    public String toString() {
        return super.toString() + " \"" + getLocalName() + "\"";
    }
}
