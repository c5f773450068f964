/*
 * Holds one camera cell and acts as a Toro player. bind sets the camera name, a double-tap handler
 * and mediaUri; the Toro container later calls initialize, play, pause and release. initialize
 * creates the player helper from mediaUri only when none exists, so bind must run before it, and
 * release drops the helper so the next initialize builds a new one. A double tap releases playback
 * and opens VideoZoomActivity with the camera's details. displayVideo fades the bg overlay out
 * while playing and back in when stopped.
 */
package com.lorvilio.dguard_android.fragments.video;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.cameras.VideoZoomActivity;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.util.ui.DoubleTapView;

import im.ene.toro.ToroPlayer;
import im.ene.toro.ToroUtil;
import im.ene.toro.exoplayer.SimpleExoPlayerViewHelper;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

class BasicPlayerViewHolder extends RecyclerView.ViewHolder implements ToroPlayer{

    /**
     * Layout that the adapter's onCreateViewHolder inflates for each cell.
     */
    static final int LAYOUT_RES = R.layout.video_vh_exoplayer_basic;
    /**
     * Null until initialize runs and again after release, so each playback method here checks it
     * before use.
     */
    SimpleExoPlayerViewHelper helper;
    Uri mediaUri;

    /**
     * Set on double tap. While true, play() is ignored so this cell stays stopped while the zoom
     * screen shows the stream; cleared when the cell is initialized again.
     */
    boolean isFullscreen = false;

    SimpleExoPlayerView playerView;

    TextView tvCamera;

    DoubleTapView doubleTapView;

    View bg;

    public BasicPlayerViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        playerView = (SimpleExoPlayerView) itemView.findViewById(R.id.player);
        tvCamera = (TextView) itemView.findViewById(R.id.tvCamera);
        doubleTapView= (DoubleTapView) itemView.findViewById(R.id.imgGridItem);
        bg = itemView.findViewById(R.id.bg);
    }

    @Override
    public View getPlayerView() {
        return playerView;
    }

    @Override
    public PlaybackInfo getCurrentPlaybackInfo() {
        // With no helper, a new default PlaybackInfo is returned.
        return helper != null ? helper.getLatestPlaybackInfo() : new PlaybackInfo();
    }

    @Override
    public void initialize(Container container, PlaybackInfo playbackInfo) {
        if (helper == null) {
            helper = new SimpleExoPlayerViewHelper(container, this, mediaUri);
        }
        isFullscreen = false;
        helper.initialize(playbackInfo);
    }

    @Override
    public void play() {
        if (helper != null && ! isFullscreen){
            helper.play();
            displayVideo(true);
        }
    }

    @Override
    public void pause() {
        if (helper != null){
            helper.pause();
            displayVideo(false);
        }
    }

    @Override
    public boolean isPlaying() {
        return helper != null && helper.isPlaying();
    }

    @Override
    public void release() {
        // When playing, the player is paused, muted and stopped before release. The next block
        // then runs whenever a helper exists, releasing it and clearing the reference so
        // initialize builds a fresh one.
        if (isPlaying()) {
            helper.pause();
            playerView.getPlayer().setVolume(0);
            playerView.getPlayer().stop();
            helper.release();
            displayVideo(false);
        }
        if (helper != null) {
            helper.release();
            helper = null;
            displayVideo(false);
        }


    }

    @Override
    public boolean wantsToPlay() {
        // Asks to play only when the visible-area offset inside the parent is at least 0.85. For
        // example, 0.9 qualifies and 0.8 does not.
        return ToroUtil.visibleAreaOffset(this, itemView.getParent()) >= 0.85;
    }

    @Override
    public int getPlayerOrder() {
        // The container ranks cells by their position in the adapter.
        return getAdapterPosition();
    }

    @Override
    public void onContainerScrollStateChange(Container container, int newState) {
    }

    @Override
    public String toString() {
        return "ExoPlayer{" + hashCode() + " " + getAdapterPosition() + "}";
    }

    void bind(final Activity activity, final Camera camera) {
        tvCamera.setText(camera.getName());
        // The listener is replaced on every bind, so a recycled cell opens the camera it now
        // shows.
        doubleTapView.setGestureListener(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                // Returning true on down lets the gesture detector go on to report the double tap.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                isFullscreen = true;
                release();
                Intent intent = new Intent(activity, VideoZoomActivity.class);
                intent.putExtra("cameraId", camera.getId());
                intent.putExtra("cameraName", camera.getName());
                intent.putExtra("cameraName", camera.getName());
                intent.putExtra("cameraDigest", camera.getDigest());
                intent.putExtra("cameraUrl", camera.getUrl());
                activity.startActivity(intent);
                return true;
            }
        });

        // Only stored here. The helper reads it when initialize creates one, so a helper that
        // already exists keeps playing its earlier URI.
        mediaUri = Uri.parse(camera.getUrl());
    }


    /**
     * Animates bg alpha over 600 ms. true goes from 0.4 to 0 to uncover the video; false goes from
     * 0 back to 0.4 to dim it. Each animation starts from its fixed value, not the current alpha.
     */
    public void displayVideo(boolean isCurrent) {

            if (isCurrent){
                ObjectAnimator fadeOut = ObjectAnimator.ofFloat(bg, "alpha",  .4f, 0f);
                fadeOut.setDuration(600);
                fadeOut.start();
            }else{
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(bg, "alpha", 0f, .4f);
                fadeIn.setDuration(600);
                fadeIn.start();
            }
        }
    }
