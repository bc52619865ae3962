package garsatia.appplugin.groupcard;

/**
 * Fourth resource id holder, with the same mutable public static layout as the others.
 */
public abstract class GroupCardResIdsD {
    public static int resId1 = 2131296358;
    public static int resId2 = 2131296359;
    public static int resId3 = 2131296385;
    public static int resId4 = 2131296448;
    public static int resId5 = 2131296449;
    public static int resId6 = 2131296450;
    public static int resId7 = 2131296451;
    public static int resId8 = 2131296452;
    public static int resId9 = 2131296453;
    public static int resId10 = 2131296466;
    public static int resId11 = 2131296490;
    public static int resId12 = 2131296503;
    public static int resId13 = 2131296509;
    public static int resId14 = 2131296520;

    // Ids of the child card views that fill the card or take half its width, and of the feedback list.
    public static int fullSizeCardId = R.id.gc_full_size_card;
    public static int halfWidthCardId = R.id.gc_half_width_card;
    public static int feedbackList = R.id.feedback_list;
}
