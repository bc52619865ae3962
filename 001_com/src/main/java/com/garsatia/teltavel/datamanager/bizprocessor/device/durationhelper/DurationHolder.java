/*
 * Holds one process-wide mutable list in a public static field, reachable from anywhere without an
 * instance.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.device.durationhelper;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class DurationHolder {

    @NotNull
    public static final ArrayList durations = new ArrayList();

    static {
        new ArrayList();
    }
}
