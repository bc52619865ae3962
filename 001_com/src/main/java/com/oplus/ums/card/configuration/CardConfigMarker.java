/*
 * Empty marker interface for card configuration types; it declares no methods.
 */
package com.oplus.ums.card.configuration;

public interface CardConfigMarker {
}
