/*
 * Shows each Brick as a row with its name as title and its address as info, reusing recycled rows.
 */
package com.galnedex.prinerex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnedex.prinerex.R;
import com.galnedex.prinerex.models.Brick;

import java.util.List;

public class BrickListAdapter extends LoggableArrayAdapter<Brick> {
    private List<Brick> objects;

    public BrickListAdapter(Context context, List<Brick> objects) {
        super(context, R.layout.listitem_set, objects);
        this.objects = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing row is inflated; both text views are looked up again on every call.
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_brick, null);
        }

        Brick item = getItem(position);

        ((TextView)convertView.findViewById(R.id.li_brick_title)).setText(item.getName());
        ((TextView)convertView.findViewById(R.id.li_brick_info)).setText(item.getAddress());
        return convertView;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of passing the count on to the superclass.
        if (objects == null){
            return 0;
        }
        return super.getCount();
    }
}
