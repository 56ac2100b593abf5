/*
 * Lists LightProfile items as rows with a name, a bundle and a status icon. The icon shows
 * downloading while the profile downloads, a done mark once it is downloaded, and nothing
 * otherwise. A view holder is attached as the row tag on first inflation, which spares recycled
 * rows the view lookups.
 */
package com.galnedex.prinerex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnedex.prinerex.R;
import com.galnedex.prinerex.communication.objects.LightProfile;

import java.util.List;

public class MarketAdapter extends LoggableArrayAdapter<LightProfile> {

    public MarketAdapter(Context context, List<LightProfile> objects) {
        super(context, R.layout.listitem_market_profile, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_market_profile, null);
            ViewHolder vh = new ViewHolder(
                    (TextView)convertView.findViewById(R.id.li_market_profile_title),
                    (TextView)convertView.findViewById(R.id.li_market_profile_bundle),
                    (ImageView) convertView.findViewById(R.id.li_market_profile_downloaded_icon)
            );
            convertView.setTag(vh);
        }

        ViewHolder vh = (ViewHolder)convertView.getTag();
        LightProfile item = getItem(position);

        vh.title.setText(item.getName());
        vh.bundle.setText(item.getBundle());

        // Every branch sets visibility because a recycled row may still show the icon of the item
        // it held before. Without the else branch, a not-downloaded item could show a stale done
        // icon.
        if (item.getStatus() == LightProfile.Status.DOWNLOADING){
            vh.img.setVisibility(View.VISIBLE);
            vh.img.setImageResource(R.drawable.ic_downloading);
        }
        else if (item.getStatus() == LightProfile.Status.DOWNLOADED){
            vh.img.setVisibility(View.VISIBLE);
            vh.img.setImageResource(R.drawable.ic_action_done);
        }
        else {
            // INVISIBLE rather than GONE keeps the icon's space in the layout, so the row does not
            // reflow when the status changes.
            vh.img.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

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
