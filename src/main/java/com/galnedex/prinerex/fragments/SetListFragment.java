/*
 * Loads the sets for one year and shows them in a list. The year is taken from the arguments. An
 * AsyncTask fills items through JsonParser off the main thread, and the adapter is built when it
 * finishes. A tap passes the chosen Set to the subscribed OnSetChoosenListener.
 */
package com.galnedex.prinerex.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnedex.prinerex.R;
import com.galnedex.prinerex.adapters.SetsAdapter;
import com.galnedex.prinerex.communication.service.JsonParser;
import com.galnedex.prinerex.interfaces.OnSetChoosenListener;
import com.galnedex.prinerex.interfaces.ProgressListener;
import com.galnedex.prinerex.models.Set;
import com.galnedex.prinerex.utils.SpecLogger;

import java.util.ArrayList;
import java.util.List;

public class SetListFragment extends BaseFragment implements OnItemClickListener {

	private static SpecLogger sLog = new SpecLogger(SetListFragment.class.getSimpleName());

	private ProgressBar pb;
	private ListView list;
	private TextView nodata;
	private SetsAdapter adapter;

	private List<Set> items;

	private OnSetChoosenListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The year is kept in the arguments and read back by getYear each time the view is created.
	 */
	public static SetListFragment getInstance(int year) {
		SetListFragment setListFragment = new SetListFragment();
		Bundle b = new Bundle();
		b.putInt("year", year);
		setListFragment.setArguments(b);
		return setListFragment;
	}

	private int getYear() {
		// Returns 0 when no year was stored.
		return getArguments().getInt("year");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_add_new_set_list, null, false);

		pb = (ProgressBar) v.findViewById(R.id.add_new_set_progressbar);
		list = (ListView) v.findViewById(R.id.add_new_set_list);
		list.setOnItemClickListener(this);
		// A new load starts on every onCreateView, and each one replaces items.
		new LoadItems(getYear()).execute();

		return v;
	}

	public void subscribeOnSetChoosenListener(OnSetChoosenListener listener) {
		this.listener = listener;
	}

	/**
	 * Until the load finishes, items is null. A tap then only logs, as it also does with no
	 * listener or a null item at that position.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		boolean oke = true;
		if (listener == null) {
			logger.showLog("Listener null");
			oke = false;
		}
		if (items == null) {
			logger.showLog("Items null");
			oke = false;
		}
		// The null check on items comes first, so get(position) runs only on a loaded list.
		if (items != null && items.get(position) == null) {
			logger.showLog("Selected Item is null");
			oke = false;
		}
		if (oke) {
			listener.onSetChoosen(items.get(position));
		}
	}

	/**
	 * onPreExecute shows the progress bar, doInBackground fills items, and onPostExecute hides the
	 * bar and sets a new adapter.
	 */
	private class LoadItems extends AsyncTask<Void, Integer, Void> {
		int year;

		public LoadItems(int year) {
			this.year = year;
		}

		@Override
		protected void onPreExecute() {
			pb.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The empty list made here is replaced at once by the parser's result.
			if (items == null) {
				items = new ArrayList<Set>();
			}
			// JsonParser gets the activity and year. Its result replaces items, and the log below
			// records whether that result is null.
			items = new JsonParser().jsonToSets(getActivity(), year, new ProgressListener() {
				@Override
				public void progressDone() {
					logger.showLog("Done");
				}

				@Override
				public void onProgressChanged(int i) {

				}
			});

			logger.showLog(items == null ? "items null" : "Items not null");
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			pb.setVisibility(View.GONE);

			// A new adapter is built on the items that doInBackground left. It runs on the main
			// thread, so the list can be changed safely here.
			adapter = new SetsAdapter(getActivity(), items);
			list.setAdapter(adapter);
		}
	}
}
