/*
 * Snapshot of a chronometer's base time, state, direction and value. isDifferent compares all four
 * fields, so two nulls count as equal but null against non-null counts as different.
 */
package com.oplus.ule.lite.components

data class UleChronometer(val baseTime: Long, val status: ChronometerState,
                          val isCountDown: Boolean, val value: Long) {
    companion object {
        @JvmStatic
        fun isDifferent(a: UleChronometer?, b: UleChronometer?): Boolean =
            a?.baseTime != b?.baseTime
                    || a?.value != b?.value ||
            a?.status != b?.status || a?.isCountDown != b?.isCountDown
    }

    open fun toSummary(): String {
        return "${this.baseTime} + $status"
    }
}
