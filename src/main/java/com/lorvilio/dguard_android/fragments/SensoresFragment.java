package com.lorvilio.dguard_android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.adapter.DispositivoListAdapter;
import com.lorvilio.dguard_android.model.Dispositivo;

import java.util.ArrayList;

import me.alexrs.prefs.lib.Prefs;

/**
 * One page of the automation section: the given devices in a list. The automation section
 * rebuilds its pages on every refresh, so the first visible row is kept in the preference named
 * by the key and restored by the next page.
 */
public class SensoresFragment extends Fragment {

    private static final String ARG_DISPOSITIVOS = "dispositivos";
    private static final String ARG_KEY = "key";

    public static SensoresFragment newInstance(ArrayList<Dispositivo> dispositivos, String key) {
        SensoresFragment fragment = new SensoresFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DISPOSITIVOS, dispositivos);
        args.putString(ARG_KEY, key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sensores, container, false);
        final String key = getArguments().getString(ARG_KEY);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(new DispositivoListAdapter((ArrayList<Dispositivo>) getArguments().getSerializable(ARG_DISPOSITIVOS), getActivity()));
        listView.setSelection(Prefs.with(getActivity()).getInt(key, 0));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Saved only when a scroll by the user comes to rest.
                if (scrollState == SCROLL_STATE_IDLE) {
                    Prefs.with(getActivity()).save(key, view.getFirstVisiblePosition());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        return view;
    }
}
