package com.lorvilio.dguard_android.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.lorvilio.dguard_android.model.LayoutCamera;

import java.util.ArrayList;

/**
 * One row per layout, showing its name; getItem gives the LayoutCamera.
 */
public class LayoutListAdapter extends ArrayAdapter<LayoutCamera> {

    public LayoutListAdapter(ArrayList<LayoutCamera> layouts, Context context) {
        super(context, android.R.layout.simple_list_item_1, layouts);
    }
}
