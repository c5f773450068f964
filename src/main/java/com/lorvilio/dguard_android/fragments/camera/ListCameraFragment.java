/*
 * Fragment that loads the current server's cameras and lets the user check which ones stay
 * selected, then saves that choice. Once the views exist, afterInject starts doRequest off the
 * main thread. doRequest shows a progress dialog, fetches the list through CameraBusiness, keeps a
 * copy in mCameras and passes the list to updateUI. updateUI builds a CameraListAdapter with the
 * ids of the cameras saved earlier. The options menu offers a search filter, a check-all toggle
 * and a save action that stores the checked cameras through ServidorBusiness. mAdapter and
 * mCameras stay null until a load succeeds, and the menu handlers check for that.
 */
package com.lorvilio.dguard_android.fragments.camera;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.adapter.CameraListAdapter;
import com.lorvilio.dguard_android.business.CameraBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.interfaces.OnFragmentInteractionListener;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.ServidorProperties;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.ReloaderSettings;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.ui.BackHandledFragment;

import io.realm.RealmList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

@EFragment(R.layout.fragment_list_camera)
public class ListCameraFragment extends BackHandledFragment {

    /**
     * Key under which newInstance stores the section number; onAttach reads it back and reports it
     * to the activity.
     */
    private static final String ARG_SECTION_NUMBER = "section_number10";

    private OnFragmentInteractionListener mListener;
    @ViewById
    public ListView mListView;
    private SearchView mSearchView;
    private CameraListAdapter mAdapter;
    private ArrayList<Camera>mCameras;

    public static ListCameraFragment newInstance(int sectionNumber) {
        // The section number has to be set here, because onAttach reads it from getArguments and a
        // fragment created without these arguments fails there.
        ListCameraFragment fragment = new ListCameraFragment_();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER,sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        ReloaderSettings.reload(getActivity());
        if(getActivity() != null){
            ((DGuardMainActivity)getActivity()).onNavigationDrawerItemSelected(1);
        }
        backHandlerInterface.setSelectedFragment(null);
        // Returning true marks the back press as consumed, after navigating to drawer item 1 and
        // clearing the handler's selected fragment.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ReloaderSettings.reload(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Background
    void doRequest() {
        // openLoading is a @UiThread method, so the dialog is shown on the main thread even though
        // this runs in the background.
        openLoading();
        CameraBusiness business = new CameraBusiness(ServidorBusiness.getCurrentInstance(getActivity()).getServidor(), getActivity());
        try {
            ArrayList<Camera> cam = business.listAll();
            // The copy lets the save handler map checked ids back to Camera objects; updateUI
            // receives the original list.
            mCameras = new ArrayList<>();
            mCameras.addAll(cam);
            updateUI(cam);
        } catch (final NetworkException e) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                ((DGuardMainActivity)getActivity()).changeTitle(getString(R.string.lbl_cams));
                MiscUtil.dismissProgressDialog();
                MiscUtil.alertDialogMaterialErro(e.getMessage(), getActivity());
                }
            });


        }
    }

    @UiThread
    void openLoading() {
        MiscUtil.showProgressDialog(getString(R.string.lbl_action_load),getActivity());
    }

    @UiThread
    void updateUI(ArrayList<Camera> cam) {
        // If the fragment has lost its activity by the time the result arrives, no UI work is
        // done.
        if(getActivity()!= null){
            ReloaderSettings.reload(getActivity());
        ((DGuardMainActivity)getActivity()).changeTitle(getString(R.string.lbl_cams));
        ServidorProperties properties = ServidorBusiness.getCurrentInstance(getActivity()).getProperties();
        // Ids of the cameras saved earlier for this server, passed to the adapter so it can tell
        // which rows were selected before.
        ArrayList<String> selectedCameras = new ArrayList<>();

        for(Camera camera : properties.getSelectedCameras()){
            selectedCameras.add(camera.getId());
        }

        mAdapter = new CameraListAdapter(cam, selectedCameras, getActivity());
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row tap passes false to changeItemPosition, while the check-all action passes
                // true for every row.
                mAdapter.changeItemPosition(position, view,false);
            }
        });

        MiscUtil.dismissProgressDialog();
     }
    }

    @AfterViews
    void afterInject(){
        // doRequest is a @Background method and returns at once, so the choice mode is set before
        // the list has loaded.
        doRequest();
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        // Returning null leaves the view to the layout named in @EFragment; the menu is
        // invalidated so onCreateOptionsMenu runs again for this fragment.
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ReloaderSettings.reload(getActivity());
        ((DGuardMainActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
        try {
            // The activity must also be a DGuardMainActivity: the cast above already throws if it
            // is not, before this listener check.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ReloaderSettings.reload(getActivity());
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setHasOptionsMenu(true);
        // Clearing removes items added by the activity. While the drawer is open, the menu stays
        // empty.
        menu.clear();

        if (!((DGuardMainActivity) getActivity()).isOpenDrawer()) {
            getActivity().getMenuInflater().inflate(R.menu.menu_camera_list, menu);
            SearchManager searchManager =
                    (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            MenuItem item = menu.findItem(R.id.search_camera_name);
            mSearchView =
                    (SearchView) item.getActionView();
            // Searchable info is set only when the search service exists; the query listener below
            // is attached either way.
            if (searchManager != null) {
                mSearchView.setSearchableInfo(
                        searchManager.getSearchableInfo(getActivity().getComponentName()));
            }
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit handling to the SearchView's default
                    // behaviour.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Until the list has loaded there is nothing to filter.
                    if (mAdapter != null) {
                        mAdapter.filter(newText);
                    }
                    return false;
                }
            });
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
         }else if(item.getItemId() == R.id.check_all_view){
             // Acts as a toggle: if any row is checked, all rows are cleared; otherwise all rows
             // are checked. Before the list has loaded there are no rows.
             if(mAdapter == null){
                 return true;
             }
             // Example: with 5 rows and 2 checked, hasItemChecked is true and all 5 are cleared;
             // the next press finds none checked and checks all 5.
             SparseBooleanArray checked = mListView.getCheckedItemPositions();
            if(mAdapter.hasItemChecked()){
                for(int i = 0; i<mListView.getAdapter().getCount(); i++){
                    checked.clear();
                    mAdapter.clearItemPosition(i,mListView);
                  ((CameraListAdapter)mListView.getAdapter()).notifyDataSetChanged();
                }
            }else {
                for(int i = 0; i<mListView.getAdapter().getCount(); i++){
                    mAdapter.changeItemPosition(i,mListView,true);
                }
            }

        }else if(item.getItemId() != R.id.search_camera_name){
            // Any item other than home, check-all or search leads back to drawer item 1. Save
            // first stores the selection, once the list has loaded; otherwise the saved one stays.
            if(item.getItemId() == R.id.save_camera_view && mAdapter != null){
                // mCameras is never null here, because it is assigned before updateUI creates
                // mAdapter. Cameras are added in load order.
                RealmList<Camera> selectedCams = new RealmList<>();
                for(Camera camera: mCameras){
                    if(mAdapter.getItemsChecked().contains(camera.getId())){
                       selectedCams.add(camera);
                    }
                }
               ServidorBusiness.getCurrentInstance(getActivity()).saveSelectedCameras(selectedCams);
            }
            ((DGuardMainActivity)getActivity()).onNavigationDrawerItemSelected(1);
        }
        // Every branch, including the search item, reports the item as handled.
        return true;
    }


}
