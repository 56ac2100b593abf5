/*
 * AsyncTask base whose no-argument execute uses the shared thread pool from Honeycomb on, so tasks
 * run in parallel, and plain serial execute before that. Each subclass gets a logger named after
 * its class.
 */
package com.galnedex.prinerex.communication.service;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.galnedex.prinerex.utils.SpecLogger;

public abstract class OptimalizedAsyncTask<T,K,L> extends AsyncTask<T, K, L> {
	
	protected SpecLogger logger = new SpecLogger(getClass().getSimpleName());
	
  @SuppressLint("NewApi")
public <Params, Progress, Result> AsyncTask<T, K, L> execute() 
  {
    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? 
          super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null) :
          super.execute(); 
  }
}
