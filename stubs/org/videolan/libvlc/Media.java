/*
 * Stand-in for LibVLC's Media (LibVLC is native Android code that cannot load on the JVM): the
 * address a MediaPlayer plays. Nothing is decoded, so the decoder choice is not kept.
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {

    private final Uri mUri;

    public Media(LibVLC libVLC, Uri uri) {
        this.mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }
}
