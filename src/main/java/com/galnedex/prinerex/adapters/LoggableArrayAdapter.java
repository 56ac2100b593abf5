/*
 * Gives list adapters a logger named after the concrete subclass; otherwise they behave as a plain
 * ArrayAdapter.
 */
package com.galnedex.prinerex.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.galnedex.prinerex.utils.SpecLogger;

import java.util.List;

public class LoggableArrayAdapter<T> extends ArrayAdapter<T> {
    /**
     * getClass() is the runtime class, so a MarketAdapter logs under "MarketAdapter".
     */
    protected SpecLogger logger = new SpecLogger(getClass().getSimpleName());

    public LoggableArrayAdapter(Context context, int resource) {
        super(context, resource);
    }

    public LoggableArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }
}
