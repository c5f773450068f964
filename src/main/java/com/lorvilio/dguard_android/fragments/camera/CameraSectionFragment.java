/*
 * Shows the cameras of the current server, or of a named layout, as a list or two-column grid,
 * with a 16:9 player above it for the selected camera. onCreate reads the saved stream mode,
 * resolution and layout mode. onResume either reloads the list through doRequest and doInUiThread
 * or reselects the remembered position. The player runs in one of two modes: an RtspPlayer drawing
 * into mSurfaceView, or a JPG loop that reloads snapshots into mIvFragment while that view's tag
 * still holds the camera id. Fullscreen hands the list to CameraZoomActivity, and the position it
 * returns is reselected on the next resume.
 */
package com.lorvilio.dguard_android.fragments.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.activitys.cameras.CameraViewHolder;
import com.lorvilio.dguard_android.activitys.cameras.CameraZoomActivity;
import com.lorvilio.dguard_android.business.CameraBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.fragments.video.BasicListFragment;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.SessionTimeOutUtil;
import com.lorvilio.dguard_android.util.WindowUtil;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.network.NetworkUtils;
import com.lorvilio.dguard_android.util.ui.DataResponse;
import com.lorvilio.dguard_android.util.ui.PabloPicasso;
import com.lorvilio.dguard_android.util.ui.RotateFragmentListener;
import com.lorvilio.dguard_android.util.ui.RtspPlayer;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

import me.alexrs.prefs.lib.Prefs;

public class CameraSectionFragment extends RotateFragmentListener {
    /**
     * Holds OptionLayout.getValue(), which is 1 to 3, and is written each time the user switches
     * layout.
     */
    private static final String KEY_PRES_LAYOUT_MODE = "key_layout_show_mode";
    /**
     * Read once in onCreate, and it decides between the RTSP player and the JPG loop for the life
     * of the fragment.
     */
    private static final String PREF_CHECK_RTSP_SUPPORTED = "support_rtsp";
    /**
     * Section index handed to the host activity's onSectionAttached when the view is created.
     */
    private static final String ARG_SECTION_NUMBER = "section_number1";

    RecyclerView mRecyclerView;

    CardView mCardViewTitleCamera;

    TextView mTvTitleCamera;

    RelativeLayout mRlLoading;

    TextView mTvLoadingRate;

    public LinearLayout emptyView;

    public Button btnAddCams;

    ViewPager mPager;

    RelativeLayout mRlExpand;

    ImageButton mBtExpand;

    SurfaceView mSurfaceView;

    ProgressBar mPbLoadingRate;

    RelativeLayout mLayoutPlayer;

    ImageView mIvFragment;

    View menuItemList;

    public ImageButton btnSelectDescription;
    public ImageButton btnSelectGrid;

    private RecyclerViewAdapter mRecyclerViewAdapter;
    private RecyclerView.LayoutManager mLtManager;
    private RtspPlayer mRtsp;
    /**
     * True selects RtspPlayer playback; false selects the JPG snapshot loop. It is set only in
     * onCreate.
     */
    private boolean mIsRtsp = false;

    private CameraBusiness mCameraBusiness;
    private ServidorBusiness mServidorBusiness;
    /**
     * Index into CameraViewHolder.RESOLUTIONS, read from preferences with a default of 1 and
     * changed by the resolution dialog.
     */
    private Integer mResolution;

    /**
     * Cameras on screen, in the order the adapter and mIdSelectedPosition index them; null until
     * doRequest fills it.
     */
    private ArrayList<Camera> mCameras;

    public LinearLayout mLinearDots;

    /**
     * Index into mCameras of the camera in the player. onResume also treats 0 as "nothing selected
     * yet", so the first camera always gets a full reload.
     */
    private int mIdSelectedPosition = 0;

    private OptionLayout mLayoutMode = OptionLayout.DESCRIPTION;

    /**
     * The resolution menu item, null until onCreateOptionsMenu runs; it is shown only in JPG mode.
     */
    private MenuItem mIconResolution;
    /**
     * Argument key for the layout name. A null value means the section lists the server's selected
     * cameras instead of a layout.
     */
    private static final String LAYOUT_NAME = "layout_name";

