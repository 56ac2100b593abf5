package com.prinerex.libsbrick;

/**
 * Receives the values of one WeDo 2.0 hub port. A sensor notification carries several ports one
 * after another, and dataLength tells the hub where this port's value ends.
 */
public abstract class Wedo2PortValueListener {
    final int dataLength;

    public Wedo2PortValueListener(int dataLength) {
        this.dataLength = dataLength;
    }

    public abstract void onPortValue(byte[] values);
}
