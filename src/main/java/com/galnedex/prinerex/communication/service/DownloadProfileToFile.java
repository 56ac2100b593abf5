/*
 * Holds a URL and a FileDownloadListener in an async task started by the static downloadFile. Its
 * background step returns null without using the URL, and its completion step only calls the
 * superclass.
 */
package com.galnedex.prinerex.communication.service;

import com.galnedex.prinerex.communication.interfaces.FileDownloadListener;

class DownloadProfileToFile extends OptimalizedAsyncTask<Void, Void, Void> {
	private String url;
	FileDownloadListener listener;

	public static void downloadFile(String url, FileDownloadListener listener) {
		DownloadProfileToFile task = new DownloadProfileToFile(url, listener);
		task.execute();
	}

	public DownloadProfileToFile(String url, FileDownloadListener listener) {
		this.url = url;
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

	}
}
