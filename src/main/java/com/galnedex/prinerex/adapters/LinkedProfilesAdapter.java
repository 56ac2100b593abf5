/*
 * Lists Profile items with the name as title and the bundle underneath. A view holder means each
 * row's text views are found once, when the row is inflated, and reused whenever the list recycles
 * that row.
 */
package com.galnedex.prinerex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galnedex.prinerex.R;
import com.galnedex.prinerex.communication.objects.responses.Profile;

import java.util.List;

public class LinkedProfilesAdapter extends ArrayAdapter<Profile> {

    public LinkedProfilesAdapter(Context context, List<Profile> objects) {
        super(context, R.layout.listitem_linked_profile, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_linked_profile, null);
            ViewHolder vh = new ViewHolder(
                    (TextView)convertView.findViewById(R.id.li_linked_profile_title),
                    (TextView)convertView.findViewById(R.id.li_linked_profile_bundle)
            );
            // The holder rides on the row as its tag, so recycled rows skip the findViewById
            // lookups.
            convertView.setTag(vh);
        }

        ViewHolder vh = (ViewHolder)convertView.getTag();
        Profile item = getItem(position);

        // Both fields are set on every call, overwriting whatever a recycled row showed before.
        vh.title.setText(item.getName());
        vh.bundle.setText(item.getBundle());

        return convertView;
    }

    /**
     * Caches the two text views of one linked-profile row.
     */
    private class ViewHolder{
        TextView title, bundle;

        public ViewHolder(TextView title, TextView bundle) {
            this.title = title;
            this.bundle = bundle;
        }
    }
}
