/*
 * Stand-in for ExoPlayer 2's BandwidthMeter (ExoPlayer is served by no registry here); the
 * stand-in player measures nothing.
 */
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
