/*
 * Stand-in for ExoPlayer 2's SimpleExoPlayer (ExoPlayer is served by no registry here). A renderer,
 * so a plain stand-in: prepare() loads the media source off the main thread and tells the listeners
 * on the main thread, ready when it answers and onPlayerError when it does not. Nothing is decoded
 * or drawn, and nothing is heard: the surface, debug listener and volume are only taken.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<ExoPlayer.EventListener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mPlayWhenReady;
    /**
     * Counts prepare, stop and release on the main thread; a load that finishes after a newer one
     * of them reports nothing.
     */
    private int mPreparation;

    SimpleExoPlayer() {
    }

    public void addListener(ExoPlayer.EventListener listener) {
        mListeners.add(listener);
    }

    public void prepare(final MediaSource mediaSource) {
        final int preparation = ++mPreparation;
        new Thread() {
            @Override
            public void run() {
                IOException error = null;
                try {
                    mediaSource.prepareSource();
                } catch (IOException e) {
                    error = e;
                }
                final IOException loadError = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (preparation != mPreparation) return;
                        for (ExoPlayer.EventListener listener : mListeners) {
                            if (loadError == null) listener.onPlayerStateChanged(mPlayWhenReady, STATE_READY);
                            else listener.onPlayerError(new ExoPlaybackException(loadError));
                        }
                    }
                });
            }
        }.start();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    public void setVolume(float volume) {
    }

    public void setVideoSurface(Surface surface) {
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
    }

    public void stop() {
        mPreparation++;
    }

    public void release() {
        stop();
    }
}
