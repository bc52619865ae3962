/*
 * Holds one public static, non-final int field set to a literal.
 */
package garsatia.appplugin.groupcard;

public abstract class GroupCardResIdsG {
    public static int resId1 = 2131821000;
}
