/*
 * Minimal read and write contract for a single boolean switch.
 */
package com.oplus.ums.common.switches;

public interface SwitchStatusHandler {
    boolean isEnabled();

    void setEnabled(boolean enabled);
}
