package com.garsatia.teltavel.datamanager.bizprocessor.health

/** Hour bounds of the day that the health texts compare a time slice's end hour with. */
internal object TimeConstants {
    const val HOURS_IN_DAY = 24
    const val HALF_HOURS_IN_DAY = 12
}
