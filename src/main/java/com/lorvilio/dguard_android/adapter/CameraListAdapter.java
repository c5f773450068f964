/*
 * Feeds a ListView with multiple-choice camera rows and tracks checked cameras as a list of id
 * strings. The constructor copies every camera into mCameraFilter, while the list passed in is the
 * one shown, so filter empties and refills the caller's own list. Each bind of a row sets its
 * check mark from the id list. changeItemPosition and clearItemPosition update both the id list
 * and the ListView's checked state. hasItemChecked combines the id count with whether every shown
 * camera is checked.
 */
package com.lorvilio.dguard_android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvilio.dguard_android.model.Camera;

import java.util.ArrayList;

public class CameraListAdapter  extends BaseAdapter {

    /**
     * The list actually shown, held by reference to the caller's list; filter rewrites its
     * contents.
     */
    private ArrayList<Camera> cameras;
    /**
     * Snapshot of the cameras given to the constructor; filter always searches this copy, so
     * cameras hidden by one filter come back with the next.
     */
    private ArrayList<Camera> mCameraFilter = new ArrayList<>();

    private Context mContext;
    /**
     * Shared with the caller and returned as the same object by getItemsChecked, so changes made
     * here are visible outside the adapter.
     */
    private ArrayList<String> mCheckedCameras;

    public CameraListAdapter(ArrayList<Camera> cameras, ArrayList<String> checkedCameras, Context context){
        this.cameras = cameras;
        this.mContext = context;
        this.mCheckedCameras = checkedCameras;
        mCameraFilter.addAll(cameras);
    }

    @Override
    public int getCount() {
        return cameras.size();
    }

    @Override
    public Object getItem(int position) {
        return cameras.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            // The platform multiple-choice row has a CheckedTextView as text1, whose mark follows
            // the ListView's checked state for the position.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
            holder.nome = (CheckedTextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.camera = (Camera) getItem(position);
        holder.nome.setText(holder.camera.getName());
        // The ListView keeps checked state per position, so it is reapplied on every bind; after
        // filtering shifts positions this keeps marks on the right cameras. The cast means parent
        // must be a ListView.
        if(mCheckedCameras.contains(holder.camera.getId())){
            ((ListView)parent).setItemChecked(position, true);
        }else{
            ((ListView)parent).setItemChecked(position, false);
        }

        return convertView;

    }

    private static class ViewHolder {
        Camera camera;
        TextView nome;

    }

    public ArrayList<String> getItemsChecked(){
        return mCheckedCameras;
    }

    /**
     * With check false and the id present, the id is removed; in every other case a missing id is
     * added. The row is marked only when check is true; otherwise the ListView state is left
     * unchanged.
     */
    public void changeItemPosition(int position, View parent, boolean check){
        Camera cam = (Camera) getItem(position);
        if(mCheckedCameras.contains(cam.getId()) && !check){
            mCheckedCameras.remove(cam.getId());

        }else if (!mCheckedCameras.contains(cam.getId())){
            mCheckedCameras.add(cam.getId());
        }
        if(check) {
            ((ListView) parent).setItemChecked(position, true);
        }
    }

    /**
     * Removes the id if present and always unmarks the row, but never adds an id.
     */
    public void clearItemPosition(int position, View parent){
        Camera cam = (Camera) getItem(position);
        if(mCheckedCameras.contains(cam.getId())){
            mCheckedCameras.remove(cam.getId());
        }
        ((ListView) parent).setItemChecked(position, false);
    }

    /**
     * Case-insensitive substring match of the name, so "cam" matches both "Cam 1" and "Backyard
     * CAM"; null restores every camera. notifyDataSetChanged makes the ListView rebind, which
     * reapplies check marks.
     */
    public void filter(String charText) {
        cameras.clear();
        if (charText != null) {
            for(Camera camera : mCameraFilter){
                if (camera.getName().toLowerCase().contains(charText.toLowerCase())) {
                    cameras.add(camera);
                }
            }
        }else{
            cameras.addAll(mCameraFilter);
        }
        notifyDataSetChanged();
    }

    /**
     * Checked ids of cameras hidden by the filter still count toward the size test.
     */
    public boolean hasItemChecked() {
        return (getItemsChecked().size() > 0 && allItemsFilterChecked());
    }

    /**
     * Returns true when no camera is shown; otherwise false as soon as any shown camera's id is
     * missing from the checked list.
     */
    private boolean allItemsFilterChecked(){
        if(cameras.size() > 0 && cameras.size() == getCount()){
            if(! getItemsChecked().contains(cameras.get(0).getId())){
                return false;
            }

            for (Camera camera : cameras){
                if(!getItemsChecked().contains(camera.getId())){
                    return false;
                }
            }
        }
        return true;
    }
}
