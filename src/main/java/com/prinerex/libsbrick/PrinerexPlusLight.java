package com.prinerex.libsbrick;

import com.galnedex.libad.ByteRecord;
import com.galnedex.libad.galnedex.AdMsdGalnedexElement;
import com.galnedex.libad.galnedex.CommandResponse;
import com.galnedex.libad.galnedex.DeviceIdentifier;
import com.galnedex.libad.galnedex.PrinerexData;
import com.galnedex.libad.galnedex.ProductType;
import com.galnedex.libad.galnedex.VoltageMeasurements;
import com.prinerex.libsbrick.ble.BleDeviceInterface;
import com.prinerex.libsbrick.ble.BleGattCharacteristicInterface;
import com.prinerex.libsbrick.ble.BleGattInterface;
import com.prinerex.libsbrick.command.base.Command;
import com.prinerex.libsbrick.command.base.SetNotification;
import com.prinerex.libsbrick.command.ble.ReadDeviceName;
import com.prinerex.libsbrick.command.ble.WriteDeviceName;
import com.prinerex.libsbrick.command.prinerex.SetReportingCommand;
import com.prinerex.libsbrick.command.prinerex.UUIDs;
import com.prinerex.libsbrick.firmware.Firmware;
import com.prinerex.libsbrick.version.PrinerexVersion;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

/**
 * Base of the app's own bricks. Version, id, battery voltage and temperature come from the
 * Galnedex manufacturer data of the advertisement; once connected, measurements and answers come
 * as notifications of the command characteristic (see command.prinerex.UUIDs).
 *
 * Measured channels (VoltageMeasurements): 0..3 the port inputs, BATTERY_CHANNEL the battery in
 * 10 mV steps, TEMPERATURE_CHANNEL the temperature in 0.1 degree Celsius steps.
 */
public abstract class PrinerexPlusLight extends AbstractDevice implements PrinerexInterface, Renamable {
    public static final int PORT_CHANNELS = 4;
    public static final int BATTERY_CHANNEL = 8;
    public static final int TEMPERATURE_CHANNEL = 9;
    public static final double VOLTAGE_STEP = 0.01;
    public static final double TEMPERATURE_STEP = 0.1;

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private volatile PrinerexVersion version;
    private volatile String stringId;
    private volatile Double batteryVoltage;
    private volatile Double temperature;

    public PrinerexPlusLight(BleDeviceInterface bleDevice) {
        super(bleDevice);
    }

    /**
     * From the advertised product type: BLE113 for product 0 with hardware major 4 or 5, BGM113
     * for every other brick. Null before the first advertisement.
     */
    public PrinerexVersion getVersion() {
        return version;
    }

    /**
     * The advertised 6-byte id (least significant byte first) as lower-case hex, each byte low
     * nibble first: the id written backwards. Id bytes {0xf2, 0xe1, 0xdd, 0xcc, 0xbb, 0xaa} give
     * "2f1eddccbbaa", which reads "AA:BB:CC:DD:E1:F2" backwards in pairs. Null when none was
     * advertised.
     */
    public String getStringId() {
        return stringId;
    }

    /** In volts; null while neither an advertisement nor a notification reported it. */
    public Double getBatteryVoltage() {
        return batteryVoltage;
    }

    /** In degrees Celsius; null while neither an advertisement nor a notification reported it. */
    public Double getTemperature() {
        return temperature;
    }

    @Override
    protected void onAdvertisement(int rssi, List<ByteRecord> elements) {
        super.onAdvertisement(rssi, elements);
        for (ByteRecord element : elements) {
            if (element instanceof AdMsdGalnedexElement) {
                advertised(((AdMsdGalnedexElement) element).getPrinerexData());
            }
        }
    }

    private void advertised(PrinerexData data) {
        final ProductType productType = (ProductType) data.getDataRecord(ProductType.class);
        if (productType != null) {
            final PrinerexVersion old = version;
            final PrinerexVersion v = versionOf(productType);
            version = v;
            final PrinerexStateCallback cb = stateCallback;
            if (old != null && cb != null && !(old.getPlatform() == v.getPlatform()
                    && old.getProductId().equals(v.getProductId())
                    && old.getHwVersion().equals(v.getHwVersion())
                    && old.getFwVersion().equals(v.getFwVersion()))) {
                cb.versionUpdated();
            }
        }
        final DeviceIdentifier identifier = (DeviceIdentifier) data.getDataRecord(DeviceIdentifier.class);
        if (identifier != null) {
            final ByteRecord id = identifier.getId();
            final StringBuilder sb = new StringBuilder(id.length() * 2);
            for (int i = 0; i < id.length(); i++) {
                final int b = id.getDataUInt8(i);
                sb.append(HEX[b & 0xf]).append(HEX[b >> 4]);
            }
            stringId = sb.toString();
        }
        for (ByteRecord record : data.getDataRecords(VoltageMeasurements.class)) {
            measured(((VoltageMeasurements) record).getMeasurements(), false);
        }
    }

