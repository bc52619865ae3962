package com.garsatia.server.decision.observer;

/**
 * Callback with no arguments, called when watched decisions change.
 */
public interface ChangeListener {
    void onChanged();
}
