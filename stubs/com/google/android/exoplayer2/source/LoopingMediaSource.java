/*
 * Stand-in for ExoPlayer 2's LoopingMediaSource (ExoPlayer is served by no registry here). The
 * stand-in player never reaches an end, so there is nothing to repeat: it loads its child source.
 */
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class LoopingMediaSource implements MediaSource {

    private final MediaSource mChildSource;

    public LoopingMediaSource(MediaSource childSource) {
        this.mChildSource = childSource;
    }

    @Override
    public void prepareSource() throws IOException {
        mChildSource.prepareSource();
    }
}
