/*
 * Stand-in for ExoPlayer 2's ExoPlaybackException (ExoPlayer is served by no registry here): the
 * error of a media source that could not be loaded.
 */
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {

    ExoPlaybackException(IOException cause) {
        super(cause);
    }
}
