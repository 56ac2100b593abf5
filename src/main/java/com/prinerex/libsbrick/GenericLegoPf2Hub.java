/*
 * Speaks the hub message protocol on top of LegoPf2Wedo2Hub. Once services are discovered it turns
 * on notifications, asks for the firmware, hardware and protocol versions, and enables button
 * updates. Each incoming characteristic value is sorted by the message-type byte at index 2. The
 * message then goes to the property decoder, to the attach and detach hooks that subclasses
 * override, or to the per-port value listeners. Registration and dispatch share a concurrent map
 * of concurrent sets, so adding or removing listeners during a dispatch loop does not throw.
 * portInputFormatSetupCombined queues a whole lock, setup, combine and unlock sequence as one
 * batch.
 */
package com.prinerex.libsbrick;

import com.prinerex.libsbrick.ble.BleDeviceInterface;
import com.prinerex.libsbrick.ble.BleGattCharacteristicInterface;
import com.prinerex.libsbrick.ble.BleGattInterface;
import com.prinerex.libsbrick.command.base.Command;
import com.prinerex.libsbrick.command.lego.pf2.HubProperty;
import com.prinerex.libsbrick.command.lego.pf2.LockLpf2DeviceForSetup;
import com.prinerex.libsbrick.command.lego.pf2.PortInputFormatSetupSingle;
import com.prinerex.libsbrick.command.lego.pf2.SetModeAndDatasetCombinations;
import com.prinerex.libsbrick.command.lego.pf2.SetNotification;
import com.prinerex.libsbrick.command.lego.pf2.UnlockAndStartWithMultiUpdateDisabled;
import com.prinerex.libsbrick.command.lego.pf2.UnlockAndStartWithMultiUpdateEnabled;
import com.galnedex.libad.ByteRecord;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class GenericLegoPf2Hub extends LegoPf2Wedo2Hub {

    /**
     * Receives the protocol version decoded in hubPropertyUpdateReceived; while it is null, that
     * update is dropped.
     */
    protected Pf2ProtocolVersionListener pf2ProtocolVersionListener;

    /**
     * Sets are created lazily by addPortValueListener and are never taken out of the map, so
     * removing the last listener leaves an empty set for that port.
     */
    protected final Map<Integer, Set<Pf2PortValueListener>> portValueListenerMap = new ConcurrentHashMap<>();

    public void addPortValueListener(int portId, Pf2PortValueListener listener) {
        Set<Pf2PortValueListener> listenerSet;
        // The lock makes get-then-put atomic, so two first-time adds for the same port cannot each
        // create a set and lose one listener.
        synchronized (portValueListenerMap) {
            listenerSet = portValueListenerMap.get(portId);
            if (listenerSet == null) {
                portValueListenerMap.put(portId, listenerSet = Collections.newSetFromMap(new ConcurrentHashMap<>()));
            }
        }
        // The set is backed by a ConcurrentHashMap, so the add needs no map lock, and adding the
        // same listener twice keeps one entry.
        listenerSet.add(listener);
    }

    public void removePortValueListener(int portId, Pf2PortValueListener listener) {
        // An unknown port or an unregistered listener is a no-op.
        final Set<Pf2PortValueListener> listenerSet = portValueListenerMap.get(portId);
        if (listenerSet == null) {
            return;
        }
        listenerSet.remove(listener);
    }

    public GenericLegoPf2Hub(final BleDeviceInterface device) {
        super(device);
    }

    @Override
    public void onConnectionStateChange(BleGattInterface gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BleGattInterface gatt, int status) {
        // connected() runs only when SetNotification completes, and the four property requests are
        // queued after it; their replies come back as OP_UPD property messages handled in
        // onCharacteristicChanged.
        super.onServicesDiscovered(gatt, status);
        sendCommand(new SetNotification(true).on(Command.State.COMPLETED, command -> connected()));
        sendCommand(new HubProperty(HubProperty.P_FW_VER, HubProperty.OP_REQ, null));
        sendCommand(new HubProperty(HubProperty.P_HW_VER, HubProperty.OP_REQ, null));
        sendCommand(new HubProperty(HubProperty.P_LWP_VER, HubProperty.OP_REQ, null));
        sendCommand(new HubProperty(HubProperty.P_BUTTON, HubProperty.OP_EN, null));
    }

    @Override
    public void onCharacteristicChanged(BleGattInterface gatt, BleGattCharacteristicInterface characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        // In every branch below, index 2 holds the message type, index 3 the port or property id,
        // and index 4 the sub-type or operation.
        final byte[] arr = characteristic.getValue();
        final ByteRecord bytes = new ByteRecord(arr);
        // A property update needs at least 5 bytes and fewer than 128, and the payload passed on
        // starts after the 5 header bytes.
        if (arr.length >= 5 && arr.length < 128 && arr[2] == 0x01 && arr[4] == HubProperty.OP_UPD) { // hub property update
            hubPropertyUpdateReceived(arr[3], Arrays.copyOfRange(arr, 5, arr.length));
        } else if (arr.length == 5 && arr[2] == 0x04 && arr[4] == 0x00) { // hub io detach
            hubDetachedIOReceived(bytes.getDataUInt8(3));
        } else if (arr.length == 15 && arr[2] == 0x04 && arr[4] == 0x01) { // hub io attach
            // An attach must be exactly 15 bytes: port at 3, type as little-endian uint16 at 5 and
            // 6, then two uint32 revisions at 7 and 11; the casts turn revisions above 0x7FFFFFFF
            // negative.
            hubAttachedIOReceived(bytes.getDataUInt8(3), bytes.getDataUInt16Le(5), (int)bytes.getDataUInt32Le(7), (int)bytes.getDataUInt32Le(11));
        } else if (arr.length == 9 && arr[2] == 0x04 && arr[4] == 0x02) { // hub virtual io attach
            // A virtual attach is exactly 9 bytes: port, a uint16 at 5, then single bytes at 7 and
            // 8.
            hubAttachedVirtualIOReceived(bytes.getDataUInt8(3), bytes.getDataUInt16Le(5), bytes.getDataUInt8(7), bytes.getDataUInt8(8));
        } else if (arr.length >= 5 && arr[2] == 0x45) { // port value, single mode
            final int portId = arr[3];
            final Set<Pf2PortValueListener> listenerSet = portValueListenerMap.get(portId);
            if (listenerSet != null) {
                // Everything after the port byte is passed on, and the same copied array goes to
                // every listener on that port.
                final byte[] values = Arrays.copyOfRange(arr, 4, arr.length);
                for (Pf2PortValueListener listener : listenerSet) {
                    listener.onPortValueSingle(values);
                }
            }
        } else if (arr.length > 6 && arr[2] == 0x46) { // port value, combined mode
            final int portId = arr[3];
            // Bytes 4 and 5 are read high byte first: 0x01, 0x02 gives 0x0102 = 258.
            final int combModeId = ((arr[4] & 0xFF) << 8) | (arr[5] & 0xFF);
            final Set<Pf2PortValueListener> listenerSet = portValueListenerMap.get(portId);
            if (listenerSet != null) {
                // The values start after the two combination bytes, so a 7-byte message passes one
                // value byte.
                final byte[] values = Arrays.copyOfRange(arr, 6, arr.length);
                for (Pf2PortValueListener listener : listenerSet) {
                    listener.onPortValueCombined(combModeId, values);
                }
            }
        }
    }

    /**
     * A no-op hook for subclasses that handle virtual ports.
     */
    protected void hubAttachedVirtualIOReceived(int portId, int ports, int port1, int port2) {
    }

    /**
     * Only the port and type reach onPlug; subclasses that override this get the revisions too.
     */
    protected void hubAttachedIOReceived(int portId, int type, int hwRev, int swRev) {
        if (pf2Wedo2PortEventListener == null) {
            return;
        }
        pf2Wedo2PortEventListener.onPlug(portId, type);
    }

    protected void hubDetachedIOReceived(int portId) {
        if (pf2Wedo2PortEventListener == null) {
            return;
        }
        pf2Wedo2PortEventListener.onUnplug(portId);
    }

    /**
     * property is compared as a signed byte with the HubProperty constants, and payload excludes
     * the 5 header bytes.
     */
    protected void hubPropertyUpdateReceived(byte property, byte[] payload) {
        switch (property) {
            case HubProperty.P_BUTTON:
                // The button needs a one-byte payload; any value other than 0x00 or 0x01 is
                // ignored.
                if (payload.length != 1) {
                    break;
                }
                if (buttonStatusListener == null) {
                    break;
                }
                switch (payload[0]) {
                    case 0x00: buttonStatusListener.onButtonStatus(ButtonStatusListener.ButtonStatus.RELEASED); break;
                    case 0x01: buttonStatusListener.onButtonStatus(ButtonStatusListener.ButtonStatus.PRESSED); break;
                }
                break;
            case HubProperty.P_FW_VER: {
                if (pf2Wedo2FirmwareVersionListener == null) {
                    break;
                }
                // Expects at least four payload bytes read as packed decimal digits, last byte
                // first. For example, {0x34,0x12,0x05,0x17} gives 1, 7, 5, and 1200+34 = 1234.
                pf2Wedo2FirmwareVersionListener.onVersion((payload[3] & 0xf0)>>4, payload[3] &0xf, ((payload[2] & 0xf0)>>4) * 10 + (payload[2] & 0xf), ((payload[1] & 0xf0)>>4) * 1000 + (payload[1] & 0xf) * 100 + ((payload[0] & 0xf0)>>4) * 10 + (payload[0] & 0xf));
                break;
            }
            case HubProperty.P_HW_VER: {
                if (pf2Wedo2HardwareVersionListener == null) {
                    break;
                }
                // Uses the same four-byte packed-decimal decoding as the firmware version.
                pf2Wedo2HardwareVersionListener.onVersion((payload[3] & 0xf0)>>4, payload[3] &0xf, ((payload[2] & 0xf0)>>4) * 10 + (payload[2] & 0xf), ((payload[1] & 0xf0)>>4) * 1000 + (payload[1] & 0xf) * 100 + ((payload[0] & 0xf0)>>4) * 10 + (payload[0] & 0xf));
                break;
            }
            case HubProperty.P_LWP_VER: {
                if (pf2ProtocolVersionListener == null) {
                    break;
                }
                // Passes the two bytes unsigned, with payload[1] as the first argument.
                pf2ProtocolVersionListener.onPf2ProtocolVersion(payload[1] & 0xff, payload[0] & 0xff);
                break;
            }
        }
    }

    /**
     * Locks the port, sets up each mode, declares the dataset combination, then unlocks; startup
     * chooses the multi-update-enabled unlock. All commands go as one list, so they stay in this
     * order.
     */
    public void portInputFormatSetupCombined(int portId, ModeDatasetCombination modeDatasetCombination, boolean startup) {
        final ArrayList<Command> cmds = new ArrayList<>();
        cmds.add(new LockLpf2DeviceForSetup(portId));
        for (ModeDatasetCombination.Mode mode : modeDatasetCombination) {
            cmds.add(new PortInputFormatSetupSingle(portId, mode.mode, mode.deltaInterval, mode.notificationEnabled));
        }
        cmds.add(new SetModeAndDatasetCombinations(portId, modeDatasetCombination.index, modeDatasetCombination.getModeDatasetArray()));
        if (startup) {
            cmds.add(new UnlockAndStartWithMultiUpdateEnabled(portId));
        } else {
            cmds.add(new UnlockAndStartWithMultiUpdateDisabled(portId));
        }
        sendCommand(cmds);
    }

    @Override
    public void disconnect() {
        super.disconnect();
    }

    @Override
    public void writeDeviceName(String newName) {
        try {
            // The name is sent as UTF-8 bytes with OP_SET, and no length limit is applied here.
            sendCommand(new HubProperty(HubProperty.P_ADV_NAME, HubProperty.OP_SET, newName.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            /* UTF-8 is always supported as specified in the documentation */
        }
    }

    public void setPf2ProtocolVersionListener(Pf2ProtocolVersionListener pf2ProtocolVersionListener) {
        this.pf2ProtocolVersionListener = pf2ProtocolVersionListener;
    }

}
