package app.advice

/**
 * The app's build configuration flags (written from its caller, `TimeStampHelper`). The score
 * request header build records the system's start time and checks for a reboot, which the
 * first-reboot rescan and the dot refresh read; it is the build the tree's code serves.
 */
@Suppress("ClassName")
object ums_configuration {
    const val enableAddScoreRequestHeader: Boolean = true
}
