/*
 * Builds a control screen for one Profile and sends the user's input to a linked brick.
 * onCreateView loads the profile's controls from DataBaseHelper, sorts them by z-index and adds a
 * view for each known bundle type, scaling its frame string to pixels with getAndroidFrame and
 * setupLayout. onResume starts the Scheduler, picks the first brick linked to the profile's set
 * and starts BTManager for its address; onPause and onDestroy undo this. Slider, Steering and
 * Button callbacks return through OnAcceleratorCahnged and OnButtonChanged, which map a channel to
 * a port index and send a four-byte command through Port.
 */
package com.galnedex.prinerex.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.galnedex.prinerex.R;
import com.galnedex.prinerex.bluetoothservice.Port;
import com.galnedex.prinerex.bluetoothservice.Scheduler;
import com.galnedex.prinerex.communication.objects.Control;
import com.galnedex.prinerex.communication.objects.responses.Profile;
import com.galnedex.prinerex.controls.Button;
import com.galnedex.prinerex.controls.Image;
import com.galnedex.prinerex.controls.Joystick;
import com.galnedex.prinerex.controls.Slider;
import com.galnedex.prinerex.controls.Steering;
import com.galnedex.prinerex.database.DataBaseHelper;
import com.galnedex.prinerex.enums.Orientation;
import com.galnedex.prinerex.interfaces.AcceleratorChanged;
import com.galnedex.prinerex.interfaces.ButtonStateChanged;
import com.galnedex.prinerex.managers.BTManager;
import com.galnedex.prinerex.managers.GyroManager;
import com.galnedex.prinerex.models.Brick;
import com.galnedex.prinerex.models.ViewCoordinate;
import com.galnedex.prinerex.utils.Environment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProfileViewFragment extends BaseFragment implements AcceleratorChanged,ButtonStateChanged{
	private static final String 			BUNDLE_PROFILE 					= "bundle_profile";
	private static final String  		BUNDLE_BRICK 					= "bundle_brick"; 
	
	private Profile 						profile;
	/**
	 * Target of every command; set by setBrick, then replaced by the first linked brick in
	 * onResume or on Retry.
	 */
	private Brick							brick		;
	private BTManager						mBTManager;
	private GyroManager					gyroSensor;
	/**
	 * Filled on the first getAndroidFrame call and reused for every later control.
	 */
	private Point 							displaySize;
	/**
	 * Set in onCreateView before any frame is converted, because getAndroidFrame picks its axes
	 * and reference size from it.
	 */
	private Orientation					profileOrientation;
	private Scheduler sch;
	/**
	 * Null until onResume; both input callbacks test its size before sending.
	 */
	private List<Brick> bricks;
	
	
	public static ProfileViewFragment newInstance( Profile p ){
		ProfileViewFragment fragment = new ProfileViewFragment();
		Bundle b = new Bundle();
		b.putSerializable(BUNDLE_PROFILE, p);
		fragment.setArguments(b);
		return fragment;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getActionBar().hide();
		
	}
	
	
	public void setBrick(Brick brick) {
		this.brick = brick;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_profileview, null  );
		
		profile = (Profile) getArguments().getSerializable(BUNDLE_PROFILE);
		// Controls are stored apart from the profile and attached here by profile id before any
		// are laid out.
		Control [] allControlsForProfile 		= DataBaseHelper.getAllControlsForProfile( profile.getProfileId() );
		profile.setControls(allControlsForProfile);
		logger.showLog("BRICK "+ brick);
		// le kene orizni az orientaciojat
		if( profile.getOrientation().equals( Orientation.LANDSCAPE.getJsonValue()) ){
			profileOrientation = Orientation.LANDSCAPE;	
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			profileOrientation = Orientation.PORTRAIT;
		}
		logger.showLog("ProfileView Created for profile: "+profile.getBundle());
		RelativeLayout base = (RelativeLayout)  v.findViewById(R.id.fragment_profileview_base);
		logger.showLog("Controls Number of profile: "+profile.getControls().length);
		
		List<Control> orderedControls = new ArrayList<Control>();
		for (Control c : profile.getControls()) {
			// A missing z-index becomes "0" so the comparator's parseInt never sees null.
			if(c.getZindex() == null)
				c.setZindex("0");
			orderedControls.add(c);
		}
		
		Comparator<Control> byZindex = new Comparator<Control>() {

			@Override
			public int compare(Control lhs, Control rhs) {
				// Subtraction sorts ascending; for z-indexes 2 and 0 it returns 2, so the "0"
				// control comes first.
				return Integer.parseInt(lhs.getZindex())-Integer.parseInt(rhs.getZindex());
			}
		};
		
		// Views are added in this order and RelativeLayout draws later children on top, so higher
		// z-index controls end up above lower ones.
		Collections.sort(orderedControls, byZindex);
		logger.showLog("sorted objects");
		for (Control control : orderedControls) {
			logger.showLog("name: "+control.getBundle()+"zindex: "+control.getZindex());
		}
		
		for (Control c : orderedControls) {
			
			logger.showLog("Control: "+ c.getBundle());
			// Bundle names are matched exactly; a control whose bundle matches none of these
			// branches gets no view.
			if( c.getBundle().equals("Slider")  ){
				logger.showLog(  "Slider "+ c.getBundle()+" insert to screen" );
				Slider acc = new Slider( getActivity() );
				acc.registerAcceleratorChanged(this);
				ViewCoordinate vc =  getAndroidFrame( c.getFrame()  );
				acc.setViewParams(vc);
				acc.initalize( c );
				acc.setType(c.getChannels().get("CH"));
				base.addView( acc );
				setupLayout( getAndroidFrame( c.getFrame() ) , acc    );
			}else if(c.getBundle().equals("VerticalAccelerator")){
				logger.showLog( c.getBundle() +" insert to screen" );
				ViewCoordinate vc =  getAndroidFrame( c.getFrame()  );
				Steering s = new Steering( getActivity() );
				s.registerAcceleratorChanged( this );
				s.setViewParams( vc );
				s.initalize(c);
				base.addView(s);
				setupLayout(vc, s);
			//gyro*****************************************************************************************************	
			}else if( c.getBundle().equals("Gyro")){	
				logger.showLog( c.getBundle() +" insert to screen" );
				// Gyro adds no view; it only creates the sensor manager that an OnOffSwitch starts
				// and stops.
				gyroSensor = new GyroManager(getActivity());
			} else if( c.getBundle().equals("OnOffSwitch")){
				logger.showLog( c.getBundle() +" insert to screen" );
				ToggleButton t = new ToggleButton(getActivity());
				base.addView(t);
				setupLayout( getAndroidFrame( c.getFrame() ) , t    );
				String s = (String) c.getProperties().get("managedControls");
				// The log line reads two entries, so a managedControls value with no comma throws
				// ArrayIndexOutOfBoundsException here.
				String [] props = s.split(",");
				logger.showLog( "props: "+ props[0] +",  "+ props[1] );
				t.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// gyroSensor is read when the switch is toggled, so a Gyro control
						// anywhere in the list works; without one, toggling only logs.
						if( gyroSensor == null ){
							
							logger.showLog("Ez ott ki be");
						}else{
							logger.showLog("Ez ott ki be gyro");
							if( isChecked ){
								gyroSensor.start();
							}else{
								gyroSensor.stop();
							}
						}
					}
				});
			} else if( c.getBundle().equals("Image")){
				logger.showLog( c.getBundle() +" insert to screen" );
				Image image = new Image(getActivity());
				image.setImage(c);
				base.addView(image);
				setupLayout(getAndroidFrame(c.getFrame()), image);
			//Joystick*****************************************************************************************	
			} else if( c.getBundle().equals("Joystick")){
				logger.showLog( c.getBundle() +" insert to screen" );
				Joystick js = new Joystick(getActivity());
				js.setup(c);
				base.addView(js);
				setupLayout(getAndroidFrame(c.getFrame()), js);
				//push Button**************************************************************************************
			}else if(c.getBundle().equals("PushButton")){	
				logger.showLog( c.getBundle() +" insert to screen" );
				Button b = new Button(getActivity());
				b.setup(c);
				b.registerButtonChangeChangedListener(this);
				b.setType(c.getChannels().get("CH"));
				logger.showLog("BBBBBBBBBBBBBBB "+c.getChannels().get("CH"));
				base.addView( b );	
				setupLayout(getAndroidFrame(c.getFrame()), b);
				
			}
		}
		
		return v;
	}
	
	
	
	/**
	 * The cast relies on the view already being a child of the RelativeLayout, whose addView gave
	 * it RelativeLayout.LayoutParams, so each call must follow base.addView.
	 */
	private void setupLayout( ViewCoordinate vc  , View view   ){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		lp.width = vc.w;
		lp.height = vc.h;
		lp.leftMargin = vc.x;
		lp.topMargin = vc.y;
		view.setLayoutParams(lp);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		sch = Scheduler.getInstance(getActivity());
		sch.start();
		
		// With no linked brick the alert offers a retry, and brick keeps whatever setBrick gave
		// it.
		bricks = DataBaseHelper.getLinkedBricks(profile.getSetId());
		logger.showLog("Brick size "+bricks.size());
		if(bricks.size() > 0)
			brick = bricks.get(0);
		else{
			showAlert();
		}
		
		// BTManager is configured and started only when a brick is known.
		if( brick != null ) {
			mBTManager = BTManager.getInstance(getActivity());
			mBTManager.setmDeviceAddress( brick.getAddress() );
			
			mBTManager.startService();
			mBTManager.registerContext(getActivity());
		}
		
	}
	

	@Override
	public void onPause() {
		super.onPause();
		if( mBTManager != null ) {
			// Unregistering here pairs with registerContext in onResume; the service keeps running
			// until onDestroy stops it.
			mBTManager.unregisterContext(getActivity());
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if( mBTManager != null ) {
			mBTManager.stopService();
		}
		if( gyroSensor != null ) {
			gyroSensor.stop();
		}
		
		// If the timer still runs after stop, stop is called again on the instance getInstance
		// returns.
		sch.stop();
		if(sch.isTimerRunning()){
			logger.showLog("EZ BUZI MIERT LEPETT IDE");
			Scheduler.getInstance(getActivity()).stop();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		logger.showLog("onConfigChange/Width: "+newConfig.screenWidthDp);
		logger.showLog("onConfigChange/Height: "+newConfig.screenHeightDp);
		
	}
	
	
	
	
	/******************************************************************************************
	 * 
	 * HELPER FUNCTIONS
	 * 
	 ******************************************************************************************/

	
	private ViewCoordinate getAndroidFrame( String iosFrame   ){
		// Converts a comma-separated x,y,w,h frame from a 320x568 reference space, or 568x320 in
		// landscape, into pixel position and size.
		ViewCoordinate vc 			= new ViewCoordinate();
		String [] coordinates 	= iosFrame.split(",");
		
		int cx;
		int cy;
		
		int iosX;
		int iosY;
		if( displaySize == null )
		displaySize = Environment.getDisplaySize();
		logger.showLog("Display.x: "+displaySize.x+ ", Display.y: "+displaySize.y );
		// In landscape the display's x and y are swapped into width and height, matching the
		// swapped reference size.
		if( profileOrientation == Orientation.LANDSCAPE ){
			cx 				= displaySize.y;
			cy 				= displaySize.x;
			iosX			= 568;
			iosY			= 320;
		}else{
			cx 				= displaySize.x;
			cy 				= displaySize.y;
			iosX			= 320;
			iosY			= 568;
		}
		
		// A frame with fewer than four values throws here, and a non-numeric value throws
		// NumberFormatException.
		float frameX 	= Float.parseFloat( coordinates[0] );
		float frameY 	= Float.parseFloat( coordinates[1] );
		float frameW 	= Float.parseFloat( coordinates[2] );
		float frameH 	= Float.parseFloat( coordinates[3] );
		
		//nem szabad elrontani a teljes kepernyot default
		if( 		profileOrientation == Orientation.PORTRAIT 
				&& 
				iosFrame.equals(   "0,0,320,568"  ) 
				){
			// An exact full-screen frame string takes the display size as is, not through float
			// scaling and truncation.
			logger.showLog( "getAndroidFrame: FullScreen Frame, Portrait" );
			vc.x = 0;
			vc.y = 0;
			vc.w = cx;
			vc.h = cy;
		}
		else if(  profileOrientation == Orientation.LANDSCAPE
				 &&
				   iosFrame.equals( "0,0,568,320" )   ){
			logger.showLog( "getAndroidFrame: FullScreen Frame, Landscape" );
			vc.x = 0;
			vc.y = 0;
			vc.w = cx;
			vc.h = cy;
		}else{
			
			// X values scale by display width over reference width, Y values by height; in
			// portrait on 1080x1920, frame 10,20,100,50 gives factors 3.375 and about 3.380, so
			// x=33, y=67, w=337, h=169 after truncation.
			float xorX = (float) cx/iosX;
			float xorY = (float) cy/iosY;
			vc.x = (int) ( frameX * xorX  );
			vc.y = (int) ( frameY * xorY  );
			vc.w = (int) ( frameW * xorX  );
			vc.h = (int) ( frameH * xorY  );
			logger.showLog( "input: "+ iosFrame +" cx: "+ cx +" cy: "+ cy + " dispX: "+ displaySize.x +" dispY: "+ displaySize.y );
			logger.showLog( vc.x +" | "+ vc.y + " | " + vc.w +" | "+ vc.h );
		}
		return vc;
	}
	

	@Override
	public void OnAcceleratorCahnged(int progress, int irany, int intensity,String controlType,String channel) {
		// Nothing is sent until onResume has found at least one linked brick.
		if(bricks.size() > 0){
			logger.showLog(channel);
			Port p = Port.getInstance(getActivity());
			p.initWithChannel(getActivity(), brick);
			// The command is 1, the port index from getPort, then irany and intensity, each cut to
			// its low byte.
			byte []  bytes = {1, (byte) (getPort(channel) & 0xFF),  (byte)(irany & 0xFF), (byte)(intensity & 0xFF) };
			p.sendCommand(bytes);
		}
		
	}
	
	/**
	 * Checks the channel against the brick's four port names in A to D order and returns 0 to 3
	 * for the first match, or 5 when none matches.
	 */
	private int getPort(String channel){
		
		if(brick.getPortA().equals(channel))
			return 0;
		if(brick.getPortB().equals(channel))
			return 1;
		if(brick.getPortC().equals(channel))
			return 2;
		if(brick.getPortD().equals(channel))
			return 3;
		
		return 5;
	}
	
	private void showAlert(){
		 // Not cancelable, so the user must pick a button; Retry re-queries the linked bricks and
		 // shows the alert again while none exist.
		 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
 
			// set title
			alertDialogBuilder.setTitle("Alert!");
	 
			// set dialog message
			alertDialogBuilder
				.setMessage("Couldn't discover all bricks!")
				.setCancelable(false)
				.setPositiveButton("Retry",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
						bricks = DataBaseHelper.getLinkedBricks(profile.getSetId());
						logger.showLog("Brick size "+bricks.size());
						if(bricks.size() > 0)
							brick = bricks.get(0);
						else
							showAlert();
					}
				  })
				.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					// Cancel only closes the dialog and leaves brick as it was.
					public void onClick(DialogInterface dialog,int id) {
						
					}
				});
	 
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
	 
				// show it
				alertDialog.show();
	}


	@Override
	public void OnButtonChanged(boolean state,String channel ) {
		if(bricks.size() > 0){
			Port p = Port.getInstance(getActivity());
			p.initWithChannel(getActivity(), brick);
			// Pressed sends 1, port, 1, 250; released sends 0, port, 0, 0.
			if(state){
				byte []  bytes = {1, (byte) (getPort(channel) & 0xFF),  (byte)(1 & 0xFF), (byte)(250 & 0xFF) };
				p.sendCommand(bytes);
			} else {
				byte []  bytes = {0, (byte) (getPort(channel) & 0xFF),  (byte)(0 & 0xFF), (byte)(0 & 0xFF) };
				p.sendCommand(bytes);
			}
		}
		
	}

	
	

}
