/*
 * Downloads one image in the background and stores it in the resources folder under its content
 * hash. On completion it records the pair of URL and hash in the database and tells the listener
 * whether the download succeeded or failed.
 */
package com.galnedex.prinerex.communication.service;

import com.galnedex.prinerex.communication.interfaces.ImageDownloadListener;
import com.galnedex.prinerex.communication.objects.DownloadedImage;
import com.galnedex.prinerex.communication.objects.ImageResult;

import java.io.File;
import java.io.InputStream;

class DownloadImageFromURL extends OptimalizedAsyncTask<Void, Void, ImageResult> {
	private String url;
	private ImageDownloadListener listener;
	private String ext;

	public DownloadImageFromURL(String url, String ext, ImageDownloadListener listener) {
		this.url = url;
		this.listener = listener;
		this.ext = ext;
	}

	/**
	 * Runs off the main thread. If the stream is null, the result comes back without ok or e being
	 * set here. If the fetch throws, e holds the cause.
	 */
	@Override
	protected ImageResult doInBackground(Void... params) {
		ImageResult imageResult = new ImageResult();
		try {
			InputStream is = DownloadManager.getDataInputStream(url);
			if (is != null) {
				try {
					// An empty extension is taken from the URL after the last dot, so .../logo.jpg
					// gives jpg. If the URL has no dot, lastIndexOf returns -1 and the whole URL
					// becomes the extension.
					if (ext.equals("")) {
						ext = url.substring(url.lastIndexOf(".") + 1);
						logger.showLog("Ext of pic was null, but now: " + ext);
					}
					File f = FileManager.saveImageFileToAppFolder(is, ext);
					imageResult.ok = true;
					imageResult.f = f;
					// When saving fails, saveImageFileToAppFolder returns null, so this call
					// throws into the catch below and ok is set to false.
					imageResult.imageHash = f.getName();
				} catch (Exception e) {
					e.printStackTrace();
					imageResult.ok = false;
					imageResult.e = e;
				}
			} else {
				logger.showLog("Error during downloading image, inputstream is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
			imageResult.e = e;
		}
		return imageResult;
	}

	@Override
	protected void onPostExecute(ImageResult result) {
		super.onPostExecute(result);
		// The DownloadedImage row is saved before the listener is called.
		if (result.ok) {
			new DownloadedImage(url, result.imageHash).save();
			logger.showLog("Downloaded Image OK, hash" + result.imageHash + " saving to DB");
			listener.imageDownloaded(result);
		} else {
			// result.e can be null here when the input stream was null.
			listener.errorDuringFileDownload(url, result.e);
		}
	}
}
