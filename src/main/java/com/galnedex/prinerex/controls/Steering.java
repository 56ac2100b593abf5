/*
 * Turns a control description into a horizontal steering slider. initalize loads the control's
 * "Controller" and "Background" images by their resource hashes and uses them as the thumb and
 * background of a SeekBar added to this view. Every slider movement is reported to the registered
 * AcceleratorChanged callback. setViewParams must be called before initalize for the thumb to be
 * resized, and registerAcceleratorChanged before the slider moves, because the change listener
 * calls the callback without a null check.
 */
package com.galnedex.prinerex.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.galnedex.prinerex.communication.objects.Control;
import com.galnedex.prinerex.communication.service.FileManager;
import com.galnedex.prinerex.interfaces.AcceleratorChanged;
import com.galnedex.prinerex.models.ViewCoordinate;

import java.util.Map;

public class Steering extends BaseControl{

	/**
	 * Sent as the controller type with every change report; setType supplies the position name
	 * that is sent beside it.
	 */
	private static String CONTROLLER_TYPE = "Steering";
	private String CONTROLLER_POS_NAME;

	AcceleratorChanged acceleratorChanged;
	ViewCoordinate vc;

	public Steering(Context context) {
		super(context);
	}

	public Steering(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Steering(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setViewParams(ViewCoordinate vc){
		this.vc = vc;
	}

	public void registerAcceleratorChanged(AcceleratorChanged acceleratorChanged){
		this.acceleratorChanged = acceleratorChanged;
	}

	public void setType(String type){
		CONTROLLER_POS_NAME = type;
	}

	@SuppressLint("NewApi")
	public void initalize(Control control){
		Map<String, String> resources = control.getResources();
		String res_controller_hash = resources.get("Controller");
		String res_background_hash = resources.get("Background");
		
		logger.showLog("Resource-controller hash: "+res_controller_hash);
		logger.showLog("Resource-background hash: "+res_background_hash);
			
		background = FileManager.loadImageFromFile(res_background_hash);
		controller = FileManager.loadImageFromFile(res_controller_hash);

		Drawable bg = new BitmapDrawable(this.getResources(), background);
		Drawable co = new BitmapDrawable(this.getResources(), controller);

		SeekBar sbar = new SeekBar(getContext());

		// Levels above JELLY_BEAN_MR1 use setBackground, and older levels fall back to
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
			sbar.setBackground(bg);	
		} else {
			sbar.setBackgroundDrawable(bg);		
		}

		int w;
		// The thumb is scaled to the smaller side of the view, so for w 400 and h 120 resize gets
		// 120. Without view params the thumb keeps its loaded size.
		if (vc!=null) {
			if (vc.h > vc.w) {
				w = vc.w;
			}else{
				w = vc.h;
			}	
			co = resize(co,w);	
		}

		// Read after resizing, so the padding set at the end matches the thumb actually used.
		int intrinsicWidth = co.getIntrinsicWidth();
		
		sbar.setThumb(co);
		sbar.setProgressDrawable(null);

		// The range is 0 to 510 with 255 as the neutral centre. The progress is set before the
		// listener is attached, so it produces no report.
		sbar.setMax(2 * 255);
		sbar.setProgress(255);
		sbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {	
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Snapping back to the centre fires onProgressChanged with 255 whenever the value
				// had moved, so each release is followed by a zero-intensity report.
				seekBar.setProgress(255);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				logger.showLog("progress changed: "+progress);
				int direction = 0;
				int intensity = 0;
				// Example: 300 gives direction 1 and intensity 45, 100 gives direction 0 and
				// intensity 155, 255 gives 0 and 0.
				if (progress > 255) {
					direction = 1;
					intensity = progress - 255;
				}else{
					// Exactly 255 is the centre and reports zero intensity; values below it keep
					// direction 0.
					if (progress != 255) {
						intensity = 255 - progress;		
					}else{
						intensity = 0;
					}
				}
				acceleratorChanged.OnAcceleratorCahnged(progress, direction, intensity, CONTROLLER_TYPE,CONTROLLER_POS_NAME);
			}
		});

		this.addView(sbar);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		sbar.setLayoutParams(lp);
		// Half the thumb width on each side lets the thumb centre reach both ends of the bar.
		sbar.setPadding(intrinsicWidth/2, 0, intrinsicWidth/2, 0);
	}	
}
