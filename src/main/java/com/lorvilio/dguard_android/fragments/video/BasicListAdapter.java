/*
 * Feeds a RecyclerView of camera cells. Each position binds one Camera, together with the hosting
 * Activity, to a BasicPlayerViewHolder. filter narrows the shown list by a case-insensitive name
 * match against a copy taken at construction.
 */
package com.lorvilio.dguard_android.fragments.video;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.model.Camera;

import java.util.ArrayList;

class BasicListAdapter extends RecyclerView.Adapter<BasicPlayerViewHolder> {

    private Activity activity;
    private ArrayList<Camera> cameras;
    /**
     * Snapshot of the starting list that filter rebuilds from. cameras keeps the caller's own list
     * object, which filter clears and refills in place.
     */
    private ArrayList<Camera> mCamerasFilter;

    public BasicListAdapter(Activity activity, ArrayList<Camera> cameras) {
        this.activity = activity;
        this.cameras = cameras != null ? cameras : new ArrayList<Camera>();
        if (cameras == null)
            mCamerasFilter = new ArrayList<>();
        else
            mCamerasFilter = new ArrayList<>(cameras);
    }

    @Override
    public BasicPlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(BasicPlayerViewHolder.LAYOUT_RES, parent, false);
        return new BasicPlayerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BasicPlayerViewHolder holder, int position) {
        holder.bind(activity, cameras.get(position));
    }

    @Override
    public int getItemCount() {
        return cameras.size();
    }

    /**
     * An empty text restores every camera. Otherwise "Gar" keeps any name containing "gar" in any
     * case. text must not be null.
     */
    public void filter(String text) {
        cameras.clear();
        if (text.isEmpty()) {
            cameras.addAll(mCamerasFilter);
        } else {
            text = text.toLowerCase();
            for (Camera camera : mCamerasFilter) {
                if (camera.getName().toLowerCase().contains(text)) {
                    cameras.add(camera);
                }
            }
        }
        notifyDataSetChanged();
    }
}
