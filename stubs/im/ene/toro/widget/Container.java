/*
 * Stand-in for Toro's Container (Toro is served by no registry here): a RecyclerView that, when
 * its cells settle (after a layout and when a scroll stops), initializes and plays the ToroPlayer
 * cells that want to play and pauses the others. A cell leaving the list, or the list leaving the
 * window, releases its player.
 */
package im.ene.toro.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import im.ene.toro.ToroPlayer;

import java.util.ArrayList;
import java.util.List;

public class Container extends RecyclerView {

    private final List<ToroPlayer> mInitialized = new ArrayList<>();

    public Container(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getScrollState() == SCROLL_STATE_IDLE) updatePlayers();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        for (int i = 0; i < getChildCount(); i++) {
            ToroPlayer player = playerOf(getChildAt(i));
            if (player != null) player.onContainerScrollStateChange(this, state);
        }
        if (state == SCROLL_STATE_IDLE) updatePlayers();
    }

    @Override
    public void onChildDetachedFromWindow(View child) {
        super.onChildDetachedFromWindow(child);
        ToroPlayer player = playerOf(child);
        if (player != null && mInitialized.remove(player)) player.release();
    }

    @Override
    protected void onDetachedFromWindow() {
        for (ToroPlayer player : mInitialized) player.release();
        mInitialized.clear();
        super.onDetachedFromWindow();
    }

    private void updatePlayers() {
        for (int i = 0; i < getChildCount(); i++) {
            ToroPlayer player = playerOf(getChildAt(i));
            if (player == null) continue;
            if (player.wantsToPlay()) {
                if (!mInitialized.contains(player)) {
                    mInitialized.add(player);
                    player.initialize(this, player.getCurrentPlaybackInfo());
                }
                if (!player.isPlaying()) player.play();
            } else if (player.isPlaying()) {
                player.pause();
            }
        }
    }

    private ToroPlayer playerOf(View child) {
        ViewHolder holder = getChildViewHolder(child);
        return holder instanceof ToroPlayer ? (ToroPlayer) holder : null;
    }
}
