/*
 * Holds public static int fields. Some are fixed literals and some are taken from R.dimen feedback
 * and card dimensions. None is final, so any value can be reassigned at run time.
 */
package garsatia.appplugin.groupcard;

public abstract class GroupCardResIdsB {
    /**
     * The six feedback fields copy their R.dimen values when this class is initialized. Code that
     * reads them gets that copy, or whatever was written to the field later.
     */
    public static int feedbackPaddingBottom = R.dimen.gc_feedback_padding_bottom;
    public static int feedbackPaddingHorizontal = R.dimen.gc_feedback_padding_horizontal;
    public static int feedbackPaddingTop = R.dimen.gc_feedback_padding_top;
    public static int feedbackOptionTextSize = R.dimen.gc_feedback_option_text_size;
    public static int feedbackEdgeSpacing = R.dimen.gc_feedback_edge_spacing;
    public static int feedbackGapSpacing = R.dimen.gc_feedback_gap_spacing;
    public static int resId7 = 2131166061;
    public static int resId8 = 2131166062;
    public static int resId9 = 2131166063;
    public static int resId10 = 2131166065;
    public static int resId11 = 2131166074;
    public static int resId12 = 2131166078;
    public static int resId13 = 2131166755;

    // Named dimensions of the group card's own layout.
    public static int defaultMargin = R.dimen.gc_default_margin;
    public static int defaultIndicatorWidth = R.dimen.gc_default_indicator_width;
    public static int cardCornerRadius = R.dimen.gc_card_corner_radius;
}
