/*
 * Holds public static int fields. Most are fixed literals, but the two feedback confirm texts and
 * the group card title, export title and remove service entries come from R.string. All are
 * non-final, so code may reassign them. The resId fields are listed in text order of their names,
 * so resId10 comes right after resId1; sorted by number, their values rise with the index.
 */
package garsatia.appplugin.groupcard;

public abstract class GroupCardResIdsF {
    public static int resId1 = 2131755045;
    public static int resId10 = 2131755126;
    public static int resId11 = 2131755128;
    public static int resId12 = 2131755129;
    public static int resId13 = 2131755130;
    public static int resId14 = 2131755131;
    public static int resId15 = 2131755132;
    public static int resId16 = 2131755133;
    public static int resId17 = 2131755135;
    public static int resId18 = 2131755136;
    public static int resId19 = 2131755137;
    public static int resId2 = 2131755105;
    public static int resId20 = 2131755138;
    public static int resId21 = 2131755141;
    public static int resId22 = 2131755142;
    public static int resId23 = 2131755143;
    public static int resId24 = 2131755144;
    public static int resId25 = 2131755145;
    public static int resId26 = 2131755146;
    public static int resId3 = 2131755109;
    public static int resId4 = 2131755113;
    public static int resId5 = 2131755114;
    public static int resId6 = 2131755115;
    public static int resId7 = 2131755116;
    public static int resId8 = 2131755117;
    public static int resId9 = 2131755122;
    public static int resIdExtra1 = 2131755147;
    public static int resIdExtra2 = 2131755148;
    public static int resIdExtra3 = 2131755150;
    /**
     * These two sit between resIdExtra3 and resIdExtra6 and take their values from R.string
     * instead of from a literal.
     */
    public static int feedbackConfirmDefault = R.string.gc_feedback_confirm_default;
    public static int feedbackConfirmNotRecommend = R.string.gc_feedback_confirm_not_recommend;
    public static int resIdExtra6 = 2131755281;
    public static int resIdExtra7 = 2131755291;
    public static int resIdExtra8 = 2131755299;

    // Named strings of the group card.
    public static int groupCardTitle = R.string.group_card_title;
    public static int groupCardTitleExport = R.string.group_card_title_export;
    /**
     * Written in upper case like a constant, yet it is not final, so it can be reassigned like
     * every other field here.
     */
    public static int GROUP_CARD_REMOVE_SERVICE = R.string.group_card_remove_service;
}
