/*
 * Joystick control that puts a knob image over a background image. The two come from the control's
 * "Controller" and "Background" resource hashes and are both centered in this layout. Touching the
 * knob starts an Android drag that carries the knob view as local state, and the knob is hidden
 * while the shadow follows the finger. This class registers no drag listener itself.
 */
package com.galnedex.prinerex.controls;

import android.content.ClipData;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galnedex.prinerex.communication.objects.Control;
import com.galnedex.prinerex.communication.service.FileManager;

import java.util.Map;

public class Joystick extends BaseControl {

	
	public Joystick(Context context) {
		super(context);
		if(isInEditMode())
		{
			
		}
	}
	
	public Joystick(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(isInEditMode())
		{
			
		}
	}

	public Joystick(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if(isInEditMode())
		{
			
		}
	}
	
	public void setup(Control control)
	{
		Map<String, String> resources = control.getResources();
		
		String res_controller_hash = resources.get("Controller");
		String res_background_hash = resources.get("Background");
		
		logger.showLog("Resource-controller hash: "+res_controller_hash);
		logger.showLog("Resource-background hash: "+res_background_hash);
		

		background = FileManager.loadImageFromFile(res_background_hash);
		controller = FileManager.loadImageFromFile(res_controller_hash);
		
		ImageView controllerBG = new ImageView(getContext());
		controllerBG.setImageBitmap(background);
		
		ImageView controllerImage = new ImageView(getContext());
		controllerImage.setImageBitmap(controller);
		
		// start dragging the controller image on touch down
		controllerImage.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				
				boolean isOnTouch = false;
				
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
				{
					// The clip data is empty because the knob view is passed as the drag's local
					// state instead.
					ClipData data = ClipData.newPlainText("", "");
					View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);   
					view.startDrag(data, shadowBuilder, view, 0);
					// Hiding the knob leaves only the drag shadow visible, so the knob appears to
					// move with the finger.
					view.setVisibility(View.INVISIBLE);
					isOnTouch = true;
				}
				
				// Returns true only for ACTION_DOWN, which consumes the gesture start. All other
				// actions return false.
				return isOnTouch;
			}
		});
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		
	
		// The background is added first, so the knob added next is drawn above it.
		addView(controllerBG, lp);
		addView(controllerImage);
		

		// The knob was added without params. Its default params are copied into RelativeLayout
		// params so that CENTER_IN_PARENT can be added, which puts the knob on the same center as
		// the background.
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(controllerImage.getLayoutParams());
		lp2.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		
		controllerImage.setLayoutParams(lp2);
		
		
	}

}
