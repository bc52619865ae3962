/*
 * Static holder for a switch flag and a list of change listeners.
 */
package com.oplus.ums.common.switches;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class SwitchListeners {

    public interface SwitchChangeListener {
        void onSwitchChanged(boolean enabled);
    }

    /**
     * When true, SwitchStatusFull.onStatusUpdate skips the xiaobu switch check.
     */
    public static boolean metisManageXiaoBu;
    @NotNull
    public static final ArrayList<SwitchChangeListener> listeners = new ArrayList<>();
}
