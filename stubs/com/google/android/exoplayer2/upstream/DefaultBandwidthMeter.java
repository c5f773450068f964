/*
 * Stand-in for ExoPlayer 2's DefaultBandwidthMeter (ExoPlayer is served by no registry here); the
 * stand-in player measures nothing.
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {
}
