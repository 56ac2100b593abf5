/*
 * Writes byte arrays to a GATT characteristic through the BluetoothLeService fetched from
 * BTManager. Commands arrive in two ways. sendCommand(byte[]) only stores the bytes as pending and
 * clears sended. sendScheduledBytes, driven by the Scheduler timer, writes the pending bytes once
 * and then sets sended, so later ticks send nothing until a new command is stored. sendPortTest
 * and reset write immediately. initWithChannel must run first, otherwise direct writes only log
 * that the service is null.
 */
package com.galnedex.prinerex.bluetoothservice;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.SystemClock;

import com.galnedex.prinerex.controls.BaseControl;
import com.galnedex.prinerex.managers.BTManager;
import com.galnedex.prinerex.models.Brick;

import java.util.UUID;

/**
 Helper class to send byte arrays to the brick over BLE
 */
public class Port extends BaseControl {

    /**
     * Created on the first getInstance call; the context passed to later calls is ignored.
     */
    private static Port instance;
    private BTManager btManager;
    private Brick mBrick;
    /**
     * Only the latest command is kept. Before any command is stored this holds four zero bytes, so
     * the first tick sends {0,0,0,0}.
     */
    private byte[] lastCommands = new byte[4];
    private BluetoothLeService mBluetoothLeService;
    private boolean sended;
    private BluetoothGattCharacteristic mNotifyCharacteristic;
    private Context mContext;

    public Port(Context context) {
        super(context);
    }

    public static Port getInstance(Context context) {
        if (instance == null) {
            instance = new Port(context);
        }
        return instance;
    }

    /*
    Fetching BTManager instance and BLE Service from the BTManager
     */
    public void initWithChannel(Context context, Brick brick) {
        this.mBrick = brick;
        mContext = context;
        btManager = BTManager.getInstance(context);
        // The brick's address is handed to BTManager before the service is read from it.
        btManager.setmDeviceAddress(brick.getAddress());
        mBluetoothLeService = btManager.getBTLEService();
        logger.showLog("BTSERVICE " + mBluetoothLeService);
    }

    public void sendCommand(byte[] commands) {
        sendCommand(commands, true);
    }

    /**
     * Builds the test command {1, port, 1, -6}. The expression port & 0xff keeps the low 8 bits,
     * so port 3 gives 3 and port 260 gives 4.
     */
    public void sendPortTest(int port) {
        byte[] testCommand = new byte[4];
        testCommand[0] = 1;
        testCommand[1] = (byte) (port & 0xff);
        testCommand[2] = 1;
        testCommand[3] = -6;
        // Skips scheduling so the test bytes go out now rather than on the next tick.
        sendCommand(testCommand, false);
        // Blocks the calling thread for 500 ms before the reset for the same port is written.
        SystemClock.sleep(500);
        reset(port);
    }


    public Brick getBrick() {
        return mBrick;
    }

    public void sendScheduledBytes(Brick brick) {
        if (!sended) {
            logger.showLog("send from port");
            // The service is fetched again from BTManager on each send, so the one currently held
            // there is used.
            mBluetoothLeService = BTManager.getInstance(getContext()).getBTLEService();
            sendByte(lastCommands);
            sended = true;
        }
    }

    /**
     * Replaces the pending bytes and marks them unsent. If two commands arrive between ticks, only
     * the second is sent.
     */
    public void Scheduler(byte[] commands) {
        lastCommands = commands;
        sended = false;
    }


    private void sendCommand(byte[] commands, boolean with_scheduling) {
        if (with_scheduling) {
            Scheduler(commands);
        } else {
            sendByte(commands);
        }
    }

    /**
     * Finds the service using the CLIENT_CHARACTERISTIC_CONFIG UUID and the characteristic using
     * HEART_RATE_MEASUREMENT. If either is missing it only logs "null". Otherwise it sets the
     * bytes with no-response write type and passes them to setCharacteristicNotification.
     */
    private void sendByte(byte[] byte_array) {
        logger.showLog("sendByte");
        if (mBluetoothLeService != null) {
            BluetoothGatt gatt = mBluetoothLeService.getGatt();
            BluetoothGattService gattService = gatt
                    .getService(UUID.fromString(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
            mNotifyCharacteristic = gattService == null ? null : gattService
                    .getCharacteristic(UUID.fromString(GattAttributes.HEART_RATE_MEASUREMENT));
            if (mNotifyCharacteristic != null) {
                logger.showLog("nem null");
                mNotifyCharacteristic.setValue(byte_array);
                mNotifyCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                mBluetoothLeService.setCharacteristicNotification(mNotifyCharacteristic,
                        true, byte_array);
            } else {
                logger.showLog("null");
            }
        }
        else {
            logger.showLog("BTSERVICE is null");
        }

    }

    /**
     * Writes {0, port, 0, 0} right away, using the same lookup as sendByte. It returns early if
     * initWithChannel has not supplied a service.
     */
    public void reset(int port) {
        logger.showLog("reset meghívva");
        if (mBluetoothLeService == null) {
            logger.showLog("BTSERVICE is null");
            return;
        }
        BluetoothGatt gatt = mBluetoothLeService.getGatt();
        byte[] resetCommand = new byte[4];
        resetCommand[0] = 0;
        resetCommand[1] = (byte) (port & 0xff);
        resetCommand[2] = 0;
        resetCommand[3] = 0;

        BluetoothGattService gattService = gatt.getService(UUID.fromString(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
        mNotifyCharacteristic = gattService == null ? null : gattService.getCharacteristic(UUID.fromString(GattAttributes.HEART_RATE_MEASUREMENT));
        if (mNotifyCharacteristic != null) {
            logger.showLog("nem null");
            mNotifyCharacteristic.setValue(resetCommand);
            mNotifyCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            mBluetoothLeService.setCharacteristicNotification(mNotifyCharacteristic,
                    true, resetCommand);
        } else {
            logger.showLog("null");
        }
    }

}
