/*
 * Shows the user's saved sets from the database and keeps the list, the database and the
 * empty-list text in step as sets are added, edited or deleted. The options menu either opens
 * AddNewSetActivity for a result or saves a placeholder set at once. A long press opens a
 * contextual action bar that edits the set through FragmentContainerActivity or deletes it.
 * onActivityResult saves the returned set and adds it, or replaces it at its old position. A tap
 * opens SetEditorFragment for the set. One static instance is reused until it is destroyed.
 */
package com.galnedex.prinerex.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.galnedex.prinerex.R;
import com.galnedex.prinerex.activities.AddNewSetActivity;
import com.galnedex.prinerex.activities.FragmentContainerActivity;
import com.galnedex.prinerex.activities.MainActivity;
import com.galnedex.prinerex.adapters.MySetsAdapter;
import com.galnedex.prinerex.database.DataBaseHelper;
import com.galnedex.prinerex.interfaces.DialogCallbackWithTwoFunction;
import com.galnedex.prinerex.managers.DialogManager;
import com.galnedex.prinerex.models.Set;

import java.util.Calendar;
import java.util.List;

public class MySetsFragment extends BaseFragment implements OnItemClickListener
{
	/**
	 * The request codes tell onActivityResult whether the result came from adding a set or from
	 * editing one.
	 */
	public static final int REQESTCODE_ADDNEWSET = 123;
	public static final int REQESTCODE_EDITSET = 124;
	
	/**
	 * Shared by every getInstance call, so the same fragment is reused across navigation until
	 * it is destroyed.
	 */
	private static MySetsFragment instance = null;
	private MySetsAdapter adapter;
	private TextView noSetsInList;
	/**
	 * Non-null while the contextual bar is open; it blocks a second long press, and
	 * onDestroyActionMode sets it back to null.
	 */
	private ActionMode actionMode;
	private List<Set> mySets;

	public static BaseFragment getInstance() {
		return getInstance_2();
	}
	
	public static MySetsFragment getInstance_2()
	{
		if(instance == null)
		{
			instance = new MySetsFragment();
		}
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
		// Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
		// called.
		setHasOptionsMenu(true);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// A destroyed fragment keeps the old activity's views and adapter, so it is not reused.
		if(instance == this) instance = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_mysets, null);
		ListView list = (ListView) v.findViewById(R.id.mysets_list);
		noSetsInList = (TextView) v.findViewById(R.id.mysets_nodata);

