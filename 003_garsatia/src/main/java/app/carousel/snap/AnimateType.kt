package app.carousel.snap

/** The carousel's animations: what happened to its pages. */
enum class AnimateType {
    NONE,
    INIT,
    SILENT_UPDATE,
    ADD_ABOVE,
    ADD_BELOW,
    DELETE_ABOVE,
    DELETE_BELOW,
    SWAP_ABOVE,
    SWAP_BELOW,
}
