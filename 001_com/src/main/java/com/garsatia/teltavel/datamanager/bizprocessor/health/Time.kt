package com.garsatia.teltavel.datamanager.bizprocessor.health

/** Unit conversions of the health texts' durations. */
internal object Time {
    const val MINUTES_PER_HOUR = 60L
    const val MILLISECONDS_PER_MINUTE = 60_000L
}
