/*
 * Plain holder for an image download outcome: success flag, file, decoded bitmap, exception and
 * image hash.
 */
package com.galnedex.prinerex.communication.objects;

import android.graphics.Bitmap;

import java.io.File;

/**
 Object to represent image responses
 */
public class ImageResult {

    public boolean ok;
    public File f;
    public Bitmap bmp;
    public Exception e;
    public String imageHash;
}
