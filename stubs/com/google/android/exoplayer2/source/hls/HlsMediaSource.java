/*
 * Stand-in for ExoPlayer 2's HlsMediaSource (ExoPlayer is served by no registry here): loading it
 * fetches the playlist at its URI, retried up to minLoadableRetryCount times a second apart. The
 * playlist is not parsed and no segment is fetched.
 */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.IOException;

public final class HlsMediaSource implements MediaSource {

    private static final long RETRY_DELAY_MS = 1000;

    private final Uri mManifestUri;
    private final DefaultDataSourceFactory mDataSourceFactory;
    private final int mMinLoadableRetryCount;

    /**
     * The caller passes null for both the event handler and its listener, so no load event is sent.
     */
    public HlsMediaSource(Uri manifestUri, DefaultDataSourceFactory dataSourceFactory, int minLoadableRetryCount,
            Handler eventHandler, Object eventListener) {
        this.mManifestUri = manifestUri;
        this.mDataSourceFactory = dataSourceFactory;
        this.mMinLoadableRetryCount = minLoadableRetryCount;
    }

    @Override
    public void prepareSource() throws IOException {
        for (int retry = 0; ; retry++) {
            try {
                mDataSourceFactory.load(mManifestUri);
                return;
            } catch (IOException e) {
                if (retry >= mMinLoadableRetryCount) throw e;
            }
            try {
                Thread.sleep(RETRY_DELAY_MS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
    }
}
