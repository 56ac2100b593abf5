/*
 * Callbacks for image downloads: the ImageResult on success, or the failing URL and exception on
 * error.
 */
package com.galnedex.prinerex.communication.interfaces;

import com.galnedex.prinerex.communication.objects.ImageResult;

public interface ImageDownloadListener {

    public void imageDownloaded(ImageResult imageResult);
    public void errorDuringFileDownload(String url, Exception e);
}