    public CameraSectionFragment() {
        mRtsp = null;
        mIsRtsp = false;
        mCameras = null;
    }

    public static CameraSectionFragment newInstance(int sectionNumber) {
        CameraSectionFragment fragment = new CameraSectionFragment_();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        // A null layout name makes isLayout() false, so doRequest takes the selected-cameras
        // branch.
        args.putString(LAYOUT_NAME, null);
        fragment.setArguments(args);
        return fragment;
    }

    public static CameraSectionFragment newInstance(int sectionNumber, String layoutName) {
        // Builds a CameraSectionFragment_ subclass instance, as the other factory does, with the
        // layout name stored for isLayout and getLayoutName.
        CameraSectionFragment fragment = new CameraSectionFragment_();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(LAYOUT_NAME, layoutName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player mode, resolution and layout are read before any view work, because
        // doInUiThread and changeRtspMode depend on them.
        mIsRtsp = Prefs.with(getContext()).getBoolean(PREF_CHECK_RTSP_SUPPORTED, false);
        mResolution = Prefs.with(getContext()).getInt("camera_resolution", 1);
        // The stored int maps back through OptionLayout.getType, and DESCRIPTION's value is the
        // default when nothing is saved.
        mLayoutMode = OptionLayout.getType(Prefs.with(getContext()).getInt(KEY_PRES_LAYOUT_MODE, OptionLayout.DESCRIPTION.getValue()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((DGuardMainActivity) getActivity()).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        return null;
    }

    public void afterViews() {
    }

    /**
     * Shows an error dialog whose OK button closes the shared MiscUtil dialog and moves the drawer
     * to item 2.
     */
    public void showAlertError(String message) {
        MiscUtil.alertDialogMaterialOk(getString(R.string.lbl_error), message, getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiscUtil.mMaterialDialog.dismiss();
                ((DGuardMainActivity) getActivity()).onNavigationDrawerItemSelected(2);
            }
        });
    }

    void showErrorMessage(final String message) {
        MiscUtil.alertDialogMaterialErro(message, getActivity());
    }

    /**
     * Fills mCameras from the named layout, or from the server's saved selection, then hands the
     * list to doInUiThread for display.
     */
    void doRequest() {
        ServidorBusiness serv = ServidorBusiness.getCurrentInstance(getActivity());
        CameraBusiness business = new CameraBusiness(ServidorBusiness.getCurrentInstance(getActivity()).getServidor(), getActivity());
        if (isLayout()) {
            try {
                // On a NetworkException mCameras keeps its earlier value, which doInUiThread then
                // shows.
                mCameras = business.listByLayoutName(getLayoutName());
                // A null or empty layout shows the alert, but doInUiThread still runs and shows
                // the empty view.
                if (mCameras == null || (mCameras != null && mCameras.isEmpty())) {
                    showAlertError(getString(R.string.error_general_layout_invalid));
                }
            } catch (NetworkException e) {
                showAlertError(e.getMessage());
            }
        } else {
            RealmList<Camera> camerasList = serv.getProperties().getSelectedCameras();
            RealmList<Camera> listCamerasActives = new RealmList<>();
            List<String> listIdCameras = new ArrayList<>();
            // Drop selected cameras that the server no longer lists
            if ((camerasList.size() > 0 && !NetworkUtils.isCloud(serv.getServidor(), getContext())) && NetworkUtils.checkConnection(getContext())) {
                try {
                    for (Camera cam : business.listAll()) {
                        listIdCameras.add(cam.getId());
                    }
                } catch (NetworkException e) {
                    e.printStackTrace();
                    // The server's list is unknown, so no selected camera counts as dropped.
                    for (Camera cam : camerasList) {
                        listIdCameras.add(cam.getId());
                    }
                }

                // Example: selected A, B, C and the server lists A and C, so the active list is A,
                // C, containsAll fails, and A, C is saved as the new selection.
                for (Camera camera : camerasList) {
                    if (listIdCameras.contains(camera.getId())) {
                        listCamerasActives.add(camera);
                    }
                }
                // When every selected camera is still active the lists match and nothing is
                // written.
                if (!listCamerasActives.containsAll(camerasList)) {
                    ServidorBusiness.getCurrentInstance(getActivity()).saveSelectedCameras(listCamerasActives);
                }
            }
            // The list shown comes from camerasList, the selection as read at the start of this
            // method.
            mCameras = business.realmToList(camerasList);
        }
        doInUiThread(mCameras);
    }

    /**
     * Selects the camera at position for the player. An out-of-range position, or a null or empty
     * list, leaves the current state unchanged.
     */
    public void setupCamera(int position) {
        if (mCameras != null && mCameras.size() != 0 && position < mCameras.size()) {
            mTvTitleCamera.setText(mCameras.get(position).getName());
            mIdSelectedPosition = position;
            // The mode is switched only while the surface is hidden, as in JPG mode or before the
            // first setup, so an RTSP surface already showing is not toggled again.
            if (mSurfaceView.getVisibility() != View.VISIBLE) {
                changeRtspMode(mIsRtsp, mCameras.get(position));
            }

            if (mIsRtsp) {
                // In RTSP mode the player gets the surface and the new camera to stream.
                mRtsp.setupInstance(mSurfaceView, mCameras.get(position), null);
            }
        }
    }

    /**
     * Records a position without starting playback. The reset stops the old stream, and the next
     * onResume picks the position up.
     */
    public void setupPosition(int position) {
        if (mIsRtsp) {
            mRtsp.resetPlayer();
        }
        mIdSelectedPosition = position;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A nonzero position means the list is already built, so it only scrolls to the camera and
        // restarts it. Position 0 rebuilds everything through doRequest.
        if (mIdSelectedPosition != 0) {
            mLtManager.scrollToPosition(mIdSelectedPosition);
            setupCamera(mIdSelectedPosition);
        } else {
            doRequest();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches callFullscreenMode. The result is delivered before onResume, so
        // the returned index is already set when onResume reads it; a missing extra yields 0 and a
        // full reload.
        if (requestCode == 1 && data != null) {
            int id = data.getIntExtra("result", 0);
            setupPosition(id);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mRtsp != null && mRtsp.isPlaying()) {
            mRtsp.releasePlayer();
        }
        // Clearing the tag ends the JPG loop; onResume sets the camera up again and restarts it.
        if (mIvFragment != null) {
            mIvFragment.setTag(null);
        }
    }

    /**
     * Builds the screen for the loaded list. Cloud servers get a BasicListFragment in place of
     * this one; others get the player, the layout buttons and the recycler; an empty or null list
     * shows the add-cameras view.
     */
    void doInUiThread(ArrayList<Camera> cam) {
        // Nothing to show once the user has left the section.
        if (getActivity() == null) {
            return;
        }
        if (cam != null && cam.size() > 0) {
            if (NetworkUtils.isCloud(SessionTimeOutUtil.getServer(), getActivity())) {
                Fragment fragm;

                emptyView.setVisibility(View.GONE);
                mLayoutPlayer.setVisibility(View.GONE);
                mCardViewTitleCamera.setVisibility(View.GONE);

                // The replacement goes on the back stack, so Back returns to this fragment.
                fragm = new BasicListFragment().newInstance(cam);
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.mainContent, fragm, "BASIC")
                        .addToBackStack(null)
                        .commit();
            } else {
                if (isLayout()) {
                    ((DGuardMainActivity) getActivity()).changeTitle(getLayoutName());
                }

                if (mLayoutPlayer != null) {
                    mLayoutPlayer.setVisibility(View.VISIBLE);
                }
                if (getActivity().findViewById(R.id.lt_icon_rtsp) != null) {
                    startCircleRecordAnim(getActivity().findViewById(R.id.lt_icon_rtsp));
                }

                // Hides whichever layout button matches the current mode before listeners are
                // attached.
                setLayoutGridVisibility();

                int color = WindowUtil.getColorPrimaryText(getActivity());
                if (color != 0) {
                    btnSelectGrid.setColorFilter(color);
                    btnSelectDescription.setColorFilter(color);
                }

                btnSelectDescription.setOnClickListener(changesLayout());
                btnSelectGrid.setOnClickListener(changesLayout());

                mCardViewTitleCamera.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                // The adapter receives the current selection and a flag that is true for GRID or
                // LIST, and false for DESCRIPTION.
                mRecyclerViewAdapter = new RecyclerViewAdapter(getActivity(), cam, this, mIdSelectedPosition, mLayoutMode == OptionLayout.GRID || mLayoutMode == OptionLayout.LIST);
                mRecyclerView.setVisibility(View.VISIBLE);
                mRecyclerView.setHasFixedSize(true);
                // False because the adapter was just built with the right mode, so no mode change
                // needs to be pushed to it.
                setupAdapterMode(false);

                mRlExpand.setOnClickListener(listenerExpendFullscreen());
                mBtExpand.setOnClickListener(listenerExpendFullscreen());

                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                ViewGroup.LayoutParams layParams = mLayoutPlayer.getLayoutParams();
                // The player height is 9/16 of the screen width, divided first in integers: 1080
                // px gives 1080/16 = 67, then 67*9 = 603 px.
                layParams.height = (metrics.widthPixels / 16) * 9;

                mLayoutPlayer.setLayoutParams(layParams);
                // In RTSP mode the surface matches the player height, and taps on the surface or
                // the image open fullscreen.
                if (mIsRtsp) {
                    //Configure SurfaceView
                    ViewGroup.LayoutParams lpSurfaceView = mSurfaceView.getLayoutParams();
                    lpSurfaceView.height = layParams.height;
                    mSurfaceView.setLayoutParams(lpSurfaceView);
                    mSurfaceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callFullscreenMode();
                        }
                    });

                    mIvFragment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callFullscreenMode();
                        }
                    });

                    // Uses mIdSelectedPosition as an index into cam, so it must be below
                    // cam.size().
                    initializeRtsp(lpSurfaceView, metrics, cam.get(mIdSelectedPosition));
                }
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            mLayoutPlayer.setVisibility(View.GONE);
            mCardViewTitleCamera.setVisibility(View.GONE);
            // Drawer item 10 is also where the list_server_config menu item leads.
            btnAddCams.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((DGuardMainActivity) getActivity()).onNavigationDrawerItemSelected(10);
                }
            });
        }
    }

    /**
     * Labels the stream badge "RTSP" or "JPG". It does nothing when the fragment is detached or
     * the badge views are absent.
     */
    private void setIconStreamMode(boolean isRtsp) {
        if (getActivity() != null) {
            LinearLayout layoutIconRtsp = ((LinearLayout) getActivity().findViewById(R.id.lt_icon_rtsp));
            TextView tvStreamMode = null;
            if (layoutIconRtsp != null) {
                tvStreamMode = (TextView) layoutIconRtsp.findViewById(R.id.tv_stream_mode);
            }
            if (tvStreamMode != null) {
                tvStreamMode.setText(isRtsp ? "RTSP" : "JPG");
            }
        }
    }

    /**
     * Runs the fade animations on the circle_record image inside the given badge view, if present.
     */
    private void startCircleRecordAnim(View convertView) {
        ImageView circleImageView = (ImageView) convertView.findViewById(R.id.circle_record);
        Animation animationIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        Animation animationOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        if (circleImageView != null) {
            circleImageView.startAnimation(animationIn);
            circleImageView.startAnimation(animationOut);
        }
    }

    /**
     * GRID uses a two-column GridLayoutManager; LIST and DESCRIPTION use a vertical
     * LinearLayoutManager. A new manager is built on each call and the same adapter is reattached.
     */
    private void setupAdapterMode(boolean change) {
        boolean isLayoutGrid = mLayoutMode == OptionLayout.GRID;
        if (isLayoutGrid) {
            mLtManager = new GridLayoutManager(getContext(), 2);
        } else {
            mLtManager = new LinearLayoutManager(getContext());
        }
        mRecyclerView.setLayoutManager(mLtManager);
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
        if (change) {
            // Only a user toggle passes true, so the adapter switches its item style, with the
            // same GRID-or-LIST rule as its constructor.
            mRecyclerViewAdapter.changeLayoutMode(isLayoutGrid || mLayoutMode == OptionLayout.LIST);
        }
    }

    /**
     * Returns a listener that reads the clicked button's tag as an int: 1 selects DESCRIPTION and
     * 2 selects GRID. Any other value keeps the current mode, but that mode is still saved and the
     * adapter still rebuilt.
     */
    private View.OnClickListener changesLayout() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int tag = Integer.parseInt(String.valueOf(v.getTag()));
                    if (tag == 1) {
                        mLayoutMode = OptionLayout.DESCRIPTION;
                    } else if (tag == 2) {
                        mLayoutMode = OptionLayout.GRID;
                    }
                    Prefs.with(getActivity()).save(KEY_PRES_LAYOUT_MODE, mLayoutMode.getValue());

                    // Tag 0 skips the button swap, though the layout is still reapplied.
                    if (tag != 0) {
                        setLayoutGridVisibility();
                    }
                    setupAdapterMode(true);

                } catch (Exception e) {
                }
            }
        };
    }

    /**
     * The grid button is shown only in DESCRIPTION and the description button only in GRID, so in
     * LIST both stay hidden.
     */
    private void setLayoutGridVisibility() {
        if (btnSelectGrid != null) {
            btnSelectGrid.setVisibility(getVisibilityOptionLayout(OptionLayout.DESCRIPTION));
        }
        if (btnSelectDescription != null) {
            btnSelectDescription.setVisibility(getVisibilityOptionLayout(OptionLayout.GRID));
        }
    }

    private int getVisibilityOptionLayout(OptionLayout optionLayout) {
        return mLayoutMode == optionLayout ? View.VISIBLE : View.GONE;
    }

    private void initializeRtsp(ViewGroup.LayoutParams lpSurfaceView, DisplayMetrics metrics, Camera camera) {
        // The player is sized to the full screen width and the surface height set in doInUiThread.
        // Its callbacks drive the loading overlay.
        mRtsp = new RtspPlayer(getContext(), metrics.widthPixels, lpSurfaceView.height, new RtspPlayer.RtspListener() {
            @Override
            public void onStartLoading() {
                showLoadingBuffer();
            }

            @Override
            public void onFinishLoading() {
                hideLoadingBuffer();
            }

            @Override
            public void onPlaying() {
            }

            @Override
            public void onLoadingRate(final float rate) {
                if (mTvLoadingRate != null) {
                    // Example: a rate of 12.34 is shown as "12.3%", formatted with the default
                    // locale.
                    mTvLoadingRate.setText(String.format("%.1f", rate).concat("%"));
                }
            }

            @Override
            public void onErrorLoading(String error) {
                // The error may arrive off the main thread, so the switch to JPG is posted to the
                // main looper. It uses the camera selected at that moment, not the one the player
                // was built with.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onFinishLoading();
                        changeRtspMode(false, mCameras.get(mIdSelectedPosition), false);
                    }
                });
            }

        });
    }

    private View.OnClickListener listenerExpendFullscreen() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callFullscreenMode();
            }
        };
    }

    /**
     * Same as the three-argument form with no forced restart.
     */
    public void changeRtspMode(boolean playRtsp, Camera camera) {
        changeRtspMode(playRtsp, camera, false);
    }

    /**
     * Shows mSurfaceView when RTSP plays or a restart is requested, and mIvFragment otherwise. In
     * JPG mode it then starts the snapshot loop for camera.
     */
    public void changeRtspMode(boolean playRtsp, Camera camera, boolean needRestartRtsp) {
        int expandFrameVisibility = playRtsp ? View.GONE : View.VISIBLE;
        if (mSurfaceView != null) {
            mSurfaceView.setVisibility((needRestartRtsp || playRtsp) ? View.VISIBLE : View.GONE);
        }

        if (mIvFragment != null) {
            mIvFragment.setVisibility(expandFrameVisibility);
        }

        setIconStreamMode(playRtsp);
        checkMenuResolutionVisibility(playRtsp);

        // The JPG path clears the last frame, shows the loading overlay until the first frame
        // arrives, and starts the loop.
        if (!playRtsp) {
            showLoadingBuffer();
            if (mTvLoadingRate != null) {
                mTvLoadingRate.setText("");
            }

            if (mIvFragment != null) {
                mIvFragment.setImageDrawable(null);
                // The tag marks which camera's loop is live. A loop for any other id stops at its
                // next tick.
                mIvFragment.setTag(camera.getId());
            }

            // The business objects are created lazily here, because showImageIntoImageView needs
            // mCameraBusiness and mServidorBusiness.
            if (mServidorBusiness == null) {
                mServidorBusiness = ServidorBusiness.getCurrentInstance(getActivity());
                mCameraBusiness = new CameraBusiness(mServidorBusiness.getServidor(), (Activity) getContext());
            }
            // The first frame is requested with a 30 ms delay before the next one.
            showImageIntoImageView(camera, 30);
        }
    }

    /**
     * Adds the resolution parameter taken from RESOLUTIONS at index mResolution. It is called on
     * every frame, so a new dialog choice applies from the next snapshot.
     */
    private String getUrlWithResolution(String url) {
        return url + "&resolucao=" + CameraViewHolder.RESOLUTIONS[mResolution];
    }

    /**
     * Loads one snapshot, then schedules the next after time ms. The loop keeps going only while
     * mIvFragment still carries camera's id as its tag and is shown.
     */
    private void showImageIntoImageView(final Camera camera, final int time) {
        final String urlCamera = getUrlWithResolution(mCameraBusiness.getURL(camera));
        if (mIvFragment == null) {
            return;
        }

        // Memory caching is disabled both ways so each request fetches a new frame instead of
        // reusing the last one.
        PabloPicasso.with((Activity) getContext(), mServidorBusiness.getHeaders())
                .load(urlCamera)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .noPlaceholder()
                .noFade()
                .into(mIvFragment, new Callback() {
                    @Override
                    public void onSuccess() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mIvFragment != null && String.valueOf(mIvFragment.getTag()).equals(camera.getId())) {
                                    // The delay shrinks by 10 ms per success down to 30. Example:
                                    // 60, 50, 40, 30, then 30 again.
                                    int newTime = time > 30 ? (time - 10) : time;

                                    if (mIvFragment != null && mIvFragment.isShown()) {
                                        showImageIntoImageView(camera, newTime);
                                    }

                                    // Any frame matching the current camera hides the loading
                                    // overlay.
                                    hideLoadingBuffer();
                                }
                            }
                        }, time);
                    }

                    @Override
                    public void onError() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // As in onSuccess, a loop started for a camera no longer shown ends.
                                if (mIvFragment == null || !String.valueOf(mIvFragment.getTag()).equals(camera.getId())) {
                                    return;
                                }
                                int newTime = time;
                                // The response recorded for this URL decides the backoff. Text
                                // responses add 10 ms per failure, up to 2000 ms (1990 becomes
                                // 2000, then stays there).
                                DataResponse data = PabloPicasso.responseData.get(urlCamera);
                                if (data != null && data.isText()) {
                                    newTime = time < 2000 ? (time + 10) : time;
                                } else if (mIvFragment != null) {
                                    // Other failures clear the stale frame and retry at the same
                                    // delay.
                                    mIvFragment.setImageDrawable(null);
                                }
                                if (mIvFragment != null && mIvFragment.isShown()) {
                                    showImageIntoImageView(camera, newTime);
                                }
                            }
                        }, time);
                    }
                });
    }

    public void hideLoadingBuffer() {
        if (mRlLoading != null) {
            mRlLoading.setVisibility(View.GONE);
        }
    }

    private void showLoadingBuffer() {
        if (mRlLoading != null) {
            mRlLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens CameraZoomActivity with the selected id, the whole list and the stream mode. It
     * assumes mCameras is loaded and the selection is in range.
     */
    public void callFullscreenMode() {
        Intent it = new Intent(getActivity(), CameraZoomActivity.class);
        it.putExtra("selected_camera", mCameras.get(mIdSelectedPosition).getId());
        it.putExtra("list_cameras", mCameras);
        it.putExtra("is_rtsp", mIsRtsp);
        // Started from the fragment, so onActivityResult above gets the position back.
        startActivityForResult(it, 1);

        if (mIsRtsp) {
            // The player here is released after the zoom activity starts; a later onResume sets it
            // up again through setupCamera.
            mRtsp.releasePlayer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears this fragment from rotateInterface, as onStop also does.
        rotateInterface.setSelectedFragment(null);
    }

    /**
     * Reads the name stored by newInstance; it is null for the one-argument factory.
     */
    private String getLayoutName() {
        return getArguments().getString(LAYOUT_NAME);
    }

    public boolean isLayout() {
        return getLayoutName() != null;
    }

    /**
     * Adds the camera menu only while the drawer is closed and the server is not a cloud one. In
     * that case cloud servers get no menu from here.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!((DGuardMainActivity) getActivity()).isOpenDrawer()) {
            if (!NetworkUtils.isCloud(SessionTimeOutUtil.getServer(), getActivity())) {
                inflater.inflate(R.menu.menu_cameras_grid, menu);

                SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
                SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
                if (null != searchManager) {
                    searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
                }
                // Each keystroke filters the adapter's list. Returning false leaves submit
                // handling to the SearchView.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        if (mRecyclerViewAdapter != null) {
                            mRecyclerViewAdapter.filter(newText);
                        }
                        return false;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }
                });

                // The server-config item appears only for the selected-cameras view, not for a
                // named layout.
                if (!isLayout()) {
                    MenuItem configItem = menu.findItem(R.id.list_server_config);
                    if (configItem != null) {
                        configItem.setVisible(true);
                    }
                }

                // Kept so changeRtspMode can hide resolution choice while RTSP plays.
                mIconResolution = menu.findItem(R.id.view_settings);

            }
        }
    }

    /**
     * Hides the resolution item in RTSP mode. It has no effect before the menu exists.
     */
    private void checkMenuResolutionVisibility(boolean isRtsp) {
        if (mIconResolution != null) {
            mIconResolution.setVisible(!isRtsp);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        rotateInterface.setSelectedFragment(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.view_settings) {
            showDialogResolution();
        }
        if (id == R.id.list_server_config) {
            if (!NetworkUtils.isCloud(SessionTimeOutUtil.getServer(), getActivity())) {
                // Non-cloud servers hide the recycler before navigating to the camera
                // configuration item.
                mRecyclerView.setVisibility(View.GONE);
            }
            ((DGuardMainActivity) getActivity()).onNavigationDrawerItemSelected(10);
        }
        if (id == android.R.id.home) {
            ((DGuardMainActivity) getActivity()).onNavigationDrawerItemSelected(2);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows RESOLUTIONS as a single-choice list with the saved index checked. OK stores the
     * checked index in preferences and in mResolution; Cancel changes nothing.
     */
    private void showDialogResolution() {
        final Activity activity = getActivity();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choice_resolution, null);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, CameraViewHolder.RESOLUTIONS);
        final ListView listView = (ListView) view.findViewById(R.id.listView_choice_resolution);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);

        Integer savedResolution = Prefs.with(getActivity()).getInt("camera_resolution", 1);
        // Example: a saved value of 1 checks the second entry; a saved index outside the array
        // checks nothing.
        for (int i = 0; i < CameraViewHolder.RESOLUTIONS.length; i++) {
            if (savedResolution.equals(i)) {
                listView.setItemChecked(i, true);
            }
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity()).setView(view)
                .setTitle(getString(R.string.lbl_cams_resolution))
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        int selectedPosition = listView.getCheckedItemPosition();
                        Prefs.with(activity.getApplicationContext()).save("camera_resolution", selectedPosition);
                        // Updating the field lets the running JPG loop use the new resolution on
                        // its next request, without a reload.
                        mResolution = listView.getCheckedItemPosition();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.lbl_action_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        alert.create().show();
    }

    /**
     * Layout modes persisted by their int value: 1 for LIST, 2 for GRID, 3 for DESCRIPTION.
     */
    public enum OptionLayout {
        LIST(1), GRID(2), DESCRIPTION(3);

        private final int valor;

        OptionLayout(int valorOpcao) {
            valor = valorOpcao;
        }

        public int getValue() {
            return valor;
        }

        /**
         * Maps a stored value back to its constant and returns null for anything outside 1 to 3.
         */
        public static OptionLayout getType(int optionValue) {
            switch (optionValue) {
                case 1:
                    return LIST;
                case 2:
                    return GRID;
                case 3:
                    return DESCRIPTION;
            }
            return null;
        }
    }
}
