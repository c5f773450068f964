package com.lorvilio.dguard_android.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.lorvilio.dguard_android.model.Actions;

import java.util.ArrayList;

/**
 * One row per custom event, showing its name. The list is used as is, so a position indexes the
 * caller's list.
 */
public class ActionsListAdapter extends ArrayAdapter<Actions> {

    public ActionsListAdapter(ArrayList<Actions> actions, Context context) {
        super(context, android.R.layout.simple_list_item_1, actions);
    }
}
