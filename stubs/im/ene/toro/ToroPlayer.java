/*
 * Stand-in for Toro's ToroPlayer (Toro is served by no registry here): a list cell that the
 * Container initializes, plays, pauses and releases.
 */
package im.ene.toro;

import android.view.View;

import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

public interface ToroPlayer {
    View getPlayerView();
    PlaybackInfo getCurrentPlaybackInfo();
    void initialize(Container container, PlaybackInfo playbackInfo);
    void play();
    void pause();
    boolean isPlaying();
    void release();
    boolean wantsToPlay();
    int getPlayerOrder();
    void onContainerScrollStateChange(Container container, int newState);
}
