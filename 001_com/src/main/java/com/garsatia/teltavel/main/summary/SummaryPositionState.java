/*
 * Mutable summary position with a flag telling whether it was set.
 */
package com.garsatia.teltavel.main.summary;

public final class SummaryPositionState {

   public float x;

   public float y;

   public boolean positioned;
}
