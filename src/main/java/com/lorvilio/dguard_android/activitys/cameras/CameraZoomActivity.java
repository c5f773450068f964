/*
 * Shows a full-screen, swipeable pager of the cameras passed in the intent and, when started with
 * IS_RTSP, drives one RtspPlayer for the page in view. onResume calls doRequest, which builds a
 * new CameraZoomViewPagerAdapter, moves the pager to the selected camera and records the page in
 * the static currentPosition. The page-change listener stops playback while pages move and, once
 * scrolling has rested for a second, sets the player up on the current page. Public methods save a
 * snapshot (waiting for the storage permission if needed), show a preset dialog that moves the
 * camera off the main thread, and show a resolution dialog whose choice goes to preferences. Back
 * returns the last page index as the activity result.
 */
package com.lorvilio.dguard_android.activitys.cameras;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.adapter.CameraZoomViewPagerAdapter;
import com.lorvilio.dguard_android.adapter.PresetListAdapter;
import com.lorvilio.dguard_android.business.PTZBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.fragments.camera.CameraSectionFragment;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.Preset;
import com.lorvilio.dguard_android.util.ReloaderSettings;
import com.lorvilio.dguard_android.util.SessionTimeOutUtil;
import com.lorvilio.dguard_android.util.ui.PabloPicasso;
import com.lorvilio.dguard_android.util.ui.RtspPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.alexrs.prefs.lib.Prefs;

import org.androidannotations.api.BackgroundExecutor;

public class CameraZoomActivity extends Activity implements RtspPlayer.RtspListener {

    /**
     * Preference key for the chosen row index into CameraViewHolder.RESOLUTIONS; showFilterPopup
     * reads it with default 1.
     */
    public static final String CAMERA_RESOLUTION = "camera_resolution";
    /**
     * Intent extra with the serializable ArrayList of Camera; doRequest casts and iterates it
     * without a null check, so it must be present.
     */
    public static final String LIST_CAMERA = "list_cameras";
    /**
     * Intent extra with the id of the camera to open first, compared with Camera.getId in
     * doRequest.
     */
    public static final String SELECTED_CAMERA = "selected_camera";
    /**
     * Intent extra that decides in onCreate whether mRtsp is created.
     */
    public static final String IS_RTSP = "is_rtsp";
    /**
     * Bundle key for the pager lock, written in onSaveInstanceState and read back in onCreate
     * after recreation.
     */
    private static final String IS_LOCKED_ARG = "isLocked";
    /**
     * Request code of the storage prompt; onRequestPermissionsResult resumes a waiting save only
     * for this code.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both are requested together, but verifyStoragePermissions and onRequestPermissionsResult
     * check only the write permission.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Null unless the start intent has IS_RTSP true. Lifecycle and listener code check it, but
     * initializeVideo, releasePlayer and isPlaying call it directly, so they need an RTSP start.
     */
    private RtspPlayer mRtsp = null;
    private ViewPager mViewPager;
    /**
     * Time in ms when scrolling last came to rest while a player exists; compared with
     * mLastStartInstance to keep player setups more than 1000 ms apart.
     */
    private long mLastMotion = 0;
    /**
     * The mLastMotion value at the last player setup; 0 means no setup has happened yet in this
     * instance.
     */
    private long mLastStartInstance = 0;
    /**
     * Loading overlay and its rate text, shown, updated and hidden by the RtspListener callbacks.
     */
    private RelativeLayout mProgressLayout;
    private TextView mTextRateLoading;
    /**
     * The image and camera of a save that waits for the storage permission.
     */
    private ImageView mPendingImage;
    private Camera mPendingCamera;
    /**
     * Static, so it is shared by every instance and read by getPositionBars. onPageSelected and
     * doRequest update it.
     */
    private static int currentPosition;

    /**
     * Static and replaced on every doRequest, so getPositionBars and the listener see the adapter
     * of the latest resume; the listener's calls assume doRequest has already set it.
     */
    static CameraZoomViewPagerAdapter mAdapter = null;

