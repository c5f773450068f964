/*
 * Stand-in for ExoPlayer 2's TrackSelector (ExoPlayer is served by no registry here); the
 * stand-in player selects no tracks.
 */
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
