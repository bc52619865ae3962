package nf

/**
 * The system-event scorer: one shared instance, created under [lock] by the first decision that
 * needs it.
 */
class SystemEventScore {

    companion object {
        @JvmField
        val lock = Any()

        @JvmField
        @Volatile
        var instance: SystemEventScore? = null
    }
}