		// Reloaded from the database each time the view is created; this list backs the adapter,
		// and every add and delete below updates both.
		mySets = DataBaseHelper.getMySets();
		if (!mySets.isEmpty()) noSetsInList.setVisibility(View.GONE);
		adapter = new MySetsAdapter(getActivity(), mySets);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				logger.showLog("OnLongClick");
				// Start the CAB using the ActionMode.Callback defined below
			      if (actionMode != null) {
			          return false;
			      }
			      // The set and its position are captured at long-press time; the position is
			      // later used to put the edited set back in the same row.
			      actionMode = getActivity().startActionMode(new ContextualActionCallback(mySets.get(position), position));
			      view.setSelected(true);
			     return true;
			}
		});
		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.mysets, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.action_addnew) {
			// Option 1 opens AddNewSetActivity for a result; option 2 creates and saves a
			// placeholder set titled MyNewMoc for the current year.
			DialogManager.showChoiceDialog(getActivity(),
					getActivity().getString(R.string.dialog_choice_add_new_set), 
					true, 
					getActivity().getString(R.string.dialog_choice_add_new_moc),
					true,
					new DialogCallbackWithTwoFunction() {
						
						@Override
						public void onOptionSet2() {
							Set moc = new Set();
			                // The new id is the current time in milliseconds as a string, so it never
			                // repeats an existing set's id; an empty list gives "0".
			                if(mySets.isEmpty()){
								moc.setSetId("0");
							}
							
							else moc.setSetId(""+Calendar.getInstance().getTimeInMillis());
							moc.setTitle("MyNewMoc");
							moc.setYear( Calendar.getInstance().get(Calendar.YEAR));
		                    // Saved to the database before it is shown, so the row survives a
		                    // reload from getMySets.
		                    moc.save();
							mySets.add(moc);
							adapter.notifyDataSetChanged();
							if(noSetsInList.getVisibility() == View.VISIBLE) noSetsInList.setVisibility(View.GONE);
						}
						
						@Override
						public void onOptionSet1() {
							startActivityForResult(new Intent(getActivity(), AddNewSetActivity.class), REQESTCODE_ADDNEWSET);
						}
					});
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		
		if(requestCode == REQESTCODE_ADDNEWSET){
			if(resultCode == Activity.RESULT_OK){
				// On RESULT_OK the returned intent must carry the new set as a Serializable under
				// "x_set".
				Set set = (Set) data.getSerializableExtra("x_set");
				set.save();
				mySets.add(set);
				adapter.notifyDataSetChanged();
				if(noSetsInList.getVisibility() == View.VISIBLE) noSetsInList.setVisibility(View.GONE);
			}
		}
		else if(requestCode == REQESTCODE_EDITSET){
			if(resultCode == Activity.RESULT_OK){
				Set set = (Set) data.getSerializableExtra("bundle_set");
				set.save();
				// Falls back to 0 when the extra is missing, so the first row would be replaced.
				int positionInList = data.getIntExtra("selected_set_position", 0);
				// Removing and reinserting at the same index keeps the edited set in its original
				// row.
				mySets.remove(positionInList);
				mySets.add(positionInList, set);
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((MainActivity) getActivity()).replaceFragment(SetEditorFragment.newInstance(mySets.get(position),false), true);
	}
	
	/**
	 * Holds the long-pressed set and its list position for the actions chosen while the bar is
	 * open.
	 */
	private class ContextualActionCallback implements ActionMode.Callback
	{
		Set selectedSet;
		int positionInList;
		public ContextualActionCallback(Set selectedSet,int positionInlist)
		{
			this.selectedSet = selectedSet;
			this.positionInList = positionInlist;
		}
		// Called when the action mode is created; startActionMode() was called
	    @Override
	    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
	    	logger.showLog("on create actionvie wut");
	        // Inflate a menu resource providing context menu items
	        MenuInflater inflater = mode.getMenuInflater();
	        inflater.inflate(R.menu.mysets_contextual, menu);
	        return true;
	    }

	    // Called each time the action mode is shown. Always called after onCreateActionMode, but
	    // may be called multiple times if the mode is invalidated.
	    @Override
	    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
	        return false; // Return false if nothing is done
	    }

	    // Called when the user selects a contextual menu item
	    @Override
	    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
	        switch (item.getItemId()) {
	            case R.id.action_edit:
	            	Intent data = new Intent(getActivity(),FragmentContainerActivity.class);
	            	// onActivityResult later reads the set under "bundle_set" and the position
	            	// under "selected_set_position" from the returned intent.
	            	data.putExtra("bundle_set", selectedSet);
	            	data.putExtra("content_id", 1);
	            	data.putExtra("selected_set_position", positionInList);
	            	startActivityForResult(data, REQESTCODE_EDITSET);
	                mode.finish(); // Action picked, so close the CAB
	                return true;
	            case R.id.action_delete:
	            	// Removed from the list by object and deleted from the database; the
	            	// empty-list text is shown again when the last set goes.
	            	mySets.remove(selectedSet);
	            	selectedSet.delete();
	            	adapter.notifyDataSetChanged();
	            	if(mySets.isEmpty()) noSetsInList.setVisibility(View.VISIBLE);
	            	mode.finish(); // Action picked, so close the CAB
	            	 return true;
	            default:
	                return false;
	        }
	    }

	    // Called when the user exits the action mode
	    @Override
	    public void onDestroyActionMode(ActionMode mode) {
	        actionMode = null;
	    }
	}
}
