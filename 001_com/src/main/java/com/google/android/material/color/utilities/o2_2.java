/*
 * Either maps a DynamicScheme through J1 or makes an immutable sorted copy of a TreeMap, as the
 * stored int selects.
 */
package com.google.android.material.color.utilities;

import com.google.common.collect.ImmutableSortedMap;

import java.util.TreeMap;
import java.util.function.Function;

public final class o2_2 implements Function {
    // selects the mapping done by apply()
    public final int a;

    public o2_2(int variant) {
        this.a = variant;
    }

    @Override
    public final Object apply(Object obj) {
        switch(this.a) {
            case 0:
                return MaterialDynamicColors.J1((DynamicScheme)obj);
            // copyOfSorted keeps the TreeMap's own comparator, so the copy iterates in the same
            // key order; any non-zero selector reaches this branch.
            default:
                return ImmutableSortedMap.copyOfSorted(((TreeMap) obj));
        }
    }
}
