/*
 * Shows one Set from the fragment arguments and lets the user edit its title, image, linked
 * profiles and linked bricks. onCreateView builds the screen: for a saved set it reads the links
 * from DataBaseHelper, and for a new set it downloads the image named by img, then clears the
 * is_new_set flag. Edit mode is toggled by the action_edit menu item and ended by save. It shows
 * or hides the add buttons, profile delete icons, brick list and save button. The add buttons and
 * the image start activities for a result, and onActivityResult saves the returned profile or
 * brick under the set's id and adds a row for it.
 */
package com.galnedex.prinerex.fragments;

import static android.app.Activity.RESULT_OK;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnedex.prinerex.R;
import com.galnedex.prinerex.activities.FragmentContainerActivity;
import com.galnedex.prinerex.activities.MainActivity;
import com.galnedex.prinerex.communication.interfaces.ImageDownloadListener;
import com.galnedex.prinerex.communication.objects.Control;
import com.galnedex.prinerex.communication.objects.ImageResult;
import com.galnedex.prinerex.communication.objects.responses.Profile;
import com.galnedex.prinerex.communication.service.FileManager;
import com.galnedex.prinerex.database.DataBaseHelper;
import com.galnedex.prinerex.interfaces.DialogCallbackForSure;
import com.galnedex.prinerex.interfaces.OnSetEditingDoneListener;
import com.galnedex.prinerex.managers.DialogManager;
import com.galnedex.prinerex.models.Brick;
import com.galnedex.prinerex.models.Set;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SetEditorFragment extends BaseFragment implements OnClickListener {

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int REQUEST_CODE_ADD_PROFILE = 12;
	public static final int REQUEST_CODE_ADD_PRINEREX = 13;

	private static final int REQUEST_CODE_BRICK_CHANNEL_SET = 15;
	private static final int REQUEST_CODE_SELECT_PHOTO = 14;

	// VIEW
	private TextView title;
	private ImageView addProfileButton;
	private ImageView addPrinerexButton;
	private ImageView setImage;
	private LinearLayout linkedProfilesList;
	private LinearLayout linkedBrickList;

	/**
	 * Profiles linked to the set. The list is filled in onCreateView and grows in
	 * onActivityResult.
	 */
	private List<Profile> profiles;
	/**
	 * Bundle strings of the linked profiles, sent to the profile picker as "linked_profiles_set".
	 * A delete removes one matching entry.
	 */
	private ArrayList<String> profileNames;
	private List<Brick> bricks = new ArrayList<Brick>();
	private String brickName;

	private TextView saveButton;

	private TextView prinerexListTitle;

	private OnSetEditingDoneListener listener;
	/**
	 * Raised as linked rows are added and lowered when a row is deleted.
	 */
	int linkedProfileCounter = 0;
	int linkedBrickCounter = 0;

	/**
	 * Starts false. setEditMode before the view exists chooses the mode that onCreateView applies.
	 */
	private boolean inEditMode = false;

	/**
	 * The newSet flag picks the onCreateView branch: true downloads the set's image, false loads
	 * its links from the database.
	 */
	public static SetEditorFragment newInstance(Set set, boolean newSet) {
		SetEditorFragment frg = new SetEditorFragment();
		Bundle b = new Bundle();
		b.putSerializable("bundle_set", set);
		b.putBoolean("is_new_set", newSet);
		frg.setArguments(b);
		return frg;
	}

	private Set getSet() {
		// Returns null when the arguments hold no set. onCreateView then leaves the fields empty.
		return (Set) getArguments().getSerializable("bundle_set");
	}

	private boolean isNewSet() {
		// A missing flag reads as false, so the set is treated as already saved.
		return getArguments().getBoolean("is_new_set");
	}

	public boolean isInEditMode() {
		return inEditMode;
	}

	/**
	 * Only stores the flag. The views follow it at the next onCreateView or enableEdit call.
	 */
	public void setEditMode(boolean inEditMode) {
		this.inEditMode = inEditMode;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the edit toggle has no menu item.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_set_editor, null);

		title = (TextView) v.findViewById(R.id.set_editor_title);
		addProfileButton = (ImageView) v.findViewById(R.id.set_editor_add_new_linked_profile);
		addPrinerexButton = (ImageView) v.findViewById(R.id.set_editor_add_new_linked_prinerex);
		setImage = (ImageView) v.findViewById(R.id.set_editor_img);
		linkedProfilesList = (LinearLayout) v.findViewById(R.id.set_editor_linked_profiles_list);
		linkedBrickList = (LinearLayout) v.findViewById(R.id.set_editor_linked_bricks_list);
		saveButton = (TextView) v.findViewById(R.id.set_editor_save);

		prinerexListTitle = (TextView) v.findViewById(R.id.set_editor_linked_bricks_label);

		setImage.setOnClickListener(this);
		addProfileButton.setOnClickListener(this);
		addPrinerexButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		
		// Applied before any rows exist. Profile rows added later read inEditMode themselves when
		// they are built.
		enableEdit(inEditMode);

		if (getSet() != null) {
			title.setText(getSet().getTitle());

			// A saved set: its profiles and bricks come from the database, keyed by getSetId.
			if (!isNewSet()) {
				logger.showLog("Editing set, it is not new.");
				// SET already in DB
				profiles = DataBaseHelper.getLinkedProfiles(getSet().getSetId());
				profileNames = new ArrayList<String>();
				// Linked Brickek listazasa
				bricks = DataBaseHelper.getLinkedBricks(getSet().getSetId());
				logger.showLog("BRICKS !" + bricks);
				// Show linked bricks
				for (Brick brick : bricks) {
					addLinkedBrick(brick);
					linkedBrickCounter++;
				}
				// Linked Profiles list
				for (Profile profile : profiles) {
					addLinkedProfileToList(profile);
					// Each linked profile adds its bundle here too, so the picker receives all of
					// them.
					profileNames.add(profile.getBundle());
					linkedProfileCounter++;
				}

				// SET image
				if (getSet().getImg() == null || getSet().getImg().equals("")) {
					setImage.setImageResource(R.drawable.placeholder_legos_wide);
				} else {
					logger.showLog("set has an image: " + getSet().getImg());
					setImage.setImageBitmap(FileManager.loadImageFromFile(getSet().getImg()));
				}
			} else {
				// A new set has no links yet, so both lists start empty and later additions can
				// append to them.
				profiles = new ArrayList<Profile>();
				profileNames = new ArrayList<String>();
				logger.showLog("new set! --> saving img : " + getSet().getImg());

				// On success the URL in img is replaced by the saved file's hash and the set is
				// saved, so from then on img names a local file. On failure img is cleared and
				// nothing is saved.
				FileManager.saveImageFileFromUrl(getSet().getImg(), new ImageDownloadListener() {

					@Override
					public void imageDownloaded(ImageResult result) {
						logger.showLog("Image Downloaded and saved into file");
						setImage.setImageBitmap(FileManager.loadImageFromFile(result.imageHash));
						getSet().setImg(result.imageHash);
						getSet().save();
					}

					@Override
					public void errorDuringFileDownload(String url, Exception e) {
						logger.showLog("Error doring image download");
						getSet().setImg(null);
					}
				});
				// A rebuilt view loads the set's links from the DB instead of downloading again.
				getArguments().putBoolean("is_new_set", false);
			}
		} else {
			logger.showLog("Set is null");
		}
		return v;
	}

	@Override
	public void onResume() {
		// Runs on every resume, so the action bar is shown and the screen locked to portrait even
		// after another screen changed them.
		getActivity().getActionBar().show();
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onResume();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Uses the activity's inflater, not the one passed in, to add the set_menu items.
		getActivity().getMenuInflater().inflate(R.menu.set_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each press flips the mode: false goes to true, true goes to false. The super result is
		// still returned.
		if(item.getItemId() == R.id.action_edit)
			enableEdit(!inEditMode);
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Also updates inEditMode, so the menu toggle and later rows see the new state.
	 */
	private void enableEdit(boolean enabled){
		this.inEditMode = enabled;
		title.setEnabled(enabled);
		this.enableProfileDeletion(enabled);
		// Removes the image listener set in onCreateView when not editing, so the photo picker
		// opens only in edit mode.
		setImage.setOnClickListener(enabled ? this : null);
		addProfileButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
		addPrinerexButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
		prinerexListTitle.setVisibility(enabled ? View.VISIBLE : View.GONE);
		saveButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
		// Brick rows always show their delete icon, so hiding the whole brick list is what stops
		// brick deletion outside edit mode.
		linkedBrickList.setVisibility(enabled ? View.VISIBLE : View.GONE);
	
	}
	
	private void enableProfileDeletion(boolean enabled){
		// Every child must be a listitem_linked_profile row that contains
		// li_linked_profile_delete, because the result of findViewById is used with no check.
		for(int i=0;i<this.linkedProfilesList.getChildCount();i++)
			this.linkedProfilesList.getChildAt(i).findViewById(R.id.li_linked_profile_delete).setVisibility(enabled ? View.VISIBLE:View.GONE);
	}

	/**
	 * Builds one profile row and appends it at the end of linkedProfilesList. The caller updates
	 * profiles, profileNames and the counter.
	 */
	private void addLinkedProfileToList(Profile profile) {
		// Add to list
		View linkedProfileRow = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_linked_profile, null);
		TextView linkedProfileTitle = (TextView) linkedProfileRow.findViewById(R.id.li_linked_profile_title);
		TextView linkedProfileBundle = (TextView) linkedProfileRow.findViewById(R.id.li_linked_profile_bundle);
		ImageView delete = (ImageView) linkedProfileRow.findViewById(R.id.li_linked_profile_delete);
		// The row itself is captured, so it is removed wherever it stands in the list.
		delete.setOnClickListener(new OnLinkedProfileDeleteClickListener(linkedProfileRow, profile));
		linkedProfileRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ProfileViewFragment profileViewFragment = ProfileViewFragment.newInstance(profile);

				// The profile view opens only when the host is MainActivity. Any other host, such
				// as FragmentContainerActivity, shows a toast instead.
				if (getActivity() instanceof MainActivity) {
					((MainActivity) getActivity()).replaceFragment(profileViewFragment, true);
				} else
					Toast.makeText(
							getActivity(),
							"Please save your set, go back to MySets, and choose this profile again. \nFor now. Later We'll be fixed. ",
							Toast.LENGTH_LONG).show();

			}
		});
		// Matches the current mode, so a row added while editing can be deleted at once.
		delete.setVisibility(inEditMode ? View.VISIBLE : View.GONE);

		linkedProfileTitle.setText(profile.getName());
		linkedProfileBundle.setText(profile.getBundle());
		linkedProfilesList.addView(linkedProfileRow);
	}

	/**
	 * The caller adds the brick to bricks. The row's visibility depends only on linkedBrickList,
	 * which enableEdit shows or hides.
	 */
	private void addLinkedBrick(Brick brick) {
		View linkedBrickRow = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_brick, null);
		TextView linkedBrickTitle = (TextView) linkedBrickRow.findViewById(R.id.li_brick_title);
		TextView linkedBrickInfo = (TextView) linkedBrickRow.findViewById(R.id.li_brick_info);
		ImageView delete = (ImageView) linkedBrickRow.findViewById(R.id.li_linked_brick_delete);
		delete.setVisibility(View.VISIBLE);
		delete.setOnClickListener(new OnLinkedBrickDeleteClickListener(linkedBrickRow, brick));

		linkedBrickTitle.setText(brick.getName());
		linkedBrickInfo.setText(brick.getAddress());
		linkedBrickRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BrickChannelsFragment brickChannelsFragment = BrickChannelsFragment.newInstance(brick);
				((MainActivity) getActivity()).replaceFragment(brickChannelsFragment, true);
			}
		});
		linkedBrickList.addView(linkedBrickRow);
	}

	/**
	 * Keeps one listener. A later call replaces the earlier one.
	 */
	public void subscribeOnSetEditorDone(OnSetEditingDoneListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_editor_save:
			// Save modifications to DB
			if (this.getSet() != null) {
				getSet().setTitle(this.title.getText().toString());
				getSet().save();
				// exit edit mode
				this.enableEdit(false);
				logger.showLog("ONSaved: " + title.getText().toString());
				logger.showLog("OnSaved: " + getSet().getImg());
			}

			break;

		case R.id.set_editor_img:
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType("image/*");
			startActivityForResult(photoPickerIntent, REQUEST_CODE_SELECT_PHOTO);

			break;
		case R.id.set_editor_add_new_linked_profile:
			Intent data = new Intent(getActivity(), FragmentContainerActivity.class);
			// content_id 2 asks FragmentContainerActivity for the profile screen and passes the
			// bundles of the profiles already linked.
			data.putExtra("content_id", 2);
			data.putStringArrayListExtra("linked_profiles_set", profileNames);
			startActivityForResult(data, REQUEST_CODE_ADD_PROFILE);
			break;
		case R.id.set_editor_add_new_linked_prinerex:
			Intent prinerexIntent = new Intent(getActivity(), FragmentContainerActivity.class);
			// content_id 3 with set_id asks the container for the brick screen of this set.
			prinerexIntent.putExtra("content_id", 3);
			prinerexIntent.putExtra("set_id", getSet().getSetId());
			startActivityForResult(prinerexIntent, REQUEST_CODE_ADD_PRINEREX);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		logger.showLog("OnActivityResult");
		switch (requestCode) {
		case REQUEST_CODE_ADD_PROFILE: {
			// Get Profile from Fragment
			if (resultCode == RESULT_OK) {
				Profile profile = (Profile) data.getSerializableExtra("bundle_profile");
				logger.showLog("Returned profile id: " + profile.getProfileId());
				// The profile's controls are loaded from the database and given the set id before
				// reInitalizeConnectionsAndSaveToDB stores it.
				Control[] allControlsForProfile = DataBaseHelper.getAllControlsForProfile(profile.getProfileId());
				profile.setControls(allControlsForProfile);
				profile.setSetId(this.getSet().getSetId());
				// save profile modifications
				profile.reInitalizeConnectionsAndSaveToDB();
				logger.showLog("PPPP: " + profile.getBundle());
				// Add profile to list
				this.profiles.add(profile);
				this.profileNames.add(profile.getBundle());
				logger.showLog("Profile (" + profile.getBundle() + ") Linked to set: " + getSet().getTitle()
						+ ", ID: " + getSet().getId());
				// Logs what the database now links to the set, right after the profile was saved.
				testProfile();
				logger.showLog("Linked Profile added");
				// Add to list
				addLinkedProfileToList(profile);
				linkedProfileCounter++;
			}

			break;
		}
		case REQUEST_CODE_ADD_PRINEREX: {
			// Get Brick from Fragment
			if (resultCode == RESULT_OK) {
				// Save Brick info
				Brick brick = (Brick) data.getSerializableExtra("bundle_brick");
				// A null brick adds no row and saves nothing.
				if (brick != null) {
					brickName = brick.getName();
					this.bricks.add(brick);
					// The set id is assigned before save, so the stored brick belongs to this set.
					brick.setSetId(getSet().getSetId());
					brick.save();
					// Add to List
					addLinkedBrick(brick);
				}
				linkedBrickCounter++;
				logger.showLog("Linked Prinerex added");
			}
			break;
		}
		case REQUEST_CODE_SELECT_PHOTO:
			if (resultCode == RESULT_OK) {
				try {
					final Uri selectedImage = data.getData();
					// Opens the picked content Uri and stores the image through FileManager. Only
					// its hash goes into img, and the set is written on the next save.
					InputStream imageStream = getActivity().getContentResolver().openInputStream(selectedImage);

					ImageResult ir = FileManager.saveImageToFile(imageStream);
					getSet().setImg(ir.imageHash);
					logger.showLog("image returned, set img: " + getSet().getImg());
					setImage.setImageBitmap(ir.bmp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	/**
	 * Logs the bundle of each profile the database links to the set. It changes nothing.
	 */
	private void testProfile() {
		logger.showLog("Test Set Linked Profiles.");
		List<Profile> linkedProfiles = DataBaseHelper.getLinkedProfiles(getSet().getSetId());
		for (Profile profile : linkedProfiles) {
			logger.showLog("Linked Profile: " + profile.getBundle());
		}
	}

	/**
	 * row is the list row captured when it was built. The row is removed from linkedBrickList
	 * by itself, not by an index.
	 */
	private final class OnLinkedBrickDeleteClickListener implements OnClickListener {
		/**
		 * Held so onClickedOkay removes exactly this row and deletes exactly this brick.
		 */
		View row;
		Brick brick;

		public OnLinkedBrickDeleteClickListener(View row, Brick brick) {
			this.row = row;
			this.brick = brick;
		}

		@Override
		public void onClick(View v) {

			// Nothing is removed until the user confirms in the dialog. Cancel leaves the row and
			// the brick as they were.
			DialogManager.showAlertDialog(getActivity(), "Warning.", "Are you sure about deleting?", "", "",
					new DialogCallbackForSure() {

						@Override
						public void onClickedOkay() {
							logger.showLog("childNumber " + linkedBrickList.indexOfChild(row));
							linkedBrickList.removeView(row);
							linkedBrickCounter--;
							// The row is removed from the view first, then the brick is deleted
							// through deleteBrick.
							brick.deleteBrick();
							Toast.makeText(getActivity(), "Delete was successful.", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onClickedCancel() {

						}
					});
		}
	}

	/**
	 * Holds the row and profile captured when the row was built, and deletes both after the user
	 * confirms.
	 */
	private final class OnLinkedProfileDeleteClickListener implements OnClickListener {
		View row;
		Profile profile;

		public OnLinkedProfileDeleteClickListener(View row, Profile profile) {
			this.row = row;
			this.profile = profile;
		}

		@Override
		public void onClick(View v) {

			DialogManager.showAlertDialog(getActivity(), "Warning.", "Are you sure about deleting?", "", "",
					new DialogCallbackForSure() {

						@Override
						public void onClickedOkay() {
							linkedProfilesList.removeView(row);
							linkedProfileCounter--;
							// Deletes the profile and its controls. The profile stays in the
							// profiles list.
							profile.deleteProfileAndItsControls();
							// List.remove drops only the first equal bundle. If two linked
							// profiles share "A", one "A" remains in profileNames.
							boolean remove = profileNames.remove(profile.getBundle());
							logger.showLog("remove is ok? " + (remove ? "yepp" : "no"));
							Toast.makeText(getActivity(), "Delete was successful.", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onClickedCancel() {
						}
					});
		}
	}

}
