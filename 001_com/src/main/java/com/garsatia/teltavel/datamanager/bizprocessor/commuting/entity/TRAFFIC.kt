package com.garsatia.teltavel.datamanager.bizprocessor.commuting.entity

/**
 * The traffic states a route's stretches report (the map's own status words) and their level,
 * from unknown to very congested.
 */
enum class TRAFFIC(val value: String, val level: Int) {
    UNKNOWN("未知", 0),
    UNOBSTRUCTED("畅通", 1),
    AMBLE("缓行", 2),
    CONGESTED("拥堵", 3),
    VERYCONGESTED("严重拥堵", 4)
}
