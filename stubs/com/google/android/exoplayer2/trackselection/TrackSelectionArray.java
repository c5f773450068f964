/*
 * Stand-in for ExoPlayer 2's TrackSelectionArray (ExoPlayer is served by no registry here): the
 * selected tracks, only named in a listener signature.
 */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
