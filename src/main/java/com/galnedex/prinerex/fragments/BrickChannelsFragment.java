/*
 * Lets the user assign a set's channel names to ports A to D of one brick and test each port.
 * newInstance stores the Brick in the arguments, and onCreateView reads it back, starts the
 * Bluetooth service for the brick's address and fills four spinners from
 * DataBaseHelper.getAllChannelsForSet, preselecting each port's stored channel. The spinner
 * listeners record choices in selectedA to selectedD, and the save button writes them onto the
 * brick row from the database before going back. Touching the brick image sends a port test
 * through Port.
 */
package com.galnedex.prinerex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnedex.prinerex.R;
import com.galnedex.prinerex.bluetoothservice.Port;
import com.galnedex.prinerex.communication.objects.responses.Profile;
import com.galnedex.prinerex.database.DataBaseHelper;
import com.galnedex.prinerex.enums.PortChannel;
import com.galnedex.prinerex.managers.BTManager;
import com.galnedex.prinerex.models.Brick;
import com.galnedex.prinerex.utils.ToastUtils;

import java.util.List;

public class BrickChannelsFragment extends BaseFragment{

	private static final String BUNDLE_BRICK = "bundle_brick";
	private BTManager btManager;
	/**
	 * Static, so it is shared by every instance of this fragment and is replaced each time a view
	 * is created.
	 */
	private static Brick brick;
	private String setId;
	private ArrayAdapter<String> adapter ;
	private String selectedA;
	private String selectedB;
	private String selectedC;
	private String selectedD;
	private List<Profile> profils;
	private List<String> channelsForSet;

	public static BrickChannelsFragment newInstance(Brick brick) {
		BrickChannelsFragment frg = new BrickChannelsFragment();
		Bundle b = new Bundle();
		b.putSerializable(BUNDLE_BRICK, brick);
		frg.setArguments(b);
		return frg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.fragment_brickview, null);
		// Must be set here, before setupSpinner and the save and touch handlers read it.
		brick = (Brick) getArguments().getSerializable(BUNDLE_BRICK);
		setId = brick.getSetId();
		btManager = BTManager.getInstance(getActivity());
		btManager.setmDeviceAddress(brick.getAddress());
		btManager.startService();

