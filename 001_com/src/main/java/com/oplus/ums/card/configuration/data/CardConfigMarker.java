/*
 * Declares no members; implementing it only adds this type.
 */
package com.oplus.ums.card.configuration.data;

public interface CardConfigMarker {}
