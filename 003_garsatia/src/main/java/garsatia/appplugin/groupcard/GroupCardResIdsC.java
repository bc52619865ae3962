/*
 * Holds 24 public static int fields set to fixed literals, with values that rise with the field
 * number. None is final, so any code may overwrite them, and readers get the last stored value
 * rather than necessarily the one written here.
 */
package garsatia.appplugin.groupcard;

public abstract class GroupCardResIdsC {
    public static int resId1 = 2131231459;
    public static int resId2 = 2131231460;
    public static int resId3 = 2131231462;
    public static int resId4 = 2131231463;
    public static int resId5 = 2131231467;
    public static int resId6 = 2131231468;
    public static int resId7 = 2131231469;
    public static int resId8 = 2131231471;
    public static int resId9 = 2131231473;
    public static int resId10 = 2131231474;
    public static int resId11 = 2131231475;
    public static int resId12 = 2131231476;
    public static int resId13 = 2131231477;
    public static int resId14 = 2131231478;
    public static int resId15 = 2131231479;
    public static int resId16 = 2131231480;
    public static int resId17 = 2131231481;
    public static int resId18 = 2131231482;
    public static int resId19 = 2131231483;
    public static int resId20 = 2131231484;
    /**
     * The run of close values ends at resId20. From resId21 onward, the values are spaced further
     * apart.
     */
    public static int resId21 = 2131231518;
    public static int resId22 = 2131231595;
    public static int resId23 = 2131231614;
    public static int resId24 = 2131231615;
}
