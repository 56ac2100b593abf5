/*
 * Shows one Set read-only: its title, its locally stored image and a row for each profile the
 * database links to it. The set comes from the arguments. Tapping a row replaces this fragment
 * with ProfileViewFragment through MainActivity. There is no edit mode or save, and
 * onActivityResult only logs.
 */
package com.galnedex.prinerex.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnedex.prinerex.R;
import com.galnedex.prinerex.activities.MainActivity;
import com.galnedex.prinerex.communication.objects.responses.Profile;
import com.galnedex.prinerex.communication.service.FileManager;
import com.galnedex.prinerex.database.DataBaseHelper;
import com.galnedex.prinerex.models.Set;

import java.util.List;

public class SetViewFragment extends BaseFragment {

	// VIEW
	private TextView title;
	private ImageView img;
	private LinearLayout linkedProfilesList;

	private List<Profile> profiles;


	/**
	 * Keeps the set in the arguments, and getSet reads it back each time it is needed.
	 */
	public static SetViewFragment newInstance(Set set) {
		SetViewFragment frg = new SetViewFragment();
		Bundle b = new Bundle();
		b.putSerializable("bundle_set", set);
		frg.setArguments(b);
		return frg;
	}

	private Set getSet() {
		return (Set) getArguments().getSerializable("bundle_set");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		logger.showLog("OnCreateView");
		View v = inflater.inflate(R.layout.fragment_set_view, null);

		title = (TextView) v.findViewById(R.id.set_view_title);
		img = (ImageView) v.findViewById(R.id.set_view_img);
		linkedProfilesList = (LinearLayout) v.findViewById(R.id.set_view_linked_profiles_list);

		// With no set in the arguments, the title, image and profile list stay as the layout
		// defines them.
		if (getSet() != null) {
			title.setText(getSet().getTitle());
			// Each profile the database links to the set gets one row, in the order the helper
			// returns them.
			profiles = DataBaseHelper.getLinkedProfiles(getSet().getSetId());

			for (Profile profile : profiles) {
				addLinkedProfileToList(profile);
			}

			// A null or empty img leaves the image view as the layout defines it. Any other value
			// is loaded as a local file through FileManager.
			if (getSet().getImg() == null || getSet().getImg().equals("")) {
			} else {
				logger.showLog("set has an image: " + getSet().getImg());
				img.setImageBitmap(FileManager.loadImageFromFile(getSet().getImg()));
			}

		} else {
			logger.showLog("Set is null");
		}
		return v;
	}

	@Override
	public void onResume() {
		logger.showLog("OnResume");
		// Locks the screen to portrait on every resume.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onResume();
	}

	/**
	 * Builds one row for the profile and appends it to linkedProfilesList. The profile is final so
	 * the click listener can use it.
	 */
	private void addLinkedProfileToList(final Profile profile) {
		// Add to list
		View linkedProfileRow = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_linked_profile, null);
		linkedProfileRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ProfileViewFragment profileViewFragment = ProfileViewFragment.newInstance(profile);
				((MainActivity) getActivity()).replaceFragment(profileViewFragment, true);
				
			}
		});
		TextView linkedProfileTitle = (TextView) linkedProfileRow.findViewById(R.id.li_linked_profile_title);
		TextView linkedProfileBundle = (TextView) linkedProfileRow.findViewById(R.id.li_linked_profile_bundle);

		linkedProfileTitle.setText(profile.getName());
		linkedProfileBundle.setText(profile.getBundle());
		linkedProfilesList.addView(linkedProfileRow);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		logger.showLog("OnActivityResult");
	}
}
