package com.garsatia.teltavel.network.bean

/** The brief server's agents: which kind of data a request asks a brief of. */
enum class BriefAgent(val type: String) {
    CALENDAR("calendar"),
    HEALTH_SLEEP("health_sleep"),
    HEALTH_SPORT("health_sport"),
    WEATHER("weather")
}
