/*
 * Stand-in for LibVLC's IVLCVout (LibVLC is native Android code that cannot load on the JVM): the
 * video output a MediaPlayer draws into. The stand-in player draws nothing.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;
import android.view.TextureView;

public interface IVLCVout {
    void setVideoView(SurfaceView videoSurfaceView);
    void setVideoView(TextureView videoTextureView);
    void setWindowSize(int width, int height);
    void attachViews();
    void detachViews();
}
