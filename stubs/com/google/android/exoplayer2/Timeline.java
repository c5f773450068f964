/*
 * Stand-in for ExoPlayer 2's Timeline (ExoPlayer is served by no registry here): the media
 * timeline, only named in a listener signature.
 */
package com.google.android.exoplayer2;

public final class Timeline {
}
