/*
 * Implements Marker and declares no members of its own.
 */
package com.oplus.ums.card.configuration.data.convert;

import marker.Marker;

public final class CardConfigMarker implements Marker {
}
