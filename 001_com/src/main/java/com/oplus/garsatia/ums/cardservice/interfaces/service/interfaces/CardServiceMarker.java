/*
 * Declares an empty interface; implementing it adds no methods or state.
 */
package com.oplus.garsatia.ums.cardservice.interfaces.service.interfaces;

public interface CardServiceMarker {
}
