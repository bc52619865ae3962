/*
 * Collects the library's dimension resource ids as int constants under their resource names, in a
 * class that cannot be instantiated. Each value is an R.dimen id, so getting a size in pixels
 * needs a Resources lookup such as getDimensionPixelSize first.
 */
package app.card;

/** The card library's dimensions, under the names its code uses. */
public final class DimenRes {
    private DimenRes() {
    }

    /**
     * STROKE_WIDTH, strokeWidth and card_stroke_width are three separate resources that only look
     * alike; each constant reads its own entry.
     */
    public static final int STROKE_WIDTH = R.dimen.STROKE_WIDTH;
    public static final int b1OneLine = R.dimen.b1OneLine;
    public static final int b1TwoLines = R.dimen.b1TwoLines;
    public static final int c2Text = R.dimen.c2Text;
    public static final int capsuleTextMaxWidth = R.dimen.capsuleTextMaxWidth;
    public static final int capsuleTextWidthThreshold = R.dimen.capsuleTextWidthThreshold;
    public static final int card_stroke_width = R.dimen.card_stroke_width;
    public static final int defaultAltSize = R.dimen.defaultAltSize;
    public static final int defaultSize = R.dimen.defaultSize;
    public static final int rideHailingAltSize = R.dimen.rideHailingAltSize;
    public static final int rideHailingSize = R.dimen.rideHailingSize;
    public static final int strokeWidth = R.dimen.strokeWidth;
    public static final int subtitle_text_size = R.dimen.subtitle_text_size;
    public static final int title_text_size = R.dimen.title_text_size;
    public static final int verticalTextMaxWidth = R.dimen.verticalTextMaxWidth;
}
