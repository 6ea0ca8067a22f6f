/*
 * Binds two arrays, labels and drawable ids, to list_item rows by position, and reuses a recycled
 * row when the ListView passes one in.
 */
package com.dev.alamin.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dev.alamin.R;

/**
 * ListView rows of an icon and a text.
 */
public class CustomListAdapter extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] itemname;
    private final Integer[] imgid;

    public CustomListAdapter(Activity context, String[] itemname, Integer[] imgid) {
        // The row count comes from itemname, so imgid must have at least as many entries.
        super(context, R.layout.list_item, itemname);
        this.context = context;
        this.itemname = itemname;
        this.imgid = imgid;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflating with attachToRoot false leaves adding the row to the ListView.
        View row = view != null ? view : context.getLayoutInflater().inflate(R.layout.list_item, parent, false);
        ((TextView) row.findViewById(R.id.item)).setText(itemname[position]);
        ((ImageView) row.findViewById(R.id.icon)).setImageResource(imgid[position]);
        return row;
    }
}
