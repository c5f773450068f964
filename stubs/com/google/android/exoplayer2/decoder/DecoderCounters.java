/*
 * Stand-in for ExoPlayer 2's DecoderCounters (ExoPlayer is served by no registry here): decoder
 * statistics, only named in a listener signature.
 */
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {
}
