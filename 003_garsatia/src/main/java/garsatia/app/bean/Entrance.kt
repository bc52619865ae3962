package garsatia.app.bean

import garsatia.annotaions.ENTRANCE_HOST_ID_LAUNCHER
import garsatia.annotaions.ENTRANCE_HOST_ID_UNDEFINED

/**
 * A place where the host shows cards: the host id it reports and the entrance type the decision
 * service files its services under.
 */
enum class Entrance(val host: Int, val entranceType: Int) {
    UNKNOWN(ENTRANCE_HOST_ID_UNDEFINED, -1),
    LAUNCHER(ENTRANCE_HOST_ID_LAUNCHER, 2),
}
