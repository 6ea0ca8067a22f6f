/*
 * Backs a spinner with two arrays, names and codes, matched by position; each row is an
 * item_spinner view showing both texts.
 */
package com.dev.alamin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dev.alamin.R;

/**
 * Spinner rows of a name and its code.
 */
public class CustomProdukAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final String[] names;
    private final String[] codes;

    public CustomProdukAdapter(Context context, String[] names, String[] codes) {
        this.inflater = LayoutInflater.from(context);
        this.names = names;
        this.codes = codes;
    }

    @Override
    public int getCount() {
        // The count comes from names, so codes must be at least as long. A null code entry shows
        // as empty text.
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the name string, and the id is just the position.
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View row = view != null ? view : inflater.inflate(R.layout.item_spinner, parent, false);
        ((TextView) row.findViewById(R.id.tvNama)).setText(names[position]);
        ((TextView) row.findViewById(R.id.tvKode)).setText(codes[position]);
        return row;
    }
}
