/*
 * Runs one HTTP GET for a BaseRequest on a background thread and maps the reply JSON according to
 * the request's class name. It then reports to a Delegate on the UI thread. The static execute
 * helpers take the delegate either from the calling context or as an argument. doInBackground
 * stores the request ID, the response or the exception in a RequestResult and sets the error flag.
 * onPostExecute reads that flag to choose the error or the result callback.
 */
package com.galnedex.prinerex.communication.service;

import android.content.Context;
import android.os.AsyncTask;

import com.galnedex.prinerex.MainApplication;
import com.galnedex.prinerex.communication.interfaces.Delegate;
import com.galnedex.prinerex.communication.objects.RequestResult;
import com.galnedex.prinerex.communication.objects.requests.BaseRequest;
import com.galnedex.prinerex.communication.objects.requests.GetNameRequest;
import com.galnedex.prinerex.communication.objects.requests.GetProfileRequest;
import com.galnedex.prinerex.communication.objects.requests.GetProfilesRequest;
import com.galnedex.prinerex.communication.objects.requests.SetNameRequest;
import com.galnedex.prinerex.communication.objects.responses.BaseResponse;
import com.galnedex.prinerex.communication.objects.responses.Profile;
import com.galnedex.prinerex.utils.SpecLogger;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;

public class RequestHandler extends AsyncTask<Void, Void, RequestResult> {

	private String callingContext;
	
	private BaseRequest request;

	private Delegate delegate;
	
	private boolean error = false;
	
	/**
	 * Holds the request's simple class name. doInBackground compares it against request classes to
	 * pick a parser.
	 */
	private String taskName;
	
	private SpecLogger logger;
	
	public RequestHandler(String name, Context caller, Delegate delegate, BaseRequest request) {
		super();	
		
		this.taskName = name;
		// Only the caller's simple class name is stored, not the Context itself.
		this.callingContext = caller.getClass().getSimpleName();
		this.delegate = delegate;
		this.request = request;

		logger = new SpecLogger(getClass().getSimpleName());
	}

	public static void execute(BaseRequest request, Context context)
	{
		// The context itself receives the callbacks, so it must implement Delegate or an
		// IllegalArgumentException is thrown.
		if (context instanceof Delegate) 
			new RequestHandler(request.getClass().getSimpleName(), context, (Delegate) context, request).execute();
		else
			throw new IllegalArgumentException("Calling context does not implements "+Delegate.class.getSimpleName());
		
	}

	public static void execute(BaseRequest request, Context context, Delegate delegate)
	{
		new RequestHandler(request.getClass().getSimpleName(), context, delegate, request).execute();
	}
	
	@Override
	protected RequestResult doInBackground(Void... params) {
	
		RequestResult result = new RequestResult();
		String jsonResponse;
		BaseResponse response = null;
		
		result.setRequestID(request.getRequestID());
		logger.showLog("setting reqId to task: "+taskName+" - "+request.getRequestID());
		
		logger.showLog("getData from: "+request.getRequestUrl());
		try {
			jsonResponse = getData(request.getRequestUrl());
			
			// GetNameRequest, SetNameRequest and any other class set no response here, so response
			// stays null and the result is reported as an error.
			if (taskName.equals(GetProfilesRequest.class.getSimpleName())) 
			{
				response = JsonParser.getInstance().jsonToProfilesList(jsonResponse);
	
			}
			else if(taskName.equals(GetProfileRequest.class.getSimpleName()))
			{
				response = JsonParser.getInstance().jsonToProfile(jsonResponse);
				((Profile) response).setBundle(((GetProfileRequest) request).getProfileID());
				FileManager.saveProfileToFile(((Profile) response).getBundle());
			}
			else if(taskName.equals(GetNameRequest.class.getSimpleName()))
			{
	
				
			}
			else if(taskName.equals(SetNameRequest.class.getSimpleName()))
			{		
				
			}
			
			// A null response becomes an error carrying a NullPointerException, so the delegate
			// always receives either a response or an exception.
			if(response == null)
			{
				error  = true;
				result.setException(new NullPointerException("Respose is null"));
			}
			else
				result.setResponse(response);
			
		} catch (Exception e) {
			// Any failure in fetching, parsing or saving ends up here and sets the flag that
			// onPostExecute reads.
			error = true;
			result.setException(e);
			e.printStackTrace();
		}
		
		return result;
	}

	
	@Override
	protected void onPostExecute(RequestResult result) {
		logger.showLog("OnPost");
		// error is set on the background thread and read here on the UI thread. AsyncTask makes
		// the values written in doInBackground visible here.
		if(error)
		{
			logger.showLog("err");
			delegate.communicationFinishedWithError(result);
		}
		else
		{
			logger.showLog("nopeeer");
			delegate.communicationFinishedWithResult(result);
		}
		super.onPostExecute(result);
	}

	private static String getData(String url) throws Exception
	{
		Client client;
		// Code that synchronizes on the client manager cannot run between getConnection and
		// setBusy.
		synchronized(MainApplication.getClientManager())
		{
			client = MainApplication.getClientManager().getConnection();
			client.setBusy(true);
		}
		String response;
		try {
			// BasicResponseHandler returns the body as a string and throws for status 300 or
			// above. The finally block clears busy even when it throws.
			response = client.execute(new HttpGet(url), new BasicResponseHandler());
		} finally {
			client.setBusy(false);
		}
		
		return response;
	}
	
}
