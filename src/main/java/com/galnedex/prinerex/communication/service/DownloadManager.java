/*
 * Runs HTTP GET requests on clients borrowed from the shared ClientManager and starts image
 * download tasks. Each request selects a client and marks it busy inside one block synchronized on
 * the manager, so two callers using that lock cannot take the same idle client. The busy flag is
 * cleared again in finally.
 */
package com.galnedex.prinerex.communication.service;

import com.galnedex.prinerex.MainApplication;
import com.galnedex.prinerex.communication.interfaces.ImageDownloadListener;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.BasicResponseHandler;

public class DownloadManager {
	public static void downloadFile(String url,String extension, ImageDownloadListener listener) {
		DownloadImageFromURL task = new DownloadImageFromURL(url,extension, listener);
		task.execute();
	}

	public static String getDataString(String url) throws Exception {
		String data = null;
		Client client = null;
		try {
			synchronized (MainApplication.getClientManager()) {
				client = MainApplication.getClientManager().getConnection();
				client.setBusy(true);
			}
			HttpGet httpGet = new HttpGet(url);
			// BasicResponseHandler returns the body as a string and throws for status codes of 300
			// and above. Any exception is printed, and the method then returns null.
			data = client.execute(httpGet, new BasicResponseHandler());
			client.setBusy(false);
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return data;
		} finally {
			client.setBusy(false);
		}
	}

	public static InputStream getDataInputStream(String url) throws Exception {
		InputStream data = null;
		Client client = null;
		try {
			synchronized (MainApplication.getClientManager()) {
				client = MainApplication.getClientManager().getConnection();
				client.setBusy(true);
			}
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = client.execute(httpGet);
			// BufferedHttpEntity reads a non-repeatable body into memory, so the returned stream
			// stays readable after the client is marked free.
			BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(response.getEntity());
			data = bufferedEntity.getContent();
			client.setBusy(false);
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike getDataString, this method rethrows failures to the caller.
			throw e;
		} finally {
			client.setBusy(false);
		}
		return data;
	}
}
