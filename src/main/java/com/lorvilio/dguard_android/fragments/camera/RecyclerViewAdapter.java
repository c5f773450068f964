/*
 * Feeds a RecyclerView of camera thumbnails in a list or grid layout and keeps each visible
 * thumbnail current by reloading its image on a timer. Binding a row tags its image view with the
 * camera id and starts a load chain in downloadImageIntoImageView. Each success or failure posts
 * the next load. The chain stops once the view is rebound to another camera, is hidden, or falls
 * outside the window that the scroll listener keeps in mFirstPositionVisible and
 * mLastPositionVisible. Taps go to the owning CameraSectionFragment, and filter() rebuilds the
 * shown list from a copy taken at construction.
 */
package com.lorvilio.dguard_android.fragments.camera;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.business.CameraBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.util.WindowUtil;
import com.lorvilio.dguard_android.util.network.NetworkUtils;
import com.lorvilio.dguard_android.util.ui.DataResponse;
import com.lorvilio.dguard_android.util.ui.DoubleTapView;
import com.lorvilio.dguard_android.util.ui.PabloPicasso;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;

import java.util.ArrayList;
import java.util.Map;

import me.alexrs.prefs.lib.Prefs;

import org.androidannotations.api.BackgroundExecutor;
import org.apache.commons.lang3.StringUtils;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    private static final String PREF_CHECK_RTSP_SUPPORTED = "support_rtsp";
    private static final Integer DEFAULT_MILLIS_REFRESH_IMAGE_RTSP = 5000;
    private Integer mSizeHeightVideoView;
    private Integer mSizeWidthVideoView;
    /**
     * Milliseconds between thumbnail reloads. It is read at each bind and at each scheduled
     * reload, so an interval the constructor's background task sets later applies only to loads
     * started after it arrives.
     */
    private Integer mRefreshMillis = DEFAULT_MILLIS_REFRESH_IMAGE_RTSP;
    /**
     * Inclusive window of positions allowed to keep reloading. Both ends stay 0 until the first
     * scroll event updates them, so until then only position 0 passes the window checks.
     */
    private Integer mFirstPositionVisible = 0;
    private Integer mLastPositionVisible = 0;
    private Integer mBackgroundColorThumbnail = 0;
    /**
     * This is the caller's list object itself, so filter() also clears and refills the caller's
     * list.
     */
    private ArrayList<Camera> mCameras;
    private Activity mContext;
    private Fragment mFragment;
    private boolean mIsGridMode;
    /**
     * Position last handed to the fragment's setupCamera. A tap on the same position is ignored
     * unless a filter is active.
     */
    private Integer mIdSelectedPosition;
    private ServidorBusiness mServer;
    private CameraBusiness mCameraBusiness;
    private Boolean mIsKeepProportion;
    /**
     * Full camera list, copied once at construction; filter() always rebuilds mCameras from this
     * copy.
     */
    private ArrayList<Camera> mCamerasFilter;
    private Boolean mIsRtsp;


    RecyclerViewAdapter(Activity context, ArrayList<Camera> camera, final Fragment fragment, final int idSelectedPosition, boolean mode) {
        this.mCameras = camera;
        this.mContext = context;
        this.mFragment = fragment;
        this.mIsGridMode = mode;
        this.mIdSelectedPosition = idSelectedPosition;
        this.mServer = ServidorBusiness.getCurrentInstance(mContext);
        this.mCameraBusiness = new CameraBusiness(mServer.getServidor(), mContext);
        // Keep-proportion flag stored per server under "KP" plus the server. True letterboxes
        // thumbnails (FIT_CENTER) instead of stretching them (FIT_XY).
        this.mIsKeepProportion = Prefs.with(mContext).getBoolean("KP" + mServer.getServidor(), false);
        this.mCamerasFilter = new ArrayList<>(mCameras);
        this.mIsRtsp = Prefs.with(context).getBoolean(PREF_CHECK_RTSP_SUPPORTED, false);
        this.mBackgroundColorThumbnail = WindowUtil.getColorFromAttrThumbnail(mContext);
        try {
            // Ask the server for its thumbnail refresh settings
            BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
                @Override
                public void execute() {
                    ServidorBusiness server = ServidorBusiness.getCurrentInstance(context);
                    try {
                        String resultOk = NetworkUtils.executeRequest(server.getServidor(), context, "mobile/getThumbnailRefreshEnabled.cgi");
                        // Only "OK", in any case, fetches an interval. "DISABLED" sets three
                        // minutes, and any other reply or any caught failure leaves the five
                        // second default. Example: a reply of "10" gives 10 * 1000 = 10000 ms,
                        // while "0" gives 30 ms.
                        if (resultOk.toUpperCase().equals("OK")) {
                            String thumbnailrefreshtime = NetworkUtils.executeRequest(server.getServidor(), context, "mobile/getThumbnailRefreshTime.cgi");
                            if (!thumbnailrefreshtime.equals("0")) {
                                mRefreshMillis = Integer.parseInt(thumbnailrefreshtime) * 1000;
                            } else {
                                mRefreshMillis = 30;
                            }
                        } else if (resultOk.toUpperCase().equals("DISABLED")) {
                            mRefreshMillis = 3 * 60 * 1000;
                        }
                    } catch (Exception e) {}
                }
            });
        } catch (Exception e){}
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // The scroll listener is added only if items exist at attach time. With an empty list, the
        // window stays at 0..0 for this attachment.
        if (getItemCount() > 0) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    resetValuePositionsItems(manager);
                }
            });
        }
    }

    /**
     * Turns the layout manager's visible range into the refresh window. A first position of -1
     * becomes 0. The last visible position is widened by one so the row just past the screen keeps
     * refreshing, unless that would exceed getItemCount(). A last position of -1 leaves the
     * previous end unchanged. Example: ten items with rows 2 to 4 visible give a window of 2 to 5.
     */
    private void resetValuePositionsItems(RecyclerView.LayoutManager manager) {
        int lastPosition = getLastPosition(manager);
        int firstPosition = getFirstPosition(manager);
        mFirstPositionVisible = firstPosition != -1 ? firstPosition : 0;
        if (lastPosition != -1) {
            lastPosition = lastPosition + 1;
            mLastPositionVisible = lastPosition <= getItemCount() ? lastPosition : lastPosition - 1;
        }
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so the first branch covers both; the adapter
     * therefore needs one of these two managers for the cast to succeed.
     */
    private int getLastPosition(RecyclerView.LayoutManager manager) {
        return manager instanceof LinearLayoutManager ? ((LinearLayoutManager) manager).findLastVisibleItemPosition() : ((GridLayoutManager) manager).findLastVisibleItemPosition();
    }

    private int getFirstPosition(RecyclerView.LayoutManager manager) {
        return manager instanceof LinearLayoutManager ? ((LinearLayoutManager) manager).findFirstVisibleItemPosition() : ((GridLayoutManager) manager).findFirstVisibleItemPosition();
    }

    @Override
    public RecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutID;
        // The layout is chosen when a holder is created, from the mode current at that moment.
        if (mIsGridMode) {
            layoutID = R.layout.item_playlist_camera_grid;
        } else {
            layoutID = R.layout.item_playlist_camera;
        }
        final View view = LayoutInflater.from(parent.getContext()).inflate(layoutID, parent, false);

        return new RecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewAdapter.ViewHolder holder, final int position) {
        // Rows whose layout has no video_view are left unbound.
        if (holder.videoView != null) {
            ImageView.ScaleType type = mIsKeepProportion ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY;
            holder.videoView.setScaleType(type);
            holder.videoView.setGestureListener(new GestureDetector.SimpleOnGestureListener());
            // Clearing the drawable keeps the previous camera's frame from showing in this
            // recycled view while the new one loads.
            holder.videoView.setImageDrawable(null);
            holder.cameraName.setText(StringUtils.capitalize(mCameras.get(position).getName().toLowerCase()));
            holder.cardView.setOnClickListener(clickListenerCamera(position));
            // The tag marks which camera this view currently shows. Pending load callbacks compare
            // it with their own id to notice that the holder was rebound.
            holder.videoView.setTag(mCameras.get(position).getId());
            String url = mCameraBusiness.getURL(mCameras.get(position));
            downloadImageIntoImageView(mServer.getHeaders(), url, holder.videoView, holder.cameraDate, mRefreshMillis, mCameras.get(position).getId(), position);
            // Runs for position 0 only until its measured size is recorded, so later downloads can
            // request images at that size. It also starts camera 0 in the fragment, hiding the
            // loading buffer first unless RTSP support is stored as enabled.
            if (position == 0 && mSizeHeightVideoView == null) {
                // Remember the thumbnail size once it has been laid out
                holder.cardView.post(new Runnable() {
                    @Override
                    public void run() {
                        mSizeHeightVideoView = holder.videoView.getMeasuredHeight();
                        mSizeWidthVideoView = holder.videoView.getMeasuredWidth();
                    }
                });
                if (!mIsRtsp) {
                    ((CameraSectionFragment) mFragment).hideLoadingBuffer();
                }
                ((CameraSectionFragment) mFragment).setupCamera(0);
            }
        }
    }

    private View.OnClickListener clickListenerCamera(final Integer position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Under a filter, positions no longer match the earlier list, so the same position
                // may now be a different camera; such taps are therefore always passed on.
                if (!mIdSelectedPosition.equals(position) || isFiltered()) {
                    mIdSelectedPosition = position;
                    ((CameraSectionFragment) mFragment).setupCamera(mIdSelectedPosition);
                }
            }
        };
    }

    /**
     * Compares sizes only, so a query that matches every camera counts as no filter.
     */
    private boolean isFiltered() {
        return mCamerasFilter.size() != mCameras.size();
    }

    @Override
    public int getItemCount() {
        return mCameras.size();
    }

    private void downloadImageIntoImageView(final Map<String, String> headers, String urlStream, final DoubleTapView viewer, final TextView cameraTime, final int time, String idCamera, int position) {
        // Request the image at the measured thumbnail size when known
        final String url = mSizeHeightVideoView == null || mSizeWidthVideoView == null || urlStream.contains("&resolucao=") ? urlStream : urlStream.concat("&resolucao=").concat(String.valueOf(mSizeWidthVideoView)).concat("x").concat(String.valueOf(mSizeHeightVideoView));

        // The size suffix is added at most once, because reloads pass back the already suffixed
        // url and the contains check leaves it as is. Example: a 320 by 180 view adds
        // "&resolucao=320x180". Both memory policies bypass Picasso's memory cache, so each reload
        // fetches a fresh frame.
        PabloPicasso.with(mContext, headers)
                .load(url)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .noPlaceholder()
                .noFade()
                .into(viewer, new Callback() {
                    @Override
                    public void onSuccess() {
                        // When the tag no longer matches this camera, no further reload is
                        // scheduled and the view is cleared.
                        if (viewer.getTag() == idCamera) {
                            final Handler handler = new Handler();
                            // Response details are looked up by the exact url that was loaded. A
                            // missing entry, or a layout without a date view, skips the timestamp.
                            DataResponse response = PabloPicasso.responseData.get(url);
                            if (cameraTime != null && response != null) {
                                String date;
                                // A date view tagged "hour" shows only the hour. Any other tag, or
                                // none, shows the capitalised full day and hour.
                                if (cameraTime.getTag() == null || !cameraTime.getTag().equals("hour")) {
                                    date = StringUtils.capitalize(response.getFullDayAndHour().toLowerCase());
                                } else {
                                    date = response.getHour();
                                }
                                cameraTime.setText(date);
                            }
                            // A Handler made on the calling thread runs the next reload there
                            // after the delay this call was given.
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    // Refreshes again only while the view still carries this
                                    // camera's id and the position lies in the visible window. It
                                    // reads mRefreshMillis anew, so an interval received from the
                                    // server applies from the next cycle.
                                    if (viewer.getTag() == idCamera && position >= mFirstPositionVisible && position <= mLastPositionVisible) {
                                        if (viewer.isShown()) {
                                            downloadImageIntoImageView(headers, url, viewer, cameraTime, mRefreshMillis, idCamera, position);
                                        }
                                    }
                                }
                            }, time);
                        } else {
                            clearVideoView(viewer);
                        }
                    }

                    @Override
                    public void onError() {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // The view now shows another camera, whose own load this must not
                                // cancel.
                                if (viewer.getTag() != idCamera) {
                                    return;
                                }
                                DataResponse response = PabloPicasso.responseData.get(url);
                                // A failure whose response is text keeps the image and lengthens
                                // the next delay by 10 ms while it is under 2000 ms. Other
                                // failures paint the thumbnail background colour and retry at the
                                // same delay. Example: starting from 30 ms, text failures wait 40,
                                // then 50, and so on up to 2000.
                                int currentTime = time;
                                if (response == null || !response.isText()) {
                                    viewer.setBackgroundColor(mBackgroundColorThumbnail);
                                } else if (time < 2000) {
                                    currentTime += 10;
                                }
                                // Unlike the success path, a retry outside the window or on a
                                // hidden view also clears the image and cancels its request.
                                if (position >= mFirstPositionVisible && position <= mLastPositionVisible) {
                                    if (viewer.isShown()) {
                                        downloadImageIntoImageView(headers, url, viewer, cameraTime, currentTime, idCamera, position);
                                    } else {
                                        clearVideoView(viewer);
                                    }
                                } else {
                                    clearVideoView(viewer);
                                }
                            }
                        }, time);
                    }
                });

    }

    /**
     * Cancels any Picasso request still attached to the view and blanks its image; a null view is
     * ignored.
     */
    private void clearVideoView(DoubleTapView viewer) {
        if (viewer != null) {
            PabloPicasso.with(mContext, mServer.getHeaders()).cancelRequest(viewer);
            viewer.setImageBitmap(null);
        }
    }

    /**
     * Only changes which layout newly created holders inflate, then asks for every row to be
     * rebound.
     */
    public void changeLayoutMode(boolean mode) {
        mIsGridMode = mode;
        notifyDataSetChanged();
    }

    /**
     * Case-insensitive substring match on camera names against the construction-time copy; an
     * empty query restores every camera. Positions shift as a result, which is why taps under a
     * filter always reach the fragment.
     */
    public void filter(String query) {
        mCameras.clear();
        if (query.isEmpty()) {
            mCameras.addAll(mCamerasFilter);
        } else {
            String text = query.toLowerCase();
            for (Camera camera : mCamerasFilter) {
                if (camera.getName().toLowerCase().contains(text)) {
                    mCameras.add(camera);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one row. cameraDate may be absent from a layout, which the load callback
     * checks before use.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView cameraName;
        DoubleTapView videoView;
        CardView cardView;
        TextView cameraDate;

        public ViewHolder(View v) {
            super(v);
            cameraName = (TextView) v.findViewById(R.id.info_text);
            videoView = (DoubleTapView) v.findViewById(R.id.video_view);
            cardView = (CardView) v.findViewById(R.id.card_view);
            cameraDate = (TextView) v.findViewById(R.id.date_text);
        }
    }

}
