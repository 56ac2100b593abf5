/*
 * Callbacks reporting a downloaded file, or the URL and exception of a failed download.
 */
package com.galnedex.prinerex.communication.interfaces;

import java.io.File;

public interface FileDownloadListener {

    void fileDownLoaded(File file);
    void errorDuringFileDownload(String url, Exception e);

}
