package app.lifecycle

/**
 * A component that records whether its lifecycle owner is started.
 */
interface StartTrackedComponent {
    var started: Boolean
}
