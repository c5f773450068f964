/*
 * Stand-in for ExoPlayer 2's Format (ExoPlayer is served by no registry here): a media format,
 * only named in a listener signature; the stand-in player reads none.
 */
package com.google.android.exoplayer2;

public final class Format {
}
