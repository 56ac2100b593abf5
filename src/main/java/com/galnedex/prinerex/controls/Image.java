/*
 * Control that uses the bitmap under the control's "Image" resource hash as its own background.
 */
package com.galnedex.prinerex.controls;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.galnedex.prinerex.communication.objects.Control;
import com.galnedex.prinerex.communication.service.FileManager;

import java.util.Map;

public class Image extends BaseControl 
{
	

	public Image(Context context) {
		super(context);
		if(isInEditMode())
		{
			
		}
	}
	
	public Image(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(isInEditMode())
		{
			
		}
	}

	public Image(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if(isInEditMode())
		{
			
		}
	}
	
	public void setImage(Control control)
	{
		Map<String, String> resources = control.getResources();

		String res_background_hash = resources.get("Image");


		logger.showLog("Resource-background hash: "+res_background_hash);

	
		// The bitmap is kept in the inherited background field. It is then wrapped in a
		// BitmapDrawable built with this view's resources, so it is scaled for the screen density.
		background = FileManager.loadImageFromFile(res_background_hash);
	
		Drawable bg = new BitmapDrawable(getResources(), background);
		
		setBackground(bg);
	}

}