    /**
     * Static views of the current page, filled in by getPositionBars.
     */
    public static LinearLayout topBar;
    public static LinearLayout bottomBar;
    public static FrameLayout seekBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView; Android refuses window features once content has been
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_view_pager);

        ReloaderSettings.reload(this);
        // The layout's pager is cast to HackyViewPager, which carries the lock state restored
        // below and saved in onSaveInstanceState.
        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
        mProgressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        mTextRateLoading = (TextView) findViewById(R.id.rateLoading);

        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean(IS_LOCKED_ARG, false);
            ((HackyViewPager) mViewPager).setLocked(isLocked);
        }

        // Registered before any adapter exists; the adapter arrives in onResume through doRequest.
        mViewPager.addOnPageChangeListener(sListenerAdapterChanges);

        // A start with IS_RTSP true creates the player, a fresh one or a recreated one alike.
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra(IS_RTSP, false)) {
                mRtsp = new RtspPlayer(this, this);
            }
        }

        Log.i("TAG", String.valueOf(getResources().getConfiguration().locale.getDisplayLanguage()));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Writes the image as a JPEG at quality 100 to Pictures/<app_client_name>/<camera
     * name>-<millis>.jpg. For camera "Door" the file is "Door-<millis>.jpg". Without a
     * BitmapDrawable the error snackbar shows.
     */
    public void saveImageOnDisk(ImageView img, Camera camera) {

        // Without the permission the save waits for the answer in onRequestPermissionsResult.
        if (!verifyStoragePermissions(this)) {
            mPendingImage = img;
            mPendingCamera = camera;
            return;
        }

        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/" + getResources().getString(R.string.app_client_name));
        // The millisecond stamp keeps repeated saves of one camera from sharing a file name.
        File imageFile = new File(directory, camera.getName() + "-" + System.currentTimeMillis() + ".jpg");

        try {

            // mkdirs also returns false when the folder already exists, so its result is ignored;
            // a folder that cannot be made surfaces as an IOException from FileOutputStream and
            // the error snackbar.
            directory.mkdirs();

            // With no frame in the photo view, as while RTSP plays, the save fails like a write.
            if (!(img.getDrawable() instanceof BitmapDrawable)) {
                throw new IOException("no frame shown");
            }
            Bitmap imageToSave = ((BitmapDrawable) img.getDrawable()).getBitmap();
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting; the image is encoded into memory before
            // anything is written.
            imageToSave.compress(Bitmap.CompressFormat.JPEG, 100, bs);

            InputStream inputStream = new ByteArrayInputStream(bs.toByteArray());
            OutputStream outputStream = new FileOutputStream(imageFile);

            // For a ByteArrayInputStream available() is the full remaining length, so the buffer
            // holds the whole JPEG and the single read fills it.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);

            // finally closes the file even when the write fails; the exception still reaches the
            // catch below.
            try {
                outputStream.write(buffer);
            } finally {
                outputStream.close();
            }
            inputStream.close();

            // Registers the new file with the media scanner so gallery apps can list it; the
            // completion callback does nothing.
            MediaScannerConnection.scanFile(this, new String[] { imageFile.toString() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {

                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });

            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.msg_tip_cams_download_success, Snackbar.LENGTH_LONG);

            // The Share action offers the saved file to other apps as image/jpeg through a
            // chooser.
            snackbar.setAction(R.string.lbl_action_share, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/jpeg");

                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imageFile.getAbsolutePath())));
                    startActivity(Intent.createChooser(share, getString(R.string.lbl_action_share)));
                }

            });

            snackbar.show();

        } catch (IOException e) {

            // Declared final so its own Close action can dismiss it.
            final Snackbar snackBar = Snackbar.make(findViewById(android.R.id.content), R.string.error_cams_image_download, Snackbar.LENGTH_LONG);

            snackBar.setAction(R.string.lbl_action_close, new View.OnClickListener() {

                @Override

                public void onClick(View v) {

                    snackBar.dismiss();

                }
            });

            snackBar.show();
        }
    }

    /**
     * Shows the given presets as a single-choice list; Go to sends the checked preset for this
     * camera through PTZBusiness on the current server, and Cancel closes the dialog.
     */
    public void showPresets(View view, final Camera camera, List<Preset> presets) {

        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.dialog_choice_resolution, null);

        final AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setView(promptsView);

        final ListView listView = (ListView) promptsView.findViewById(R.id.listView_choice_resolution);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        final PresetListAdapter presetListAdapter = new PresetListAdapter(presets, this);

        listView.setAdapter(presetListAdapter);

        // The activity is kept as a Context for the nested listeners and cast back to Activity for
        // PTZBusiness.
        final Context ac = this;
        alert.setTitle(getString(R.string.title_dialog_cams_presets))
                .setCancelable(true)

                .setPositiveButton(R.string.lbl_action_goto,

                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {

                                // The move runs on BackgroundExecutor, off the main thread, with a
                                // delay of 0.
                                BackgroundExecutor.execute(

                                        new BackgroundExecutor.Task("", 0, "") {

                                            @Override
                                            public void execute() {
                                                try {
                                                    ServidorBusiness servidorBusiness = ServidorBusiness.getCurrentInstance(ac);

                                                    // getCheckedItemPosition returns -1 when no row is
                                                    // checked; anything the lookup or move throws is
                                                    // caught and dropped below, so the dialog reports
                                                    // nothing.
                                                    Preset preset = presetListAdapter.getItem(listView.getCheckedItemPosition());

                                                    PTZBusiness ptzBusiness = new PTZBusiness(servidorBusiness.getServidor(), (Activity) ac);

                                                    ptzBusiness.move(preset, camera);

                                                } catch (Throwable e) {
                                                }
                                            }

                                        });

                            }

                        }).setNegativeButton(R.string.lbl_action_cancel,

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDia = alert.create();

        alertDia.show();

    }

    /**
     * Shows the resolutions as a single-choice list with the saved one checked, and on OK saves
     * the index of the checked row.
     */
    public void showFilterPopup(View view, final ImageView photo) {

        LayoutInflater li = LayoutInflater.from(this);

        View promptsView = li.inflate(R.layout.dialog_choice_resolution, null);

        final AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setView(promptsView);

        final ListView listView = (ListView) promptsView
                .findViewById(R.id.listView_choice_resolution);

        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        String[] items = CameraViewHolder.RESOLUTIONS.clone();

        // The label goes into the dialog's own copy, so the shared RESOLUTIONS keep "original".
        items[(items.length - 1)] = getString(R.string.lbl_cams_resolution_mode);

        ArrayAdapter<String> listAdapter = new ArrayAdapter<>(this,

                android.R.layout.simple_list_item_single_choice, items);

        listView.setAdapter(listAdapter);

        // With nothing saved, default 1 checks the second row. The loop checks the row whose index
        // equals the stored value, e.g. stored 2 checks the third; a stored value outside 0 to 3
        // checks none.
        Integer selectedItem = Prefs.with(this).getInt(CAMERA_RESOLUTION, 1);
        for (int i = 0; i < CameraViewHolder.RESOLUTIONS.length; i++) {
            if (selectedItem.equals(i)) {
                listView.setItemChecked(i, true);
            }
        }

        final Context ac = this;
        alert.setTitle(getString(R.string.lbl_cams_resolution))
                .setCancelable(true)

                .setPositiveButton(R.string.ok,

                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {

                                // With no row checked ListView returns -1, and that value is saved
                                // as is.
                                int selectedItem = listView.getCheckedItemPosition();

                                Prefs.with(ac.getApplicationContext()).save(CAMERA_RESOLUTION, selectedItem);

                                dialog.dismiss();

                            }

                        }).setNegativeButton(R.string.lbl_action_cancel,

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDia = alert.create();

        alertDia.show();

    }

    /**
     * requestPermissions returns at once. The user's answer arrives later under request code 1, so
     * false tells the caller to wait for it.
     */
    public static boolean verifyStoragePermissions(Activity activity) {

        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The waiting save goes ahead once the write permission is granted.
        if (requestCode == REQUEST_EXTERNAL_STORAGE && mPendingImage != null
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            saveImageOnDisk(mPendingImage, mPendingCamera);
        }
        // Cleared whatever the answer, so a denied request drops the waiting save; the retry above
        // passes verifyStoragePermissions because the permission is now granted.
        mPendingImage = null;
        mPendingCamera = null;
    }

    @Override
    protected void onStop() {
        // Both onPause and onStop stop the adapter, but of the lifecycle methods only onStop halts
        // the player, so a paused but still visible screen leaves the player running.
        super.onStop();
        if (mAdapter != null) {
            mAdapter.stop();
        }
        if (mRtsp != null) {
            mRtsp.stopPlayer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdapter != null) {
            mAdapter.stop();
        }
    }

    @Override
    protected void onResume() {
        // Each resume builds a fresh adapter through doRequest before resuming the player.
        super.onResume();
        doRequest();
        if (mRtsp != null) {
            mRtsp.play();
        }
    }

    public void doRequest() {

        // Image loading is set up with the current server's headers before the adapter is created.
        PabloPicasso.with(this, ServidorBusiness.getCurrentInstance(this).getHeaders());

        ArrayList<Camera> cameras = (ArrayList<Camera>) getIntent().getSerializableExtra(CameraZoomActivity.LIST_CAMERA);

        mAdapter = new CameraZoomViewPagerAdapter(this, cameras);

        mViewPager.setAdapter(mAdapter);

        String selectedCameraId = getIntent().getStringExtra(CameraZoomActivity.SELECTED_CAMERA);

        // There is no break, so with repeated ids the last match wins; with no match or a null
        // selected id the pager stays on page 0. For ids A, B, C with B selected it opens at index
        // 1.
        for (int j = 0; j < cameras.size(); j++) {
            Camera camera = cameras.get(j);
            if (camera.getId().equals(selectedCameraId)) {
                mViewPager.setCurrentItem(j);
            }
        }
        // onPageSelected does not run when the pager stays on page 0, so the page is read here.
        currentPosition = mViewPager.getCurrentItem();

        SessionTimeOutUtil.init(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);

    }

    private boolean isViewPagerActive() {
        return (mViewPager != null && mViewPager instanceof HackyViewPager);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (isViewPagerActive()) {
            outState.putBoolean(IS_LOCKED_ARG, ((HackyViewPager) mViewPager).isLocked());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStartLoading() {
        // Clears a rate left from an earlier load before the overlay is shown.
        mTextRateLoading.setText("");
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlaying() {

    }

    @Override
    public void onFinishLoading() {
        if (mProgressLayout.getVisibility() == View.VISIBLE) {
            mProgressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadingRate(float rate) {
        // String.format uses the default locale, so 12.5f shows as 12.5% or, where decimal commas
        // apply, 12,5%.
        mTextRateLoading.setText(String.format("%.1f", rate).concat("%"));
    }

    @Override
    public void onErrorLoading(String error) {
        // Posts to the main looper so views are changed on the UI thread even when the player
        // reports from another thread; it hides the overlay, then calls changeRtspMode for the
        // current page.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                onFinishLoading();
                mAdapter.changeRtspMode(currentPosition, false, true, false);
            }
        });
    }

    public void initializeVideo(TextureView surfaceView, Camera camera, String url) {
        mRtsp.setupInstance(surfaceView, camera, url);
    }

    @Override
    public void onBackPressed() {
        // The caller receives the last page index under the key result; setResult has to run
        // before finish for it to be delivered.
        Bundle bundle = new Bundle();
        bundle.putInt("result", currentPosition);

        Intent intent = new Intent(CameraZoomActivity.this, CameraSectionFragment.class);
        intent.putExtras(bundle);
        this.setResult(RESULT_OK, intent);
        super.finish();
        super.onBackPressed();
    }

    public void releasePlayer() {
        mRtsp.releasePlayer();
    }

    public boolean isPlaying() {
        return mRtsp.isPlaying();
    }

    public static void getPositionBars() {
        // Needs doRequest to have set mAdapter; reads the bars and seek bar of the page in
        // currentPosition.
        topBar = mAdapter.getBarBottons(currentPosition, R.id.topbar);
        bottomBar = mAdapter.getBarBottons(currentPosition, R.id.bottombar);
        seekBar = mAdapter.getSeekBar(currentPosition, R.id.fl_seek_bar);
    }

    /**
     * Field initializers run during construction, so the listener exists by the time onCreate
     * registers it.
     */
    private ViewPager.OnPageChangeListener sListenerAdapterChanges = listenerRtspChange();

    private ViewPager.OnPageChangeListener listenerRtspChange() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Called repeatedly while pages move, so a playing stream stops as soon as a swipe
                // starts.
                if (mRtsp != null && mRtsp.isPlaying()) {
                    mRtsp.stopPlayer();
                }

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // Work happens only once scrolling has come to rest; the adapter's snackbar is
                // closed and the seek bar checked for the page now shown.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mAdapter.closeSnackBar();

                    if (mRtsp != null) {
                        mLastMotion = Calendar.getInstance().getTime().getTime();
                    }

                    // The resting page is captured so the delayed run can tell whether the user
                    // has moved on.
                    final int position = currentPosition;

                    mAdapter.checkSeekbar(currentPosition);

                    if (mRtsp != null) {
                        // No new setup while recorded video plays, or when the last setup came at
                        // most 1000 ms before this rest. E.g. setup at 5000 and rest at 5600 gives
                        // 600, so nothing is scheduled.
                        if (mAdapter.isPlayingVideoRecorded() || (mLastStartInstance != 0 && (mLastMotion - mLastStartInstance) <= 1000)) {
                            return;
                        }

                    }


                    // After one second, without a player the adapter only marks the page selected.
                    // With one, the player is set up on the current page if none was set up yet,
                    // or if the rest came over 1000 ms after the last setup and the page is
                    // unchanged. E.g. rest at 7000 after setup at 5000 gives 2000, so at 8000 the
                    // same page starts and mLastStartInstance becomes 7000. mLastMotion is read
                    // when this runs, so a later rest counts instead.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            if (mRtsp == null) {
                                mAdapter.setCameraSelected(currentPosition);
                                return;
                            }

                            if (mLastStartInstance == 0 || ((mLastMotion - mLastStartInstance) > 1000 && position == currentPosition)) {
                                if (!mAdapter.isPlayingVideoRecorded()) {
                                    mLastStartInstance = mLastMotion;
                                    mRtsp.setupInstance(mAdapter.getSurfaceView(currentPosition), mAdapter.getCamera(currentPosition), null);
                                }
                            }

                        }

                    }, 1000);
                }


            }
        };
    }

}
