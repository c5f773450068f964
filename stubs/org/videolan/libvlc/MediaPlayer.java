/*
 * Stand-in for LibVLC's MediaPlayer (LibVLC is native Android code that cannot load on the JVM). A
 * renderer, so a plain stand-in: play() connects to the host and port of the media's rtsp URL off
 * the main thread and, on the main thread, reports Buffering 100 then Playing when it connects and
 * EncounteredError when it cannot. Nothing is decoded or drawn.
 */
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.TextureView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class MediaPlayer {

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class Event {
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;
        public static final int PositionChanged = 0x10c;
        public static final int Vout = 0x114;

        public final int type;
        private final float mBuffering;

        Event(int type, float buffering) {
            this.type = type;
            this.mBuffering = buffering;
        }

        public float getBuffering() {
            return mBuffering;
        }
    }

    private static final int RTSP_DEFAULT_PORT = 554;
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final IVLCVout mVout = new IVLCVout() {
        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
        }

        @Override
        public void setVideoView(TextureView videoTextureView) {
        }

        @Override
        public void setWindowSize(int width, int height) {
        }

        @Override
        public void attachViews() {
        }

        @Override
        public void detachViews() {
        }
    };
    private EventListener mListener;
    private Media mMedia;
    private boolean mPlaying;
    /**
     * Counts play, stop and release on the main thread; a connection that ends after a newer one of
     * them reports nothing.
     */
    private int mSession;

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        mListener = listener;
    }

    public void setAspectRatio(String aspect) {
    }

    public IVLCVout getVLCVout() {
        return mVout;
    }

    public void setMedia(Media media) {
        // As in LibVLC, a new media stops the one playing.
        stop();
        mMedia = media;
    }

    public Media getMedia() {
        return mMedia;
    }

    public void play() {
        if (mMedia == null || mPlaying) return;
        final int session = ++mSession;
        final Uri uri = mMedia.getUri();
        new Thread() {
            @Override
            public void run() {
                boolean connected;
                try {
                    Socket socket = new Socket();
                    try {
                        socket.connect(new InetSocketAddress(uri.getHost(),
                                uri.getPort() == -1 ? RTSP_DEFAULT_PORT : uri.getPort()), CONNECT_TIMEOUT_MS);
                    } finally {
                        socket.close();
                    }
                    connected = true;
                } catch (IOException e) {
                    connected = false;
                }
                final boolean playing = connected;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (session != mSession || mListener == null) return;
                        mPlaying = playing;
                        if (playing) {
                            mListener.onEvent(new Event(Event.Buffering, 100f));
                            mListener.onEvent(new Event(Event.Playing, 0f));
                        } else {
                            mListener.onEvent(new Event(Event.EncounteredError, 0f));
                        }
                    }
                });
            }
        }.start();
    }

    public void stop() {
        mSession++;
        mPlaying = false;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void release() {
        stop();
        mListener = null;
    }
}
