/*
 * Final implementation of the screen state interface with no members.
 */
package com.oplus.ums.card.common.screen;

public final class ScreenStateImpl implements ScreenState {
}
