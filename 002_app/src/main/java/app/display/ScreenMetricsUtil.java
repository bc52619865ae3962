package app.display;

import android.content.Context;

import app.card.ViewStyleUtils;

/** How many columns of recommendations a status-bar music card lays out. */
public final class ScreenMetricsUtil {
    private static final int NARROW_SCREEN_DP = 600;
    private static final int SLOT_DP = 65;

    private ScreenMetricsUtil() {
    }

    /**
     * Four columns on a portrait screen whose shorter side is under 600 dp, else six (as the music
     * card's own recommendation row), and no more than the card's width holds of 65 dp slots once
     * it is laid out (cardWidth above 0).
     */
    public static int computeColumns(Context context, int screenWidth, int screenHeight, int cardWidth) {
        int shorterDp = ViewStyleUtils.pxToDp(context, Math.min(screenWidth, screenHeight));
        int columns = shorterDp < NARROW_SCREEN_DP && screenHeight > screenWidth ? 4 : 6;
        if (cardWidth > 0) {
            columns = Math.min(columns, cardWidth / ViewStyleUtils.dpToPx(context, SLOT_DP));
        }
        return columns;
    }
}
