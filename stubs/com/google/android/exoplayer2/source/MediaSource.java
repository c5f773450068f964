/*
 * Stand-in for ExoPlayer 2's MediaSource (ExoPlayer is served by no registry here): a source the
 * stand-in player prepares by loading it.
 */
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {

    /**
     * Loads the source, blocking; called off the main thread. Throws when it cannot be had.
     */
    void prepareSource() throws IOException;
}
