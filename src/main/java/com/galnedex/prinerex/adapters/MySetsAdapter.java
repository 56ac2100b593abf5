/*
 * Lists the user's Set items with a "title - year" label and an image loaded from a local file.
 * When the set has no image path, it falls back to a bundled placeholder. A view holder stored as
 * the row tag on first inflation is reused for recycled rows.
 */
package com.galnedex.prinerex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnedex.prinerex.R;
import com.galnedex.prinerex.communication.service.FileManager;
import com.galnedex.prinerex.models.Set;

import java.util.List;

public class MySetsAdapter extends LoggableArrayAdapter<Set> {


    public MySetsAdapter(Context context, List<Set> objects) {
        super(context, R.layout.listitem_set, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_set, null);
            ViewHolder vh = new ViewHolder((TextView)convertView.findViewById(R.id.li_myset_label), (ImageView) convertView.findViewById(R.id.li_myset_img));
            convertView.setTag(vh);
        }

        ViewHolder vh = (ViewHolder) convertView.getTag();
        Set item = getItem(position);

        // Null and empty paths both count as no image. The image is read from its file through
        // FileManager on each getView call. The placeholder branch must also set the image, so
        // that a recycled row never keeps another set's picture.
        if (item.getImg() != null && !item.getImg().equals("")) {
            logger.showLog("Set has image: " + item.getImg());
            vh.img.setImageBitmap(FileManager.loadImageFromFile(item.getImg()));
        }
        else {
            logger.showLog("img is placeholder.");
            vh.img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.placeholder_legos_wide));
        }

        // The label joins title and year with a dash, e.g. a title "Castle" with year 1999 shows
        // "Castle - 1999".
        vh.label.setText(item.getTitle() + " - " + item.getYear());

        return convertView;
    }

    private class ViewHolder{
        TextView label;
        ImageView img;

        public ViewHolder(TextView label, ImageView img) {
            this.label = label;
            this.img = img;
        }
    }
}
