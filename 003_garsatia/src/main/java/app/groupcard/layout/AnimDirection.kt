package app.groupcard.layout

/**
 * Whether a layout chunk animates in (enters) or out (leaves).
 */
enum class AnimDirection {
    IN,
    OUT,
}
