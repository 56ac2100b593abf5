/*
 * Base for the app's fragments. onCreate gives each fragment a logger named after its runtime
 * class and keeps the hosting activity when it is a MainActivity, leaving parentActivity null
 * otherwise.
 */
package com.galnedex.prinerex.fragments;

import android.app.Fragment;
import android.os.Bundle;

import com.galnedex.prinerex.activities.MainActivity;
import com.galnedex.prinerex.utils.SpecLogger;

public class BaseFragment extends Fragment{

	/**
	 * Static, so the one lazily created instance from getInstance is shared across all subclasses.
	 */
	protected static BaseFragment instance = null;
	protected MainActivity parentActivity;
	protected SpecLogger logger;

	public static BaseFragment getInstance(){
		if (instance == null) {
			instance = new BaseFragment();
		}
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger = new SpecLogger(getClass().getSimpleName());
		if (getActivity() instanceof MainActivity) {
			parentActivity = (MainActivity) getActivity();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {		
		super.onResume();
	}
}
