/*
 * Holds nine public static int fields. Two take the feedback option item layout and the feedback
 * view layout from R.layout; the rest are fixed literals.
 */
package garsatia.appplugin.groupcard;

public abstract class GroupCardResIdsE {
    public static int resId1 = 2131492933;
    public static int feedbackOptionItemLayout = R.layout.gc_feedback_option_item;
    public static int feedbackViewLayout = R.layout.gc_feedback_view;
    public static int resId4 = 2131492952;
    public static int resId5 = 2131492953;
    public static int resId6 = 2131492954;
    public static int resId7 = 2131492958;
    public static int resId8 = 2131492960;
    public static int resId9 = 2131493040;
}
