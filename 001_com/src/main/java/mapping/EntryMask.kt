package mapping

import garsatia.app.bean.Entrance

/**
 * The entry names that the service server lists for a device (an entrance's name in lower case without
 * underscores, "car" + an entry for the car's) and the entrance bit each stands for in a supportEntry mask.
 */
object EntryMask {
    @JvmField
    val nameToEntryMap: Map<String, Int> = Entrance.values().filter { it != Entrance.UNKNOWN }
        .associate { it.name.lowercase().replace("_", "") to it.entranceType }

    /** The entrances of the fluid cloud: the status bar's capsule and the headset. */
    @JvmField
    val ENTRY_FLUID_CLOUD_SUGGESTION: IntArray = intArrayOf(Entrance.STATUS_BAR.entranceType, Entrance.HEADSET.entranceType)
}
