/*
 * Shows the profile catalog from the server and manages local copies of the profiles. loadProfiles
 * records which profiles are already on the phone, then sends a catalog request with this fragment
 * as the Delegate. The results come back to communicationFinishedWithResult, which handles either
 * a whole catalog or a single downloaded profile. For a catalog, each row's status is derived from
 * the downloaded names and versions. For a profile, it is saved to the database, its row is marked
 * downloaded and it is passed to the listener. items, adapter and alreadyDownloadedProfiles are
 * shared by the click, response and error paths. Errors reset the statuses and offer a retry.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.galnedex.prinerex.R;
import com.galnedex.prinerex.adapters.MarketAdapter;
import com.galnedex.prinerex.communication.interfaces.Delegate;
import com.galnedex.prinerex.communication.objects.LightProfile;
import com.galnedex.prinerex.communication.objects.LightProfile.Status;
import com.galnedex.prinerex.communication.objects.RequestResult;
import com.galnedex.prinerex.communication.objects.requests.GetProfileRequest;
import com.galnedex.prinerex.communication.objects.requests.GetProfilesRequest;
import com.galnedex.prinerex.communication.objects.responses.Profile;
import com.galnedex.prinerex.communication.objects.responses.ProfilesResponse;
import com.galnedex.prinerex.communication.service.FileManager;
import com.galnedex.prinerex.communication.service.RequestHandler;
import com.galnedex.prinerex.interfaces.DialogCallbackForSure;
import com.galnedex.prinerex.interfaces.DialogCallbackWithTwoFunction;
import com.galnedex.prinerex.interfaces.ProfileSelectedListener;
import com.galnedex.prinerex.managers.ControlFusionManager;
import com.galnedex.prinerex.managers.DialogManager;
import com.galnedex.prinerex.utils.SpecLogger;

import java.util.List;
import java.util.Map;

public class MarketFragment extends BaseFragment implements OnItemClickListener, Delegate
{
	/**
	 * Null until the first catalog response arrives; the list has no rows before that, so
	 * onItemClick cannot run with it unset.
	 */
	private List<LightProfile> items;
	private MarketAdapter adapter;
	private TextView nodata;
	private ListView list;
	private ProgressBar pb;
	private GetProfilesRequest  getProfilesRequest;
	private ProfileSelectedListener profileSelectedListener;
	private GetProfileRequest getProfileRequest;

	/**
	 * Fixed ids, reused for every catalog and every single-profile request.
	 */
	private String getProfilesRequestId = "getProfilesRequest_1";
	private String getProfileRequestId = "getProfileRequest_1";
	private static SpecLogger sLog = new SpecLogger("SetListFragment");
	/**
	 * Bundle name mapped to a version string that refreshProfilesStatus parses with Float.valueOf,
	 * so each value must be a valid float.
	 */
	Map<String,String> alreadyDownloadedProfiles;
	
	/**
	 * Returns a new fragment on every call.
	 */
	public static BaseFragment getInstance() {
	
		return getInstance_2();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	}
	public static MarketFragment getInstance_2()
	{
	    return new MarketFragment();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_profiles, null, false);
		
		pb = (ProgressBar) v.findViewById(R.id.profile_progressbar);
		nodata = (TextView) v.findViewById(R.id.profiles_nodata);
		list = (ListView) v.findViewById(R.id.profiles_list);
		list.setOnItemClickListener(this);
		// The catalog is requested again each time the view is created.
		loadProfiles();
		return v;
	}
	
	private void loadProfiles() {
		// Snapshot taken before the request so that the statuses computed on the response reflect
		// the files present now.
		alreadyDownloadedProfiles = FileManager.getAllDownLoadedProfileNames();
		getProfilesRequest = new GetProfilesRequest(getProfilesRequestId);
		RequestHandler.execute(getProfilesRequest, getActivity(), this);
    }
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.profiles_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Favorite and search are consumed here and trigger no action.
		if (item.getItemId() == R.id.action_favorite ||  item.getItemId() == R.id.action_search )
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public ProfileSelectedListener getProfileSelectedListener()
	{
		return profileSelectedListener;
	}

	public void setProfileSelectedListener(ProfileSelectedListener profileSelectedListener)
	{
		this.profileSelectedListener = profileSelectedListener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		final LightProfile lightProfile = items.get(position);
		if(lightProfile.getStatus() == Status.DOWNLOADING){
			return;
		}
		boolean downloading = false;
		boolean updateNeeded = false;
		// A row still DOWNLOADING is ignored above. Any other status than DOWNLOADED, including
		// UPDATE_NEEDED, starts a download and skips the dialog below.
		if(lightProfile.getStatus() != Status.DOWNLOADED || lightProfile.getStatus() == Status.UPDATE_NEEDED){
			downloading = downloadProfile(lightProfile);
		} else {
			if(lightProfile.getStatus() == Status.UPDATE_NEEDED){
				updateNeeded = true;
			}
  	     }
		
		// downloadProfile always returns true, so the choice dialog appears only for a row that
		// was already DOWNLOADED.
		if(!downloading){
	    
	// Option 1 downloads the profile again and option 2 deletes its local file; on success the row
	// returns to NONE.
	DialogManager.showChoiceDialog(getActivity(), getString(R.string.dialog_choice_update), 
    		updateNeeded,
    		getString(R.string.dialog_choice_delete),
    		true,
    		new DialogCallbackWithTwoFunction() {

				@Override
				public void onOptionSet2() {
					boolean delete = 	FileManager.deleteProfileFromPhone(lightProfile.getBundle());
					if(delete){
						logger.showLog("File deleted");
						Toast.makeText(getActivity(), "Profile has been deleted from local storage.", Toast.LENGTH_LONG).show();
						// NONE makes the next tap start a download.
						lightProfile.setStatus(Status.NONE);
						adapter.notifyDataSetChanged();
					}
				
					
				}
				
				@Override
				public void onOptionSet1() {
					     downloadProfile(lightProfile);
				}
			});
		}
	   
	}
	  
	
	
	/**
	 * Marks the row DOWNLOADING before sending the request, so taps on it are ignored until a
	 * response or an error resets its status.
	 */
	private  boolean downloadProfile(LightProfile lightProfile
			) {
		lightProfile.setStatus(Status.DOWNLOADING);
		adapter.notifyDataSetChanged();
		getProfileRequest = new GetProfileRequest(lightProfile.getBundle(), getProfileRequestId);
		RequestHandler.execute(getProfileRequest, getActivity(), this);
		return true;
	}
	
	/**
	 * Dispatches on the response type: a ProfilesResponse is the catalog, and a Profile is one
	 * downloaded profile.
	 */
	public void communicationFinishedWithResult(RequestResult result)
	{
	    //Profiles success handling
	    if(result.getResponse() instanceof ProfilesResponse){
    		ProfilesResponse response = (ProfilesResponse) result.getResponse();
    		items = response.getProfiles();
    		refreshProfilesStatus();
    		// A new adapter is built for each catalog, so onItemClick positions always index the
    		// current items.
    		adapter = new MarketAdapter(getActivity(), items);
    		list.setAdapter(adapter);
    		pb.setVisibility(View.GONE);
	    } else if(result.getResponse() instanceof Profile){ //A single profile has been downloaded
	    	
	    	Profile profile = (Profile) result.getResponse();
	    	// The id is the stored row count plus one, counted before this profile is saved: with
	    	// 3 rows in the table the new profile gets id 4.
	    	int profileCount = new Select().from(Profile.class).count();
	    	logger.showLog("Current number of profiles saved into db: "+profileCount);
	    	profile.setProfileId(profileCount+1);
	    	ControlFusionManager.getInstance().mergeControls(getActivity(),profile);
	    	profile.reInitalizeConnectionsAndSaveToDB();
	    	alreadyDownloadedProfiles = FileManager.getAllDownLoadedProfileNames();
	    	// Every catalog row with the same bundle as the downloaded profile is marked
	    	// DOWNLOADED.
	    	for(LightProfile p:items){
	    	
	    	if(profile.getBundle().equals( p.getBundle())  ){
	    		logger.showLog("Profile Found..");
	    		p.setStatus(Status.DOWNLOADED);
	    		
	    		alreadyDownloadedProfiles.remove(p.getBundle());
	    	}
	    		
	    	}
	    	adapter.notifyDataSetChanged();
	    	//handling listener
	    	if(profileSelectedListener != null){
	    		profileSelectedListener.profileSelected(profile);
	    	} else {
	    		logger.showLog("Profile Select Listener is null..");
	    		// Without a listener, the profile is read back from its file by bundle and
	    		// version, and only logged.
	    		Profile profileFromFile = FileManager.getProfileFromFile(profile.getBundle(), profile.getVersion());
	    		logger.showLog("ProfileFromFile: "+profileFromFile.getBundle());
	    	}
	    	
	    	
	    }
	    
	    
	}


	/**
	 * Example: with the map holding "a" to "1.0", a catalog row "a" at version 1.5 becomes
	 * UPDATE_NEEDED, at 1.0 it becomes DOWNLOADED, and a bundle missing from the map becomes NONE.
	 */
	private void refreshProfilesStatus() {
		
		for(LightProfile profile:items){
	    	if(alreadyDownloadedProfiles.containsKey(profile.getBundle())){
	    		if(profile.getVersion() > Float.valueOf(alreadyDownloadedProfiles.get(profile.getBundle()))){
	    			profile.setStatus(Status.UPDATE_NEEDED);
	    		}else {
	    			profile.setStatus(Status.DOWNLOADED);
	    		}
	    		
	    	} else{
	    	profile.setStatus(Status.NONE);
	    	}
	    }
		
	}
	
	public void communicationFinishedWithError(RequestResult result)
	{
	    logger.showLog("Error @ Market.");
	    pb.setVisibility(View.GONE);
	    // Statuses are recomputed, so a row whose download failed can be tapped again.
	    if(items != null){
	    	refreshProfilesStatus();
	    	adapter.notifyDataSetChanged();
	    }
	    // Expects the result to carry an exception for the message; Retry runs loadProfiles, which
	    // takes a new snapshot and requests the catalog again.
	    DialogManager.showAlertDialog(getActivity(), "Communication Error", 
	    		result.getException().getLocalizedMessage(), "Retry", "Dismiss", new DialogCallbackForSure()
	    {
			@Override
			public void onClickedOkay()
			{
			    loadProfiles();
			}
			@Override
			public void onClickedCancel(){ }
	    });
	}
}
