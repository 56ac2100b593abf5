/*
 * Recognizes the incomplete list of 128-bit service UUIDs and decodes its data into UUIDs. Because
 * the Parser accepts only data that is a whole number of 16-byte UUIDs, getUuids reads every byte
 * after the type byte.
 */
package com.galnedex.libad;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Incomplete list of 128-bit service UUIDs (AD type 0x06); each UUID is 16 bytes, least
 * significant byte first.
 */
public class AdIncompleteListOf128BitServiceUUIDs extends AdElement {
    public static final int AD_TYPE = 0x06;

    public static class Parser extends AbstractAdElementParser<AdElement> {
        @Override
        public void parse(AdElement element) {
            // Length 17 holds one UUID and 33 holds two; length 1 (type byte only) also passes and
            // gives an empty list.
            if (element.getAdType() == AD_TYPE && (element.length() - 1) % 16 == 0) {
                result = new AdIncompleteListOf128BitServiceUUIDs(element);
                success = true;
            } else {
                setError("not an incomplete list of 128-bit service UUIDs");
            }
        }
    }

    public AdIncompleteListOf128BitServiceUUIDs(AdElement element) {
        super(element);
    }

    public List<UUID> getUuids() {
        List<UUID> ret = new ArrayList<UUID>();
        for (int p = 1; p + 16 <= length; p += 16) {
            // The second uint32 is shifted up 32 bits to fill the high half. Each read is
            // zero-extended to long, so the OR picks up no sign bits.
            long lsb = getDataUInt32Le(p) | getDataUInt32Le(p + 4) << 32;
            long msb = getDataUInt32Le(p + 8) | getDataUInt32Le(p + 12) << 32;
            ret.add(new UUID(msb, lsb));
        }
        return ret;
    }

    @Override
    public String toString() {
        return super.toString() + " " + getUuids();
    }
}
