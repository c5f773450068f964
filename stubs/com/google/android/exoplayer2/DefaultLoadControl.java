/*
 * Stand-in for ExoPlayer 2's DefaultLoadControl (ExoPlayer is served by no registry here): the
 * buffering policy; the stand-in player buffers nothing.
 */
package com.google.android.exoplayer2;

public final class DefaultLoadControl {
}
