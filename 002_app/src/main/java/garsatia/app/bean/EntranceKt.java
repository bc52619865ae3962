/*
 * Converts a boolean to a CardCreateType value, where false gives 1 (SUBSCRIBE) and true gives 2
 * (RECOMMEND).
 */
package garsatia.app.bean;

public final class EntranceKt {
    public static final int toCreateType(boolean z) {
        return !z ? 1 : 2;
    }
}
