// Stand-in for the vendor wrapper of the system statistics log (statsd), which can't be had: an atom
// is built the same way and written to logcat.
package com.oplus.wrapper.util

import android.util.Log

class StatsEvent private constructor(val atomId: Int, val values: List<Any>) {
    class Builder internal constructor() {
        private var atomId = 0
        private val values = ArrayList<Any>()

        fun setAtomId(atomId: Int) = apply { this.atomId = atomId }

        fun writeInt(value: Int) = apply { values.add(value) }

        fun writeLong(value: Long) = apply { values.add(value) }

        fun build(): StatsEvent = StatsEvent(atomId, values.toList())
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}

object StatsLog {
    @JvmStatic
    fun write(event: StatsEvent) {
        Log.i("StatsLog", "atom ${event.atomId}: ${event.values}")
    }
}
