/*
 * Stand-in for ExoPlayer 2's TrackGroupArray (ExoPlayer is served by no registry here): the
 * tracks of a source, only named in a listener signature.
 */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
