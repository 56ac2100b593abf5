/*
 * Lists Set items as rows with the title and an image fetched through the application's shared
 * Picasso instance. A bundled placeholder shows until an image loads, or for good when there is
 * none. A null list reports zero rows.
 */
package com.galnedex.prinerex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.galnedex.prinerex.MainApplication;
import com.galnedex.prinerex.R;
import com.galnedex.prinerex.models.Set;
import com.galnedex.prinerex.utils.SpecLogger;

import java.util.List;

public class SetsAdapter extends ArrayAdapter<Set> {
    private SpecLogger logger = new SpecLogger(getClass().getSimpleName());
    private List<Set> objects;

    public SetsAdapter(Context context, List<Set> objects) {
        super(context, R.layout.listitem_set, objects);
        this.objects = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_set, null);
        }

        Set item = getItem(position);

        ((TextView)convertView.findViewById(R.id.li_myset_label)).setText(item.getTitle());

        Picasso picasso = MainApplication.getPicasso();

        // An empty image string is turned into null, which Picasso treats as no image and answers
        // with the placeholder; an empty path string would be rejected instead. Calling into() on
        // a recycled ImageView replaces the request started for that row's previous item.
        picasso
            .load("".equals(item.getImg()) ? null : item.getImg())
            .placeholder(R.drawable.placeholder_legos_wide)
            .into((ImageView)convertView.findViewById(R.id.li_myset_img));

        return convertView;
    }

    @Override
    public int getCount() {
        // Guards against a null list by reporting zero rows rather than delegating to the
        // superclass count.
        if (objects == null){
            return 0;
        }
        return super.getCount();
    }
}
