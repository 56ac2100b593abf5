/*
 * Scans for Bluetooth Low Energy devices and lists the ones whose name is prinerex, brick or
 * smartbrick, so the user can pick one to link to a set. onCreateView reads the set id and looks
 * up the list, Handler and Bluetooth adapter, and these must exist before onResume. onResume binds
 * mBricks to a new adapter and starts a scan that stops after SCAN_PERIOD. onPause stops the scan
 * early. Scan results arrive through mLeScanCallback, are moved to the UI thread and appended to
 * mBricks. A tap checks the database for this address and set before handing the Brick to the
 * subscribed listener.
 */
package com.galnedex.prinerex.fragments;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galnedex.prinerex.R;
import com.galnedex.prinerex.adapters.BrickListAdapter;
import com.galnedex.prinerex.database.DataBaseHelper;
import com.galnedex.prinerex.interfaces.OnBrickChoosen;
import com.galnedex.prinerex.models.Brick;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists nearby BLE devices named prinerex, brick or smartbrick, and hands the tapped one to the
 * OnBrickChoosen listener unless it is already linked to this set.
 */
public class BrickListFragment extends BaseFragment implements OnItemClickListener{

	private List<String> items;
	private BrickListAdapter adapter;
	private TextView nodata;
	private ListView list;
	private ProgressBar pb;
	private BluetoothAdapter mBluetoothAdapter;
	private Handler mHandler;

	
	private boolean mScanning;
	private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Timed stop delay in milliseconds: 1000000 ms is 1000 s, so a scan left running stops itself
	 * after about 16.7 minutes.
	 */
	private static final long SCAN_PERIOD = 1000000;

	private OnBrickChoosen listener;
	/**
	 * Backing list for the adapter built in onResume; rows change only through additions here
	 * followed by notifyDataSetChanged, and row positions index this list in onItemClick.
	 */
	private List<Brick> mBricks = new ArrayList<Brick>();
	/**
	 * Compared with BluetoothDevice.equals, which matches on hardware address, so a device seen
	 * again in the same scan is not re-added.
	 */
	private List<BluetoothDevice> listedDevices = new ArrayList<BluetoothDevice>();

	/**
	 * Read from the "set_id" argument in onCreateView and paired with a device address in the
	 * database check on tap.
	 */
	private String setId;

	private LeScanCallback mLeScanCallback = new LeScanCallback() {
		
	

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,byte[] scanRecord) {
			// onLeScan is called off the main thread, and mBricks and the adapter are also read by
			// the ListView on the main thread, so all changes are posted there.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
				try{
					if(device !=null ){
						
						logger.showLog("DEVICES "+device);
						// The Brick is built for every callback and kept only if the name filter
						// below accepts it.
						Brick brick = new Brick();
						brick.setAddress(device.getAddress());
						brick.setBondState(device.getBondState());
						brick.setName(device.getName());

						// listedDevices holds the devices already listed, so repeated
						// advertisements from one device add only one row.
						if(!listedDevices.contains(device)){
							// Names are compared case-insensitively, so "PrineRex" matches; a device
							// with a null name throws here and is skipped by the catch below.
							if(device.getName().toLowerCase(Locale.getDefault()).equals("prinerex") ||
									device.getName().toLowerCase(Locale.getDefault()).equals("brick") ||
									device.getName().toLowerCase(Locale.getDefault()).equals("smartbrick") ){
							mBricks.add(brick);
							listedDevices.add(device);
							adapter.notifyDataSetChanged();

							}
							
						}
						
					}
					logger.showLog("DEVICE "+device.getName());
				}catch(NullPointerException e){
					
				}
				}
			});
		
		}
	};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
public void onPause(){
	super.onPause();
	
	
	
	
	// Stops the scan while the fragment is not visible; listedDevices is emptied when the next
	// scan starts.
	scanLeDevice(false);
	mBricks.clear();
}
	
	
	/**
	 * With true, clears both lists so a new scan starts empty, schedules the timed stop and starts
	 * scanning; with false, cancels the pending stop and stops scanning at once.
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			mBricks.clear();
			listedDevices.clear();
			// Stops scanning after a pre-defined scan period.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
				}
			}, SCAN_PERIOD);

			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			// Drops the pending timed stop so it cannot fire during a later scan and cut that scan
			// short.
			mHandler.removeCallbacksAndMessages(null);
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	
	
	
	
	
	
	/**
	 * Asks the system to turn Bluetooth on if it is off, then rebuilds the adapter over mBricks
	 * and starts a fresh scan on every resume.
	 */
	public void onResume(){
		
		super.onResume();
		
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
		
		adapter = new BrickListAdapter(getActivity(),mBricks);
		list.setAdapter(adapter);
		mBricks.clear();
		scanLeDevice(true);
	}
	
	/**
	 * Stores the set id in the arguments Bundle, which onCreateView reads back; getArguments is
	 * null for an instance made any other way.
	 */
	public static BrickListFragment newInstance(String setId) {
		BrickListFragment frg = new BrickListFragment();
		Bundle b = new Bundle();
		b.putString("set_id", setId);
		frg.setArguments(b);
		return frg;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		setId = getArguments().getString("set_id");
		logger.showLog("SETID "+setId);
		View v = inflater.inflate(R.layout.fragment_brick_list, null,false);
		pb = (ProgressBar) v.findViewById(R.id.bricks_progressbar);
		
		
		list = (ListView) v.findViewById(R.id.bricks_list);
		list.setOnItemClickListener(this);
		// Created on the main thread, so the timed stop runnable posted to it also runs there.
		mHandler = new Handler();
		// Initializes Bluetooth adapter.
		final BluetoothManager bluetoothManager = (BluetoothManager) getActivity()
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		return v;
	}

	
	/**
	 * Must be called before the user taps a row; with no listener a tap is only logged.
	 */
	public void subscribeOnBrickChoosenListener(OnBrickChoosen listener) {
		this.listener = listener;
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if(listener == null){
			logger.showLog("Listener null");
		}
		else{

			Brick brick = mBricks.get(position);
		// Looks up whether this address is already stored for this set; only a device not yet
		// linked reaches the listener, otherwise a toast is shown.
		if(!DataBaseHelper.checkBrickIndatabase(brick.getAddress(),setId)){
			listener.onBrickChoosen(mBricks.get(position));
		
			}

			else{
				Toast.makeText(getActivity(), "Prinerex already Linked!",Toast.LENGTH_SHORT).show();
			}
		}

	}

	
	static class ViewHolder {
		TextView deviceName;
	}
}
