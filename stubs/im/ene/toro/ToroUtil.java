/*
 * Stand-in for Toro's ToroUtil (Toro is served by no registry here): how much of a player's view
 * is on screen.
 */
package im.ene.toro;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

public final class ToroUtil {

    private ToroUtil() {
    }

    /**
     * The visible part of the player's view as a fraction of its whole area, from 0 to 1; 0 when
     * it is not shown or has no size.
     */
    public static float visibleAreaOffset(ToroPlayer player, ViewParent parent) {
        View playerView = player.getPlayerView();
        int area = playerView.getWidth() * playerView.getHeight();
        Rect visible = new Rect();
        if (area == 0 || !playerView.getGlobalVisibleRect(visible)) return 0f;
        return visible.width() * visible.height() / (float) area;
    }
}
