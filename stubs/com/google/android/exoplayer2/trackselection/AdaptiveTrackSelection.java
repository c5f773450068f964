/*
 * Stand-in for ExoPlayer 2's AdaptiveTrackSelection (ExoPlayer is served by no registry here); the
 * stand-in player has one stream and adapts nothing.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection implements TrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {

        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
