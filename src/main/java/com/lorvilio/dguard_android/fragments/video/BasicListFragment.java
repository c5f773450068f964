/*
 * Shows cloud cameras that were passed in as a serialized argument, one video cell each, in a Toro
 * Container laid out as a vertical list. The options menu adds a search box, and every change to
 * its text is passed to the adapter's filter.
 */
package com.lorvilio.dguard_android.fragments.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.model.Camera;

import java.util.ArrayList;

import im.ene.toro.widget.Container;

/**
 * Cloud cameras as a list of video cells; Toro plays the cells in view. The search item filters
 * the list by camera name.
 */
public class BasicListFragment extends Fragment {

    /**
     * Argument key for the ArrayList of cameras. The list is stored with putSerializable, which
     * Camera supports.
     */
    private static final String ARG_CAMERAS = "cameras";

    /**
     * Set in onCreateView and used by the search listener.
     */
    private BasicListAdapter mAdapter;

    public BasicListFragment newInstance(ArrayList<Camera> cameras) {
        BasicListFragment fragment = new BasicListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CAMERAS, cameras);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the fragment's own menu items join the activity's menu while this view is shown.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_basic_list, container, false);
        Container playerContainer = (Container) view.findViewById(R.id.player_container);
        // The cast is unchecked; the adapter receives whatever list the caller stored under
        // ARG_CAMERAS.
        mAdapter = new BasicListAdapter(getActivity(), (ArrayList<Camera>) getArguments().getSerializable(ARG_CAMERAS));
        playerContainer.setLayoutManager(new LinearLayoutManager(getActivity()));
        playerContainer.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_basic_list, menu);
        // The search item in menu_basic_list must have the support SearchView as its action view,
        // or this cast fails.
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling, since
                // filtering already follows every keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change is passed to the adapter, including clearing the box to an empty
                // string.
                mAdapter.filter(newText);
                return false;
            }
        });
    }
}
