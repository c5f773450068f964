/*
 * Stand-in for Toro's SimpleExoPlayerViewHelper (Toro is served by no registry here): creates the
 * (stand-in) SimpleExoPlayer for the cell's HLS Uri, puts it on the cell's SimpleExoPlayerView, and
 * plays, pauses and releases it.
 */
package im.ene.toro.exoplayer;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

public final class SimpleExoPlayerViewHelper {

    private static final int MIN_LOADABLE_RETRY_COUNT = 3;

    private final Context mContext;
    private final SimpleExoPlayerView mPlayerView;
    private final Uri mMediaUri;
    private SimpleExoPlayer mPlayer;
    private PlaybackInfo mPlaybackInfo;

    public SimpleExoPlayerViewHelper(Container container, ToroPlayer player, Uri mediaUri) {
        this.mContext = container.getContext();
        this.mPlayerView = (SimpleExoPlayerView) player.getPlayerView();
        this.mMediaUri = mediaUri;
    }

    public void initialize(PlaybackInfo playbackInfo) {
        mPlaybackInfo = playbackInfo;
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        mPlayer = ExoPlayerFactory.newSimpleInstance(mContext,
                new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter)), new DefaultLoadControl());
        mPlayerView.setPlayer(mPlayer);
        mPlayer.prepare(new HlsMediaSource(mMediaUri,
                new DefaultDataSourceFactory(mContext, Util.getUserAgent(mContext, "Toro"), bandwidthMeter),
                MIN_LOADABLE_RETRY_COUNT, null, null));
    }

    public void play() {
        mPlayer.setPlayWhenReady(true);
    }

    public void pause() {
        mPlayer.setPlayWhenReady(false);
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.getPlayWhenReady();
    }

    /**
     * May be called again after the player is gone; it then does nothing.
     */
    public void release() {
        if (mPlayer == null) return;
        mPlayerView.setPlayer(null);
        mPlayer.release();
        mPlayer = null;
    }

    public PlaybackInfo getLatestPlaybackInfo() {
        // Gives back the PlaybackInfo passed to initialize, unchanged, since this stub records no
        // position, unlike Toro, whose helper builds it from the player's current window and
        // position so that playback can resume there.
        return mPlaybackInfo;
    }
}
