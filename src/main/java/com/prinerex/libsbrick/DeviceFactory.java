package com.prinerex.libsbrick;

import com.galnedex.libad.AdCompleteLocalNameElement;
import com.galnedex.libad.AdIncompleteListOf128BitServiceUUIDs;
import com.galnedex.libad.AdShortenedLocalNameElement;
import com.galnedex.libad.ByteRecord;
import com.galnedex.libad.ByteRecordParser;
import com.galnedex.libad.galnedex.AdMsdGalnedexElement;
import com.galnedex.libad.galnedex.PrinerexData;
import com.galnedex.libad.lego.AdMsdLegoElement;
import com.prinerex.libsbrick.ble.BleDeviceInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Parses advertisements with the parser chain it is given, and turns an advertised device into the
 * class its advertisement shows, first match wins:
 * - Galnedex manufacturer data: PrinerexPlus, Prinerex or PrinerexLight after its product type;
 * - LEGO manufacturer data: the hub class of its device number;
 * - a 128-bit service UUID list with the WeDo 2.0 hub service: LegoWedo2SmartHub; with the BuWizz 3
 *   or BuWizz service: BuWizz3Hub or BuWizz;
 * - a local name starting with "BuWizz3" or "BuWizz 3": BuWizz3Hub; with "BuWizz": BuWizz.
 * Anything else makes no device.
 */
public class DeviceFactory {
    private final ByteRecordParser parser;

    public DeviceFactory(ByteRecordParser parser) {
        this.parser = parser;
    }

    /**
     * The advertisement's elements; empty when it does not parse.
     */
    public List<ByteRecord> parse(byte[] scanRecord) {
        // The parser keeps its result between calls, so parsing and reading go under one lock.
        synchronized (parser) {
            parser.parse(new ByteRecord(scanRecord));
            if (!parser.getSuccess()) {
                return Collections.emptyList();
            }
            return new ArrayList<>(parser.getResult());
        }
    }

    /**
     * A new device of the class the elements show, or null when they show none of the known ones.
     */
    public AbstractDevice createDevice(BleDeviceInterface bleDevice, List<ByteRecord> elements) {
        for (ByteRecord element : elements) {
            if (element instanceof AdMsdGalnedexElement) {
                final PrinerexData data = ((AdMsdGalnedexElement) element).getPrinerexData();
                if (data.isPrinerexPlus()) {
                    return new PrinerexPlus(bleDevice);
                }
                if (data.isPrinerex()) {
                    return new Prinerex(bleDevice);
                }
                if (data.isPrinerexLight()) {
                    return new PrinerexLight(bleDevice);
                }
            }
        }
        for (ByteRecord element : elements) {
            if (element instanceof AdMsdLegoElement) {
                switch (((AdMsdLegoElement) element).getLegoDevice()) {
                    case AdMsdLegoElement.LEGO_DEVICE_DUPLO_TRAIN:
                        return new LegoDuploTrain(bleDevice);
                    case AdMsdLegoElement.LEGO_DEVICE_BOOST_MOVE_HUB:
                        return new LegoBoostMoveHub(bleDevice);
                    case AdMsdLegoElement.LEGO_DEVICE_POWERED_UP_HUB:
                        return new LegoPoweredUpHub(bleDevice);
                    case AdMsdLegoElement.LEGO_DEVICE_POWERED_UP_REMOTE_CONTROL:
                        return new LegoPoweredUpRemoteControl(bleDevice);
                    case AdMsdLegoElement.LEGO_DEVICE_CONTROL_PLUS_HUB:
                        return new LegoControlPlusHub(bleDevice);
                    case AdMsdLegoElement.LEGO_DEVICE_WEDO_HUB:
                        return new LegoWedo2SmartHub(bleDevice);
                }
            }
        }
        for (ByteRecord element : elements) {
            if (element instanceof AdIncompleteListOf128BitServiceUUIDs) {
                final List<UUID> uuids = ((AdIncompleteListOf128BitServiceUUIDs) element).getUuids();
                if (uuids.contains(com.prinerex.libsbrick.command.lego.wedo2.UUIDs.WEDO2_HUB_SERVICE_UUID)) {
                    return new LegoWedo2SmartHub(bleDevice);
                }
                if (uuids.contains(com.prinerex.libsbrick.command.buwizz3.UUIDs.SERVICE_UUID)) {
                    return new BuWizz3Hub(bleDevice);
                }
                if (uuids.contains(com.prinerex.libsbrick.command.buwizz.UUIDs.SERVICE_UUID)) {
                    return new BuWizz(bleDevice);
                }
            }
        }
        for (ByteRecord element : elements) {
            final String name;
            if (element instanceof AdCompleteLocalNameElement) {
                name = ((AdCompleteLocalNameElement) element).getLocalName();
            } else if (element instanceof AdShortenedLocalNameElement) {
                name = ((AdShortenedLocalNameElement) element).getLocalName();
            } else {
                continue;
            }
            if (name.startsWith("BuWizz3") || name.startsWith("BuWizz 3")) {
                return new BuWizz3Hub(bleDevice);
            }
            if (name.startsWith("BuWizz")) {
                return new BuWizz(bleDevice);
            }
        }
        return null;
    }
}
