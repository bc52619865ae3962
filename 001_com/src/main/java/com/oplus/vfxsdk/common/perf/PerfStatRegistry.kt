/*
 * Keeps one shared Stat whose counters map Accessor.getOrCreate fills lazily, returning the
 * PerfCounter already stored for a key or storing and returning a new one.
 */
package com.oplus.vfxsdk.common.perf

class PerfStatRegistry {
  object Accessor {
    fun getOrCreate(key: String): PerfCounter? {
      val instance = stats
      return if (instance.counters.get(key) != null) {
        instance.counters.get(key)!!
      } else PerfCounter().also {
        instance.counters.put(key, it)
      }
    }
  }

  companion object {
    val stats: Stat = Stat().apply {
      counters = HashMap<String, PerfCounter>()
      records = HashMap()
    }
  }
}