		logger.showLog("loading available channels for SetId: "+setId);
		channelsForSet = DataBaseHelper.getAllChannelsForSet(setId);
		// A single adapter over the same list serves all four spinners, so a spinner position maps
		// straight to a channel name in the listener.
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, channelsForSet);

		setupSpinner((Spinner) v.findViewById(R.id.prinerex_channel_A_value),PortChannel.PortChannelA.getType());
		setupSpinner((Spinner) v.findViewById(R.id.prinerex_channel_B_value),PortChannel.PortChannelB.getType());
		setupSpinner((Spinner) v.findViewById(R.id.prinerex_channel_C_value),PortChannel.PortChannelC.getType());
		setupSpinner((Spinner) v.findViewById(R.id.prinerex_channel_D_value),PortChannel.PortChannelD.getType());
		
		TextView saveChanles = (TextView) v.findViewById(R.id.set_editor_save);
		saveChanles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				// The row is looked up again by setId and address rather than saving the
				// deserialized argument, so the update goes to the stored brick. If no row is
				// found a toast is shown, and in both cases the fragment leaves through
				// onBackPressed.
				Brick b = DataBaseHelper.getSelectedBrick(setId, brick.getAddress());
				if (b!=null) {
					b.setPortA(selectedA);
					b.setPortB(selectedB);
					b.setPortC(selectedC);
					b.setPortD(selectedD);
					b.save();
					logger.showLog("dbbrick address "+b.getAddress());
				}else{
					ToastUtils.showLongToastMessage(getActivity(), "Save error.Please restart the application and try again!");
				}
				getActivity().onBackPressed(); 
			}
		});
		
		ImageView iw = (ImageView) v.findViewById(R.id.imageView1);

		// Raw screen coordinates are mapped to the port regions of the brick image
		iw.setOnTouchListener(new View.OnTouchListener() {
		     @Override
		     public boolean onTouch(View v, MotionEvent event) {
			Port p = Port.getInstance(getActivity());
			int x = (int)event. getRawX();
			int y = (int)event. getRawY();

			// A touch at raw x 500, y 200 falls in the A region and sends test 0, while x 650, y
			// 500 sends test 3 for D. Touches exactly on x 420, 590 or 700, or on y 431, match no
			// region.
			if (x>420 && x < 590 && y < 431) {
				logger.showLog("A");
				p.initWithChannel(getActivity(), brick);
				p.sendPortTest(0);
				ToastUtils.showShortToastMessage(getActivity(), "Pressed port A");
			} else if (x > 590 && x < 700 && y < 431) {
				logger.showLog("B");
				p.initWithChannel(getActivity(), brick);
				p.sendPortTest(1);
				ToastUtils.showShortToastMessage(getActivity(), "Pressed port B");

			} else if (x > 420 && x <590 && y > 431){
				logger.showLog("c");
				p.initWithChannel(getActivity(), brick);
				p.sendPortTest(2);
				ToastUtils.showShortToastMessage(getActivity(), "Pressed port C");
			} else if (x > 590 && x <700 && y > 431){
				logger.showLog("d");
				p.initWithChannel(getActivity(), brick);
				p.sendPortTest(3);
				ToastUtils.showShortToastMessage(getActivity(), "Pressed port D");
			}else {
				logger.showLog("something else");
			}
		                 // Returning false leaves the event unconsumed.
		                 return false;
		     }
		});	
		return v;
	}

	/**
	 * channel_code must be one of A to D. The loop for that code selects the position whose name
	 * equals the brick's stored port value, or the last such position if the name appears more
	 * than once. The stored port value must not be null, since equals is called on it.
	 */
	private void setupSpinner(final Spinner spinner,final String channel_code) {
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new ChannelSelectedListener(channel_code));

		if (channel_code.equals("A")) {

			int szam = 0;
			for (String chName : channelsForSet) {
				if (brick.getPortA().equals(chName)) {
					spinner.setSelection(szam);
				}
				szam++;
			}
		}

		if (channel_code.equals("B")) {
			int szam = 0;
			for (String chName : channelsForSet) {
				if (brick.getPortB().equals(chName)) {
					spinner.setSelection(szam);
				}
				szam++;
			}
		}

		if (channel_code.equals("C")) {
			int szam = 0;
			for (String chName : channelsForSet) {
				if (brick.getPortC().equals(chName)) {
					spinner.setSelection(szam);
				}
				szam++;
			}
		}

		if (channel_code.equals("D")) {
			int szam = 0;
			for (String chName : channelsForSet) {
				if (brick.getPortD().equals(chName)) {
					spinner.setSelection(szam);
				}
				szam++;
			}
		}
	}

	private final class ChannelSelectedListener implements AdapterView.OnItemSelectedListener {

		private String channel_code;
		public ChannelSelectedListener(String channel_code) {
			this.channel_code = channel_code;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
			logger.showLog("Selected Channel for port "+channel_code+" is "+channelsForSet.get(position));

			// Dispatches on the code PortChannel gives for the letter; codes other than 0 to 3
			// fall through and change no field.
			switch (PortChannel.getPortType(channel_code)) {
			case 0:
				logger.showLog("PTYPE A");
				selectedA = channelsForSet.get(position);		
				break;

			case 1:
				logger.showLog("PTYPE B");
				selectedB = channelsForSet.get(position);
				break;

			case 2:
				logger.showLog("PTYPE C");
				selectedC = channelsForSet.get(position);
				break;

			case 3:
				logger.showLog("PTYPE D");
				selectedD = channelsForSet.get(position);		
				break;	
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
