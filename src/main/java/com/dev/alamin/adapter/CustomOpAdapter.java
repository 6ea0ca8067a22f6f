package com.dev.alamin.adapter;

import android.content.Context;

/**
 * Spinner rows of the operators' names.
 */
public class CustomOpAdapter extends CustomProdukAdapter {

    public CustomOpAdapter(Context context, String[] names) {
        super(context, names, new String[names.length]);
    }
}
