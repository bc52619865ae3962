/*
 * Empty interface; it declares no methods and holds no state.
 */
package com.oplus.ums.card.configuration;

public interface CardConfigObserver {
}
