/*
 * Contract for objects whose allow state can be reset on request.
 */
package com.oplus.ums.card.common.observer;

public interface CardStateListener {
    void resetAllowState();
}
