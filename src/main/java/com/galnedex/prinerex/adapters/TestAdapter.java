/*
 * Shows each LightProfile as a plain row with its bundle and name, inflating a row only when none
 * is recycled.
 */
package com.galnedex.prinerex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galnedex.prinerex.R;
import com.galnedex.prinerex.communication.objects.LightProfile;

import java.util.List;

public class TestAdapter extends ArrayAdapter<LightProfile> {

    public TestAdapter(Context context, List<LightProfile> objects) {
        super(context, R.layout.listitem_test, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_test, null);
        }

        // Without a view holder, both text views are looked up again on every call, for new and
        // recycled rows alike.
        LightProfile item = getItem(position);

        ((TextView)convertView.findViewById(R.id.bundle)).setText(item.getBundle());
        ((TextView)convertView.findViewById(R.id.name)).setText(item.getName());

        return convertView;
    }
}
