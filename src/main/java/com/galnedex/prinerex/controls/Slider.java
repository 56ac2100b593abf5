/*
 * Control built on a VerticalSeekBar whose background and thumb come from the control's
 * "Background" and "Controller" resource hashes. initalize maps the bar's 0 to 510 range around a
 * center of 255 into a direction and a magnitude. Each change is reported to the
 * AcceleratorChanged listener with the "Acceleration" type and the name given to setType. The
 * thumb is resized only if setViewParams was called before initalize. A listener must be
 * registered before the first progress change.
 */
package com.galnedex.prinerex.controls;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.galnedex.prinerex.communication.objects.Control;
import com.galnedex.prinerex.communication.service.FileManager;
import com.galnedex.prinerex.interfaces.AcceleratorChanged;
import com.galnedex.prinerex.models.ViewCoordinate;
import com.galnedex.prinerex.views.VerticalSeekBar;

import java.util.Map;

public class Slider extends BaseControl 
{
	

	private static String CONTROLLER_TYPE = "Acceleration";
	
	private String CONTROLLER_POS_NAME;
	
	AcceleratorChanged acceleratorChanged;
	
	private ViewCoordinate vc;
	
	public Slider(Context context) {
		super(context);
	}
	
	public Slider(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Slider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void registerAcceleratorChanged(AcceleratorChanged ac)
	{
		acceleratorChanged = ac;
	}
	
	public void setType(String type) 
	{
		CONTROLLER_POS_NAME = type;
	}

	public void initalize(Control control)
	{
		Map<String, String> resources = control.getResources();
		
		String res_controller_hash = resources.get("Controller");
		String res_background_hash = resources.get("Background");
		
		logger.showLog("Resource-controller hash: "+res_controller_hash);
		logger.showLog("Resource-background hash: "+res_background_hash);
		

		background = FileManager.loadImageFromFile(res_background_hash);
		controller = FileManager.loadImageFromFile(res_controller_hash);
		
		Drawable bg = new BitmapDrawable(getResources(), background);
		Drawable co = new BitmapDrawable(getResources(), controller);
		
		VerticalSeekBar sbar = new VerticalSeekBar(getContext());

		sbar.setBackground(bg);
	
		if(vc != null)
		{
			int w;
			// The thumb size is the smaller side of the view, e.g. an 80 by 200 coordinate gives
			// 80.
			if(vc.h > vc.w)
			{
				w = vc.w;
			}
			else
			{
				w = vc.h;
			}
			co = resize(co, w);
		}
		
		sbar.setThumb(co);
		
		// With no progress drawable, only the background image and the thumb are drawn.
		sbar.setProgressDrawable(null);
		// Max 510 with a start of 255 gives 255 steps on each side of the center. The start is set
		// before the listener is attached, so it is not reported.
		sbar.setMax(510);
		sbar.setProgress(255);
		
		int thumbWidth = co.getIntrinsicWidth();
		// Half the thumb's intrinsic width is used as the thumb offset and again as the left and
		// right padding below.
		int ofs = thumbWidth/2;
		sbar.setThumbOffset(ofs);
		
		sbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) 
			{
				int value;
				int direction;
						
				// Example: progress 300 gives direction 1 and value 45, and 200 gives direction 0
				// and value 55. At 255 both are 0, so value alone separates the center from below
				// center.
				if (progress > 255) 
				{
					value = progress - 255;
					direction = 1;

				} 
				else if(progress == 255)
				{
					value = 0;
					direction = 0;
				}
				else
				{	
					value = 255 - progress;
					direction = 0;
				}
				
				acceleratorChanged.OnAcceleratorCahnged(progress, direction, value, CONTROLLER_TYPE,CONTROLLER_POS_NAME);
				
			}
		});
		
		addView(sbar);
		// set the seekar layout param to fill parent
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		// These params are set after addView and replace the defaults, filling the parent in both
		// directions.
		sbar.setLayoutParams(lp);
		// set the padding of seekbar
		sbar.setPadding(ofs,0, ofs, 0);
	}

	public void setViewParams(ViewCoordinate vc) {
		this.vc = vc;
	}
}
