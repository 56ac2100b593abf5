package com.galnedex.libad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galnedex.libad.galnedex.AdMsdGalnedexElement;
import com.galnedex.libad.galnedex.DeviceIdentifier;
import com.galnedex.libad.galnedex.PrinerexData;
import com.galnedex.libad.galnedex.ProductType;
import com.galnedex.libad.galnedex.VoltageMeasurements;
import com.galnedex.libad.lego.AdMsdLegoElement;
import com.prinerex.libsbrick.DeviceFactory;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The advertisement parsing the scan rests on, through the parser chain the app builds. */
public class AdvertisementTest {
    /** The chain PrineRex.enablePrineRexManager hands its DeviceFactory (keep the two alike). */
    public static ByteRecordParser appChain() {
        return new ByteRecordParser()
                .add(new AdElement.Parser()
                        .add(new AdIncompleteListOf128BitServiceUUIDs.Parser())
                        .add(new AdServiceData16Element.Parser())
                        .add(new AdShortenedLocalNameElement.Parser())
                        .add(new AdCompleteLocalNameElement.Parser())
                        .add(new AdMsdElement.Parser()
                                .add(new AdMsdGalnedexElement.Parser())
                                .add(new AdMsdLegoElement.Parser())));
    }

    private final DeviceFactory factory = new DeviceFactory(appChain());

    @Test
    public void eachFamilyParsesToItsElements() {
        // The brick: flags, then Galnedex data: product type (product 0, hw 4.0, fw 17.0), its id, and
        // a voltage record (channel 8 = 750, channel 9 = 250).
        List<ByteRecord> brick = factory.parse(ad("02 01 06  18 ff 98 01  06 00 00 04 00 11 00  07 02 55 44 33 22 11 00"
                + "  05 06 e8 2e a9 0f"));
        assertEquals(2, brick.size());
        assertSame(AdElement.class, brick.get(0).getClass());
        assertEquals(1, ((AdElement) brick.get(0)).getAdType());
        PrinerexData data = ((AdMsdGalnedexElement) brick.get(1)).getPrinerexData();
        assertTrue(data.isPrinerex());
        ProductType type = (ProductType) data.getDataRecord(ProductType.class);
        assertEquals(0, type.getProductId());
        assertEquals(4, type.getHwMajor());
        assertEquals(17, type.getFwMajor());
        assertArrayEquals(ad("55 44 33 22 11 00"), ((DeviceIdentifier) data.getDataRecord(DeviceIdentifier.class)).getId().getBytes());
        Map<Integer, Integer> volts = new HashMap<>();
        volts.put(8, 750);
        volts.put(9, 250);
        assertEquals(volts, ((VoltageMeasurements) data.getDataRecord(VoltageMeasurements.class)).getMeasurements());

        // A LEGO Powered Up hub (device 0x41, LPF2 capable, asking to connect), with a short name and
        // battery service data.
        List<ByteRecord> lego = factory.parse(ad("02 01 06  09 ff 97 03 00 41 06 00 41 00  04 08 48 75 62  04 16 0f 18 64"));
        AdMsdLegoElement msd = (AdMsdLegoElement) lego.get(1);
        assertEquals(AdMsdLegoElement.LEGO_DEVICE_POWERED_UP_HUB, msd.getLegoDevice());
        assertEquals(AdMsdLegoElement.LEGO_SYSTEM_1, msd.getLegoSystemType());
        assertTrue(msd.hasCapLPF2());
        assertTrue(msd.hasStatusRequestConnect());
        assertFalse(msd.getButtonPressed());
        assertEquals("Hub", ((AdShortenedLocalNameElement) lego.get(2)).getLocalName());
        AdServiceData16Element battery = (AdServiceData16Element) lego.get(3);
        assertEquals(0x180f, battery.getServiceUuid16());

        // The WeDo 2.0 hub service, least significant byte first.
        List<ByteRecord> wedo = factory.parse(ad("02 01 06  11 06 23 d1 bc ea 5f 78 23 15 de ef 12 12 23 15 00 00"));
        assertEquals(Collections.singletonList(UUID.fromString("00001523-1212-efde-1523-785feabcd123")),
                ((AdIncompleteListOf128BitServiceUUIDs) wedo.get(1)).getUuids());

        List<ByteRecord> buwizz = factory.parse(ad("02 01 06  07 09 42 75 57 69 7a 7a"));
        assertEquals("BuWizz", ((AdCompleteLocalNameElement) buwizz.get(1)).getLocalName());
    }

    @Test
    public void malformedAndForeignRecords() {
        // A length that runs past the buffer fails the whole advertisement; the factory sees no elements.
        ByteRecordParser chain = appChain();
        chain.parse(new ByteRecord(ad("02 01 06  05 ff 98 01")));
        assertFalse(chain.getSuccess());
        assertNotNull(chain.getMessage());
        assertTrue(factory.parse(ad("02 01 06  05 ff 98 01")).isEmpty());

        // A 0 length byte ends the list: the bytes after it (here an overrunning record) are padding.
        List<ByteRecord> padded = factory.parse(ad("02 01 06  00 05 ff"));
        assertEquals(1, padded.size());
        assertEquals(1, ((AdElement) padded.get(0)).getAdType());

        // Unknown company, a LEGO element of the wrong length and a Galnedex payload whose record
        // overruns it: each stays a plain manufacturer element, and the rest of the list still parses.
        List<ByteRecord> foreign = factory.parse(ad("05 ff 4c 00 02 15  08 ff 97 03 00 41 06 00 41"
                + "  07 ff 98 01 07 00 00 04  07 09 42 75 57 69 7a 7a"));
        assertEquals(4, foreign.size());
        for (int i = 0; i < 3; i++)
            assertSame(AdMsdElement.class, foreign.get(i).getClass());
        assertEquals(0x004c, ((AdMsdElement) foreign.get(0)).getCompanyId());
        assertEquals(919, ((AdMsdElement) foreign.get(1)).getCompanyId());
        assertEquals(408, ((AdMsdElement) foreign.get(2)).getCompanyId());
        assertEquals("BuWizz", ((AdCompleteLocalNameElement) foreign.get(3)).getLocalName());
    }

    /** Bytes from hex pairs separated by spaces. */
    private static byte[] ad(String hex) {
        String[] parts = hex.trim().split("\\s+");
        byte[] b = new byte[parts.length];
        for (int i = 0; i < parts.length; i++)
            b[i] = (byte) Integer.parseInt(parts[i], 16);
        return b;
    }
}
