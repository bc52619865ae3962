/*
 * Holds ten public static int fields set to fixed literals. None is final, so any code may
 * reassign them, and later readers see the new value.
 */
package garsatia.appplugin.groupcard;

public abstract class GroupCardResIdsA {
    public static int resId1 = 2131099805;
    public static int resId2 = 2131099810;
    public static int resId3 = 2131099811;
    public static int resId4 = 2131100954;
    public static int resId5 = 2131100956;
    public static int resId6 = 2131100957;
    public static int resId7 = 2131100958;
    public static int resId8 = 2131100964;
    public static int resId9 = 2131100965;
    public static int resId10 = 2131101694;
}
