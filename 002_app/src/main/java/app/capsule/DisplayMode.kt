package app.capsule

/** How a capsule card is shown: as the small capsule, or stretched to its wider form. */
enum class DisplayMode {
    CAPSULE,
    STRETCH
}
