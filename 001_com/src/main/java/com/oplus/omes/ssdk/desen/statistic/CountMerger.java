/*
 * Per-entry action that merges an Integer count for a data type into a map of Long totals,
 * inserting new types and adding to existing ones.
 */
package com.oplus.omes.ssdk.desen.statistic;

import java.util.HashMap;
import java.util.function.BiConsumer;

public final class CountMerger implements BiConsumer {
  public final HashMap counts;
  
  public CountMerger(HashMap counts) {
    this.counts = counts;
  }
  
  @Override
  public final void accept(Object key, Object value) {
    String type = (String)key;
    Integer count = (Integer)value;
    HashMap hashMap = this.counts;
    // A new type's count is widened to Long so that every value in the totals map has the same
    // type.
    if (!hashMap.containsKey(type)) {
      hashMap.put(type, Long.valueOf(count.intValue()));
    } else {
      // CountAdder is only used for keys already present, so the old value it receives is the
      // stored count.
      hashMap.compute(type, new CountAdder(count));
    } 
  }
}
