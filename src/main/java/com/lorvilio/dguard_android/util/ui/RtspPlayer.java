/*
 * Plays a camera's RTSP stream with LibVLC into a TextureView or SurfaceView and reports progress
 * through RtspListener. setupInstance picks the view and goes through initSetup, which throttles
 * setups to one per 2 seconds, then setup, which cancels any pending URL lookup and either starts
 * TaskLoadStreamRtsp when the camera has no stream URL yet or builds the player and plays.
 * TaskLoadStreamRtsp answers through requestCompleted or requestFailed. LibVLC events arrive in
 * onEvent, which maps buffering, playing, end and error to listener calls. resetPlayer drops only
 * the MediaPlayer, while releasePlayer also frees LibVLC.
 */
package com.lorvilio.dguard_android.util.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.TextureView;

import com.lorvilio.dguard_android.model.Camera;

import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class RtspPlayer implements MediaPlayer.EventListener, TaskLoadStreamRtsp.StatusResponse {

    public static final String TAG = "RtspPlayer";
    /**
     * Passed to onErrorLoading when the stream ends; EncounteredError passes null instead.
     */
    public static final String ENDREACHED = "EndReached";

    public interface RtspListener {
        void onPlaying();
        void onLoadingRate(float rate);
        void onErrorLoading(String message);
        void onStartLoading();
        void onFinishLoading();
    }

    private Context mContext;
    private Camera mCamera;
    private int mDisplayWidth;
    private int mDisplayHeight;
    private LibVLC mLibvlc;
    private MediaPlayer mMediaPlayer;
    private TextureView mTextureView;
    private SurfaceView mSurfaceView;
    private IVLCVout mVout;
    private RtspListener mListenerState;
    private TaskLoadStreamRtsp mTaskLoadStream;
    private long mPreviousRealtime = 0;
    private static final String ASPECT_RATIO_IMAGE = "16:9";
    private boolean mIsFullscreenMode = false;
    /**
     * Time of the last initSetup call, used for the 2 second throttle.
     */
    private long mLastInitialized = 0;
    private long mInitialized = 0;
    private Thread mThreadListenerTime;

    /**
     * Leaves the display size at 0, so initializePlayer measures the whole screen.
     */
    public RtspPlayer(Context mContext, RtspListener mRtspListener) {
        this.mContext = mContext;
        this.mListenerState = mRtspListener;
    }

    /**
     * A nonzero height here keeps initializePlayer from measuring the screen, so the vout uses
     * this size.
     */
    public RtspPlayer(Context mContext, int mDisplayWidth, int mDisplayHeight, RtspListener mRtspListener) {
        this.mContext = mContext;
        this.mListenerState = mRtspListener;
        this.mDisplayWidth = mDisplayWidth;
        this.mDisplayHeight = mDisplayHeight;
        this.mIsFullscreenMode = false;
    }

    public void setupInstance(final TextureView mTextureView, final Camera camera, final String mUrl) {
        this.mSurfaceView = null;
        this.mTextureView = mTextureView;
        initSetup(camera, mUrl);
    }

    private void initSetup(final Camera camera, final String mUrl) {
        // Trace: the first call finds mLastInitialized 0 and sets up at once; a call 500 ms later
        // is deferred 2000 ms, and if a third call comes before that runs, the deferred check sees
        // less than 2000 ms since the third call and skips, so only the last call of a burst sets
        // up.
        if (System.currentTimeMillis() - mLastInitialized > 2000) setup(camera, mUrl);
        else ((mSurfaceView == null ? mTextureView : mSurfaceView)).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - mLastInitialized > 2000) {
                    setup(camera, mUrl);
                } else {
                    if (mSurfaceView != null) {
                        mSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
                        mSurfaceView.getHolder().setFormat(PixelFormat.OPAQUE);
                    }
                }
            }
        }, 2000);
        // Stamped after the decision, so each call, deferred or not, pushes back any pending
        // deferred run.
        mLastInitialized = System.currentTimeMillis();
    }

    public void setupInstance(final SurfaceView mSurfaceView, final Camera camera, final String mUrl) {
        this.mTextureView = null;
        this.mSurfaceView = mSurfaceView;
        initSetup(camera, mUrl);
    }

    private void setup(final Camera camera, final String mUrl) {
        mCamera = camera;
        // onStartLoading fires before any URL lookup or playback begins.
        mListenerState.onStartLoading();
        // Cancelling the earlier lookup keeps its result from reaching requestCompleted for the
        // wrong camera, since a cancelled AsyncTask does not run onPostExecute.
        clearTaskStream();
        initPlayer(mUrl);
    }

    private void initPlayer(String mUrl) {
        // With no stream URL yet, the old player is dropped and the URL fetched in the background;
        // requestCompleted then builds a player and plays it.
        if (mCamera.getStream_rtsp() == null) {
            resetPlayer();
            mTaskLoadStream = new TaskLoadStreamRtsp((Activity) mContext, RtspPlayer.this);
            mTaskLoadStream.execute(mCamera);
        } else if (mMediaPlayer != null && mMediaPlayer.getMedia() != null) {
            // The player is rebuilt only when its loaded media URI differs from the camera's URL
            // and fullscreen mode is off.
            if (!IsSameUrlPlayerAndCamera() && !mIsFullscreenMode) {
                resetPlayer();
                initializePlayer();
            }
            // A URL passed by the caller takes the place of the camera's stored stream URL.
            if (mUrl == null) setVideoMediaPlayer(mCamera.getStream_rtsp());
            if (mUrl != null) setVideoMediaPlayer(mUrl);
        } else {
            initializePlayer();
            if (mUrl == null) setVideoMediaPlayer(mCamera.getStream_rtsp());
            if (mUrl != null) setVideoMediaPlayer(mUrl);
        }
    }

    private void clearTaskStream() {
        if (mTaskLoadStream != null) {
            mTaskLoadStream.cancel(true);
            mTaskLoadStream = null;
        }
    }


    private boolean IsSameUrlPlayerAndCamera() {
        // Compares the URI strings, so any textual difference, such as an added query, counts as
        // another stream.
        return mMediaPlayer.getMedia().getUri().toString().equals(mCamera.getStream_rtsp());
    }

    @Override
    public void requestCompleted(String url) {
        // The player is null here when initPlayer reset it before starting the lookup, so it is
        // built now.
        if (mMediaPlayer == null) initializePlayer();
        // A null URL leaves the player built but idle, with no listener call after onStartLoading.
        if (url != null) {
            setVideoMediaPlayer(url);
        }
    }

    @Override
    public void requestFailed(String message) {
        mListenerState.onErrorLoading(message);
    }

    /**
     * The order matters: LibVLC before MediaPlayer, and the player before its vout. LibVLC is
     * created once and kept until releasePlayer. The display is measured only when the height is
     * still 0.
     */
    private void initializePlayer() {
        if (mLibvlc == null) createLibVlc();
        createMediaPlayer();
        if (mDisplayHeight == 0) setupMeasureDisplayVideo();
        setupVout();
    }

    private void setupVout() {
        mVout = mMediaPlayer.getVLCVout();
        // Sizes are in pixels, either from the constructor or from setupMeasureDisplayVideo.
        mVout.setWindowSize(mDisplayWidth, mDisplayHeight);
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        switch (event.type) {
            case MediaPlayer.Event.Vout:
                return;
            case MediaPlayer.Event.Buffering:
                // A buffering event carries a percentage; 42.5 is reported through onLoadingRate,
                // while exactly 100 calls onFinishLoading instead.
                if (event.getBuffering() != 100) mListenerState.onLoadingRate(event.getBuffering());
                if (event.getBuffering() == 100) {
                    mListenerState.onFinishLoading();
                    mPreviousRealtime = 0;
                }
                break;
            case MediaPlayer.Event.Playing:
                mListenerState.onPlaying();
                break;
            case MediaPlayer.Event.EndReached:
                resetPlayer();
                mListenerState.onErrorLoading(ENDREACHED);
                // falls through to the error handling
            case MediaPlayer.Event.EncounteredError:
                resetPlayer();
                mListenerState.onErrorLoading(null);
                break;
            case MediaPlayer.Event.TimeChanged:
                // Records the wall-clock time of the last time update, then reaches the break
                // below.
                mPreviousRealtime = System.currentTimeMillis();
            case MediaPlayer.Event.PositionChanged:
            default:
                break;
        }
    }

    private void setupMeasureDisplayVideo() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.mDisplayHeight = displayMetrics.heightPixels;
        this.mDisplayWidth = displayMetrics.widthPixels;
    }

    private void createMediaPlayer() {
        mMediaPlayer = new MediaPlayer(mLibvlc);
        mMediaPlayer.setEventListener(this);
        // The picture is forced to 16:9 whatever the stream's own shape.
        mMediaPlayer.setAspectRatio(ASPECT_RATIO_IMAGE);
    }

    private void createLibVlc() {
        final ArrayList<String> args = new ArrayList<>();
        // --rtsp-tcp asks for RTSP over TCP instead of UDP, and --no-audio turns audio output off.
        args.add("--rtsp-tcp");
        args.add("--no-audio");
        mLibvlc = new LibVLC(mContext, args);
    }

    /**
     * Cancels a stream URL lookup still running, then does nothing more if LibVLC was never
     * created. Unlike resetPlayer, it also frees LibVLC and the SurfaceView's surface, so a fresh
     * setup is needed afterwards.
     */
    public void releasePlayer() {
        clearTaskStream();
        if (mLibvlc == null) return;
        // Views are detached before the player that owns the vout is released.
        if (mVout != null) mVout.detachViews();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mLibvlc != null) {
            mLibvlc.release();
            mLibvlc = null;
        }
        if (mSurfaceView != null) {
            mSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
            mSurfaceView.getHolder().setFormat(PixelFormat.OPAQUE);
            // After this the SurfaceView's surface cannot be drawn into until Android creates a
            // new one.
            mSurfaceView.getHolder().getSurface().release();
        }
    }

    public void resetPlayer() {
        // LibVLC is kept, so the next initializePlayer reuses it and only creates a new
        // MediaPlayer.
        if (mVout != null) mVout.detachViews();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mSurfaceView != null) {
            mSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
            mSurfaceView.getHolder().setFormat(PixelFormat.OPAQUE);
        }
    }

    private void setVideoMediaPlayer(String url) {
        if (url == null) return;
        try {
            if (mMediaPlayer != null) {
                setVideoView();
                Media media = new Media(mLibvlc, Uri.parse(url));
                // Hardware decoding is enabled but not forced, so LibVLC may fall back to software
                // decoding.
                media.setHWDecoderEnabled(true, false);

                mMediaPlayer.setMedia(media);
                mMediaPlayer.play();
            }
        } catch (Exception e) {
            e.getStackTrace();
            mListenerState.onErrorLoading(e.getMessage());
        }
    }

    private void setVideoView() {
        // Detaching first lets the vout be pointed at whichever view setupInstance chose last.
        mVout.detachViews();
        if (mTextureView != null) mVout.setVideoView(mTextureView);
        else mVout.setVideoView(mSurfaceView);
        mVout.attachViews();
    }

    public void stopPlayer() {
        if (mMediaPlayer != null) mMediaPlayer.stop();
    }

    public void play() {
        if (mMediaPlayer != null) mMediaPlayer.play();
    }

    public boolean isPlaying() {
        // Reports false when no player exists.
        return mMediaPlayer == null ? false : mMediaPlayer.isPlaying();
    }
}
