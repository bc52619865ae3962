package garsatia.appplugin.groupcard;

/**
 * Second block of resource ids. Like the other holders, its fields stay mutable.
 */
public abstract class GroupCardResIdsB {
    /**
     * The values rise with gaps, so the ids are not one contiguous run.
     */
    public static int resId1 = 2131166038;
    public static int resId2 = 2131166039;
    public static int resId3 = 2131166040;
    public static int resId4 = 2131166043;
    public static int resId5 = 2131166044;
    public static int resId6 = 2131166045;
    public static int resId7 = 2131166061;
    public static int resId8 = 2131166062;
    public static int resId9 = 2131166063;
    public static int resId10 = 2131166065;
    public static int resId11 = 2131166074;
    public static int resId12 = 2131166078;
    public static int resId13 = 2131166755;
}
