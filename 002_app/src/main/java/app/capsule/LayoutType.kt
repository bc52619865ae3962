package app.capsule

/**
 * What one side of a status-bar capsule shows, from the side's display type ("T_A", "T_AB", ...,
 * its first two characters dropped); NONE when the side shows nothing or the type is unknown.
 */
enum class LayoutType {
    NONE,
    A,
    B,
    AB,
    BA
}
