/*
 * Callback that receives a left and a right drive value for one `Prinerex` device.
 */
package com.galnedex.prinerex.callbacks;

import com.prinerex.libsbrick.Prinerex;

public interface PrineRexDriveCallback {
    public void onDrive( Prinerex instance , int left , int right );
}
