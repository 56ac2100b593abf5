/*
 * Lists Profile items with the name as title and the bundle as subtitle. The row's views are
 * cached in a holder attached as the view tag when a row is first inflated.
 */
package com.galnedex.prinerex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnedex.prinerex.R;
import com.galnedex.prinerex.communication.objects.responses.Profile;

import java.util.List;

public class ProfilesAdapter extends ArrayAdapter<Profile> {

    public ProfilesAdapter(Context context, List<Profile> objects) {
        super(context, R.layout.listitem_profile, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means the list has no row to recycle, so a new one is inflated from
        // the same layout passed to the superclass.
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_profile, null);
            ViewHolder vh = new ViewHolder(
                    (TextView)convertView.findViewById(R.id.li_profile_title),
                    (TextView)convertView.findViewById(R.id.li_profile_bundle),
                    (ImageView) convertView.findViewById(R.id.li_profile_favicon)
            );
            convertView.setTag(vh);
        }

        // Recycled rows already carry their holder, so binding here only overwrites the title and
        // bundle text.
        ViewHolder vh = (ViewHolder)convertView.getTag();
        Profile item = getItem(position);

        vh.title.setText(item.getName());
        vh.bundle.setText(item.getBundle());

        return convertView;
    }

    /**
     * Holds one row's title, bundle and favicon views, looked up once per inflated row.
     */
    private class ViewHolder{
        TextView title, bundle;
        ImageView img;

        public ViewHolder(TextView title, TextView bundle, ImageView img) {
            this.title = title;
            this.bundle = bundle;
            this.img = img;
        }
    }
}
