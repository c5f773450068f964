/*
 * Stand-in for Toro's PlaybackInfo (Toro is served by no registry here): where a player stood when
 * it was released. The stand-in player plays live streams with no position, so it holds nothing.
 */
package im.ene.toro.media;

public final class PlaybackInfo {
}
