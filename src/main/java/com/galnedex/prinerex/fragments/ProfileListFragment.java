/*
 * Lists the profiles downloaded to the device and hands a tapped profile to a registered
 * ProfileSelectedListener, unless its bundle is among the already-linked bundle names passed in
 * the fragment arguments. onCreateView reads those names and fills the list from FileManager.
 * onItemClick then uses the same list by position, looks up the profile id in DataBaseHelper and
 * calls the listener. A listener must be set through setProfileSelectedListener before a tap for
 * any profile to be selected.
 */
package com.galnedex.prinerex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galnedex.prinerex.R;
import com.galnedex.prinerex.adapters.ProfilesAdapter;
import com.galnedex.prinerex.communication.objects.responses.Profile;
import com.galnedex.prinerex.communication.service.FileManager;
import com.galnedex.prinerex.database.DataBaseHelper;
import com.galnedex.prinerex.interfaces.ProfileSelectedListener;
import com.galnedex.prinerex.utils.SpecLogger;

import java.util.List;

public class ProfileListFragment extends BaseFragment  implements AdapterView.OnItemClickListener {
	private TextView								 	nodata;
	private ListView 									list;
	private static SpecLogger							sLog		= new SpecLogger("SetListFragment");
	private List<Profile> 							 	profiles;
	private ProgressBar 								pb;
	private ProfilesAdapter								adapter;
	private ProfileSelectedListener 						 profileSelectedListener;
	/**
	 * Bundle names from the "linked_profiles_set" argument; null until
	 * getAlreadyLinkedProfileBundleNames runs, and still null if the arguments lack that key.
	 */
	private List<String>								 alreadyLinkedProfileBundleNames;
	
	
	/**
	 * The Bundle should carry a string array list under "linked_profiles_set", which is read later
	 * to stop a profile from being linked twice.
	 */
	public static ProfileListFragment getInstance(Bundle b){
		ProfileListFragment profileListFragment = new ProfileListFragment();
		profileListFragment.setArguments(b);
		return profileListFragment;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment's onCreateOptionsMenu is not called and the profiles menu
		// never appears.
		setHasOptionsMenu(true);
	}
	
	
	/**
	 * Reads the argument only while the cache is null; after that every call returns the cached
	 * list.
	 */
	private List<String> getAlreadyLinkedProfileBundleNames(){
		if( alreadyLinkedProfileBundleNames == null )
			alreadyLinkedProfileBundleNames = getArguments().getStringArrayList("linked_profiles_set");
		
		return alreadyLinkedProfileBundleNames;
		
	}
	
	/**
	 * Reads the field directly, so it relies on getAlreadyLinkedProfileBundleNames having filled
	 * it; onItemClick checks for null before calling it.
	 */
	private boolean alreadyLinked( String bundle ){
		return alreadyLinkedProfileBundleNames.contains( bundle );
	}
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_profiles, null , false );
		
		pb 			= (ProgressBar) v.findViewById(R.id.profile_progressbar);
		nodata 		= (TextView) v.findViewById( R.id.profiles_nodata);
		list 		= (ListView) v.findViewById( R.id.profiles_list );
		
		list.setOnItemClickListener(this);
		
		// Called for its side effect of filling the cached field before any click can arrive.
		getAlreadyLinkedProfileBundleNames();
	
		loadProfiles();
	
		
		return v;
	}
	
	private void loadProfiles(){
		// The same list instance goes to the adapter, so a click position indexes the shown row
		// and this list alike.
		profiles = FileManager.getAllDownLoadedProfiles();
		adapter = new ProfilesAdapter(getActivity(), profiles);
		list.setAdapter(adapter);
	}

	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.profiles_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Favorite and search are consumed here with no further action; any other item goes to the
		// superclass.
		if( item.getItemId() == R.id.action_favorite 
			||
			item.getItemId() == R.id.action_search 
			)
			return true;
		
		return super.onOptionsItemSelected(item);
	}
	
	/**********************************************************************************
	 * 
	 * GETTERS AND SETTERS
	 * 
	 **********************************************************************************/

	public ProfileSelectedListener getProfileSelectedListener() {
		return profileSelectedListener;
	}

	public void setProfileSelectedListener(ProfileSelectedListener profileSelectedListener) {
		this.profileSelectedListener = profileSelectedListener;
	}

	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// When no listener is set or no linked names were given, the same "Already Linked!" toast
		// is shown as for a linked profile.
		if( profileSelectedListener != null
			&& alreadyLinkedProfileBundleNames != null){
			if( ! alreadyLinked( profiles.get(position).getBundle() )){
				// The id is looked up by bundle and stored on the profile before it is passed on,
				// so the listener receives it filled in.
				profiles.get(position).setProfileId(DataBaseHelper.getProfileIdForDownloadedPureProfile(profiles.get(position).getBundle()));
				profileSelectedListener.profileSelected(profiles.get(position));
			} else
				Toast.makeText(getActivity(), "Already Linked!", Toast.LENGTH_SHORT).show();
		}else
			
			Toast.makeText(getActivity(), "Already Linked!", Toast.LENGTH_SHORT).show();
			
		
		
	}

}
