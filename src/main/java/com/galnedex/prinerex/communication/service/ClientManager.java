/*
 * Keeps a pool of six HTTP clients built by newClient, each numbered by its list position, with
 * 20-second connect and read timeouts, port 80 and a default keep-alive strategy. getInstance
 * hands out one shared manager, created from the first Context it receives. Callers pick a client
 * with getConnection and then mark it busy themselves, as DownloadManager does while holding a
 * lock on this manager.
 */
package com.galnedex.prinerex.communication.service;

import android.content.Context;

import com.galnedex.prinerex.utils.SpecLogger;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.impl.client.DefaultConnectionKeepAliveStrategy;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 
 * Pool of HTTP clients
 *
 */
public class ClientManager {

	private static ClientManager instance = null;
	private SpecLogger logger = new SpecLogger(getClass().getSimpleName());

	private ArrayList<Client> clients = new ArrayList<Client>();
	private int maxClientNumber = 6;

	/**
	 * Id of the client most recently handed out. It starts at 0 and is the base for the rotation
	 * when every client is busy.
	 */
	private int lastSelectedConnection;

	private Context context;
	private int socketTimeOut = 20000;
	private int portNumber = 80;

	public static ClientManager getInstance(Context context) {
		if (instance == null) {
			instance = new ClientManager(context);
		}
		return instance;
	}

	public ClientManager(Context context) {
		this.context = context;
		try {
			for (int i = 0; i < maxClientNumber; i++) {
				Client c = newClient();
				// Each id equals the client's list index, which getConnection relies on when it
				// reads a client back by id.
				c.setId(i);
				clients.add(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * Returns first not busy client or, if all are busy, the next one in turn
	 * 
	 */
	public Client getConnection() {
		// Scans in list order, so the lowest-numbered idle client is chosen first.
		for (Client client : clients) {
			if (!client.isBusy()) {
				lastSelectedConnection = client.getId();
				logger.showLog("getConnection: Client is not busy, Returning connection: " + lastSelectedConnection);
				return client;
			}
		}
		// When all are busy, the choice rotates from the last id handed out. With
		// lastSelectedConnection 5, (5 + 1) % 6 gives client 0, which is returned even though it
		// is busy.
		lastSelectedConnection = (lastSelectedConnection + 1) % maxClientNumber;
		logger.showLog("getConnection: Returning connection: " + lastSelectedConnection);
		return clients.get(lastSelectedConnection);
	}

	public Client newClient() throws Exception {
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, socketTimeOut);
			HttpConnectionParams.setSoTimeout(httpParameters, socketTimeOut);

			Client c = new Client(httpParameters, context, portNumber);
			c.setKeepAliveStrategy(new DefaultConnectionKeepAliveStrategy());

			return c;

		} catch (NumberFormatException e) {
			throw e;
		}
	}
}
