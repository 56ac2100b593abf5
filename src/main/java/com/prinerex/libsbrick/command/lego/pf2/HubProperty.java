package com.prinerex.libsbrick.command.lego.pf2;

import android.bluetooth.BluetoothGattCharacteristic;

import com.prinerex.libsbrick.command.Executor;
import com.prinerex.libsbrick.command.base.WriteCharacteristic;

public class HubProperty extends WriteCharacteristic {

    // 0x01 Advertising Name
    public static final byte P_ADV_NAME = 0x01;
    // 0x02 Button
    public static final byte P_BUTTON = 0x02;
    // 0x03 FW Version
    public static final byte P_FW_VER = 0x03;
    // 0x04 HW Version
    public static final byte P_HW_VER = 0x04;
    // 0x05 RSSI
    public static final byte P_RSSI = 0x05;
    // 0x06 Battery Voltage
    public static final byte P_BAT_VOLT = 0x06;
    // 0x07 Battery Type
    public static final byte P_BAT_TYPE = 0x07;
    // 0x08 Manufacturer Name
    public static final byte P_MAN_NAME = 0x08;
    // 0x09 Radio Firmware Version
    public static final byte P_RADFW_VER = 0x09;
    // 0x0A LWP Version
    public static final byte P_LWP_VER = 0x0a;
    // 0x0B System Type and Device Number
    public static final byte P_SYSTYP_ID = 0x0b;
    // 0x0C Hardware Network ID
    public static final byte P_HWNET_ID = 0x0c;
    // 0x0D Primary MAC Address
    public static final byte P_PMAC_ADDR = 0x0d;
    // 0x0E Secondary MAC Address
    public static final byte P_SMAC_ADDR = 0x0e;
    // 0x0F Hardware Network Family
    public static final byte P_HWNET_FAM = 0x0f;

    // 0x01 Set a property
    public static final byte OP_SET = 0x01;
    // 0x02 Set a subscription on a property
    public static final byte OP_EN = 0x02;
    // 0x03 Remove a subscription on a property
    public static final byte OP_DIS = 0x03;
    // 0x04 Reset a property
    public static final byte OP_RES = 0x04;
    // 0x05 Requests an update on the property
    public static final byte OP_REQ = 0x05;
    // 0x06 Signals that the property has been updated
    public static final byte OP_UPD = 0x06;

    // payload maybe null
    public HubProperty(final byte property, final byte operation, final byte[] payload) {
        super(UUIDs.SERVICE_UUID, UUIDs.CHARACTERISTIC_UUID, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, mkData(property, operation, payload));
    }

    private static byte[] mkData(final byte property, final byte operation, final byte[] payload) {
        final int pSize = (payload == null ? 0 : payload.length);
        final int rSize = pSize + 5;
        final byte[] data = new byte[rSize];
        data[0] = (byte) rSize; // Length
        data[1] = 0x00; // Hub-Id
        data[2] = 0x01; // Message Type
        data[3] = property;
        data[4] = operation;
        for (int i = 0; i < pSize; ++i) {
            data[i + 5] = payload[i];
        }
        return data;
    }

    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        super.processEvent(event, status, data, true);
    }

}
