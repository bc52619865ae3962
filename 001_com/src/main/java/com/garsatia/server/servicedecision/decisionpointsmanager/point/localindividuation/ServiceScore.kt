package com.garsatia.server.servicedecision.decisionpointsmanager.point.localindividuation

/**
 * The local decision point's service scorer: one shared instance, created under [lock] by the
 * first decision that scores services.
 */
class ServiceScore {

    companion object {
        @JvmField
        val lock = Any()

        @JvmField
        @Volatile
        var instance: ServiceScore? = null
    }
}
