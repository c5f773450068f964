package com.lorvilio.dguard_android.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.lorvilio.dguard_android.model.Preset;

import java.util.List;

/**
 * Single-choice rows, one per preset name; getItem gives the Preset of the checked row.
 */
public class PresetListAdapter extends ArrayAdapter<Preset> {

    public PresetListAdapter(List<Preset> presets, Context context) {
        super(context, android.R.layout.simple_list_item_single_choice, presets);
    }
}
