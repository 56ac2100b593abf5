/*
 * Control that keeps its context and a view coordinate given through setViewParams. Its initalize
 * method accepts a Control but does no work.
 */
package com.galnedex.prinerex.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.galnedex.prinerex.communication.objects.Control;
import com.galnedex.prinerex.models.ViewCoordinate;

public class BackgroundChanger extends BaseControl {

	private ViewCoordinate vc;

	private Context mContext;
	
	public BackgroundChanger(Context context) {
		super(context);
		// Only this constructor stores the context. The XML constructors leave mContext null.
		mContext = context;
	}
	
	public BackgroundChanger(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BackgroundChanger(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initalize(Control ctr) 
	{
		
	}

	
	public void setViewParams(ViewCoordinate vc) {
		this.vc = vc;
	}


}
