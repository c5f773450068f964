/*
 * Stand-in for ExoPlayer 2's PlaybackParameters (ExoPlayer is served by no registry here): the
 * playback speed and pitch, only named in a listener signature.
 */
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
