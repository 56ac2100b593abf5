package com.galnedex.libad;

/**
 * Service data for a 16-bit service UUID (AD type 0x16): the UUID (uint16 LE) at offsets 1-2, then
 * the data.
 */
public class AdServiceData16Element extends AdElement {
    public static final int AD_TYPE = 0x16;

    public static class Parser extends AbstractAdElementParser<AdElement> {
        @Override
        public void parse(AdElement element) {
            if (element.getAdType() == AD_TYPE && element.length() >= 3) {
                result = new AdServiceData16Element(element);
                success = true;
            } else {
                setError("not a 16-bit service data element");
            }
        }
    }

    public AdServiceData16Element(AdElement element) {
        super(element);
    }

    public int getServiceUuid16() {
        return getDataUInt16Le(1);
    }

    @Override
    public String toString() {
        return super.toString() + String.format(" (uuid %04x)", getServiceUuid16());
    }
}
