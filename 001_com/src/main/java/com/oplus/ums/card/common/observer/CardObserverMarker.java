/*
 * Empty marker interface that declares no methods for implementers.
 */
package com.oplus.ums.card.common.observer;

public interface CardObserverMarker {
}
