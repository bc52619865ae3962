/*
 * Empty interface for screen state types; it declares no methods.
 */
package com.oplus.ums.card.common.screen;

public interface ScreenState {
}
