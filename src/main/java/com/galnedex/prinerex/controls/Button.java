/*
 * Toggle control that shows a bitmap loaded from the control's "on" or "off" resource hash and
 * flips state on each click. setup builds a centered ImageView. Each click swaps the image and
 * passes the new state and the name given to setType to the registered ButtonStateChanged. A
 * listener must be registered before the first click, because onClick calls it directly.
 */
package com.galnedex.prinerex.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galnedex.prinerex.communication.objects.Control;
import com.galnedex.prinerex.communication.service.FileManager;
import com.galnedex.prinerex.interfaces.ButtonStateChanged;

import java.util.Map;

public class Button extends BaseControl 
{


	private String CONTROLLER_POS_NAME;
	
	/**
	 * Starts false, so setup shows the off image unless a click has already happened.
	 */
	private boolean state = false;
	
	
	public Button(Context context) {
		super(context);
		if(isInEditMode())
		{
			
		}
	}
	
	public Button(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(isInEditMode())
		{
			
		}
	}

	public Button(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if(isInEditMode())
		{
			
		}
	}
	
	private ButtonStateChanged buttonStateChanged;

	public void registerButtonChangeChangedListener(ButtonStateChanged bc)
	{
		buttonStateChanged = bc;
	}
	
	public void setType(String type) 
	{
		CONTROLLER_POS_NAME = type;
	}


	public void setup(Control control)
	{
		Map<String, String> resources = control.getResources();

		final String res_on_hash = resources.get("on");
		final String res_off_hash = resources.get("off");

		logger.showLog("Resource-on hash: "+res_on_hash);
		logger.showLog("Resource-off hash: "+res_off_hash);

		// Both bitmaps are loaded once here and reused by every click.
		final Bitmap b_off = FileManager.loadImageFromFile(res_off_hash);
		final Bitmap b_on = FileManager.loadImageFromFile(res_on_hash);

		final ImageView button = new ImageView(getContext());

		if(state)
			button.setImageBitmap(b_on);
		else
			button.setImageBitmap(b_off);
		
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// When switching off, the listener is called before state changes. When switching
				// on, state is set first, so a listener that reads state sees different values in
				// the two cases.
				if(state) 
				{
					buttonStateChanged.OnButtonChanged(false,CONTROLLER_POS_NAME);
					state = false;
					button.setImageBitmap(b_off);
				}
				else
				{
					state = true;
					buttonStateChanged.OnButtonChanged(true,CONTROLLER_POS_NAME);
					button.setImageBitmap(b_on);
				}
			}
		});

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);

	
		addView(button, lp);
	}

}
