/*
 * Stand-in for ExoPlayer 2's DefaultTrackSelector (ExoPlayer is served by no registry here); the
 * stand-in player selects no tracks.
 */
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
