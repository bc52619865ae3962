/*
 * Remapping function for Map.compute that adds a fixed Integer increment to an existing Long
 * count; for example, old value 5 with increment 3 gives 8.
 */
package com.oplus.omes.ssdk.desen.statistic;

import java.util.function.BiFunction;

public final class CountAdder implements BiFunction {
  public final Integer increment;
  
  public CountAdder(Integer increment) {
    this.increment = increment;
  }
  
  @Override
  public final Object apply(Object key, Object oldValue) {
    String str = (String)key;
    return Long.valueOf(((Long)oldValue).longValue() + this.increment.intValue());
  }
}
