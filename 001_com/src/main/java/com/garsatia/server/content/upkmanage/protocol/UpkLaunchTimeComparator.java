/*
 * Sorts upk entities in ascending order of last launch time, using the install time for any entity
 * that has never been launched.
 */
package com.garsatia.server.content.upkmanage.protocol;

import com.garsatia.server.content.upkmanage.entity.UpkEntity;

import java.util.Comparator;


public final class UpkLaunchTimeComparator<T> implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        // A last launch time of 0 counts as never launched, so the install time stands in; for
        // example, launch 0 with install 50 sorts before launch 80.
        return kotlin.comparisons.ComparisonsKt.compareValues(((UpkEntity) first).getLastLaunchTime() != 0 ? ((UpkEntity) first).getLastLaunchTime() : ((UpkEntity) first).getInstallTime(), ((UpkEntity) second).getLastLaunchTime() != 0 ? ((UpkEntity) second).getLastLaunchTime() : ((UpkEntity) second).getInstallTime());
    }
}