    private static PrinerexVersion versionOf(ProductType productType) {
        final int productId = productType.getProductId();
        final int hwMajor = productType.getHwMajor();
        final Firmware.Platform platform = productId == 0 && (hwMajor == 4 || hwMajor == 5)
                ? Firmware.Platform.BLE113 : Firmware.Platform.BGM113;
        return new PrinerexVersion(platform, productId, hwMajor, productType.getFwMajor());
    }

    /**
     * A device without the remote control service is given up (notAnPrinerex, then
     * connectionFailed). Otherwise notifications are switched on, which completes the connection,
     * and the reported channels are chosen.
     */
    @Override
    public void onServicesDiscovered(BleGattInterface gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        final PrinerexStateCallback cb = stateCallback;
        if (gatt.getService(UUIDs.SERVICE_UUID) == null) {
            if (cb != null) {
                cb.notAnPrinerex();
            }
            connectionFailed();
            return;
        }
        if (cb != null) {
            cb.beforeSendCommands();
        }
        sendCommand(new SetNotification(UUIDs.SERVICE_UUID, UUIDs.COMMAND_CHR_UUID, true)
                .on(Command.State.COMPLETED, command -> connected()));
        sendCommand(new SetReportingCommand(getReportingMask()));
    }

    @Override
    public void onCharacteristicChanged(BleGattInterface gatt, BleGattCharacteristicInterface characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        if (!UUIDs.COMMAND_CHR_UUID.equals(characteristic.getUuid())) {
            return;
        }
        // A new parser each time: parsers keep state between calls.
        final PrinerexData.Parser parser = new PrinerexData.Parser();
        parser.parse(new ByteRecord(characteristic.getValue()));
        if (!parser.getSuccess()) {
            return;
        }
        for (ByteRecord record : parser.getResult().getRecords()) {
            if (record instanceof VoltageMeasurements) {
                measured(((VoltageMeasurements) record).getMeasurements(), true);
            } else if (record instanceof CommandResponse) {
                commandResponseReceived((CommandResponse) record);
            }
        }
    }

    /**
     * Notified measurements also go to the state callback: battery and temperature once both are
     * known, port channels to portMeasured and channelDataArrived.
     */
    private void measured(Map<Integer, Integer> measurements, boolean notified) {
        final Integer voltage = measurements.get(BATTERY_CHANNEL);
        if (voltage != null) {
            batteryVoltage = voltage * VOLTAGE_STEP;
        }
        final Integer temp = measurements.get(TEMPERATURE_CHANNEL);
        if (temp != null) {
            temperature = temp * TEMPERATURE_STEP;
        }
        if (!notified) {
            return;
        }
        final PrinerexStateCallback cb = stateCallback;
        final Double v = batteryVoltage;
        final Double t = temperature;
        if ((voltage != null || temp != null) && v != null && t != null && cb != null) {
            cb.onTelemetryReceived(v, t);
        }
        boolean ports = false;
        for (int channel = 0; channel < PORT_CHANNELS; channel++) {
            final Integer value = measurements.get(channel);
            if (value != null) {
                ports = true;
                portMeasured(channel, value);
            }
        }
        if (ports && cb != null) {
            cb.channelDataArrived();
        }
    }

    /** The measured channels reported while connected: battery and temperature. */
    protected int getReportingMask() {
        return (1 << BATTERY_CHANNEL) | (1 << TEMPERATURE_CHANNEL);
    }

    /** A notified reading of a port input, 0..4095. */
    protected void portMeasured(int channel, int value) {
    }

    /** A notified answer to a query. */
    protected void commandResponseReceived(CommandResponse response) {
    }

    /**
     * Reads the name from the Generic Access service; it becomes the device name and goes to the
     * state callback's updateDeviceName.
     */
    public void fetchDeviceName() {
        sendCommand(new ReadDeviceName(bytes -> {
            final String name = new String(bytes, Charset.forName("UTF-8"));
            setDeviceName(name);
            final PrinerexStateCallback cb = stateCallback;
            if (cb != null) {
                cb.updateDeviceName(name);
            }
        }));
    }

    /**
     * Writes the name, UTF-8, to the Generic Access service's device name. A null name (none was
     * advertised) writes nothing.
     */
    @Override
    public void writeDeviceName(String deviceName) {
        if (deviceName == null) {
            return;
        }
        try {
            sendCommand(new WriteDeviceName(deviceName.getBytes("UTF-8")));
        } catch (java.io.UnsupportedEncodingException ignored) {
            /* UTF-8 is always supported */
        }
    }
}
