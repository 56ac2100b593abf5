/*
 * An infrared transmitter that can drive or brake a port on a device, plus a start call.
 */
package com.prinerex.libsbrick;

public interface IrTx {

    void txIrDrive(int deviceId, int port, double pwr);
    void txIrBrake(int deviceId, int port);

    void startIrTx();

}
