/*
 * Adds a type parameter to CardConfigMarker without declaring any members of its own.
 */
package com.oplus.ums.card.configuration.repository.local;

import com.oplus.ums.card.configuration.CardConfigMarker;

public interface CardConfigRepositoryBase<T> extends CardConfigMarker {
}
