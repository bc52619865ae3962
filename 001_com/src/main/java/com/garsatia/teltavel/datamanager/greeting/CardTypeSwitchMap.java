/*
 * Builds a lookup array indexed by CardType position for switching on CardType values: positions 0
 * to 3 map to cases 1 to 4.
 */
package com.garsatia.teltavel.datamanager.greeting;

public final class CardTypeSwitchMap {
    public static final int[] $SwitchMap$com$garsatia$teltavel$datamanager$greeting$CardType;

    static {
        // Sized to the number of CardType constants; any position past 3 stays 0.
        int[] switchMap = new int[CardType.values().length];
        try {
            switchMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            switchMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            switchMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            switchMap[3] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$garsatia$teltavel$datamanager$greeting$CardType = switchMap;
    }
}
