package app.capsule

/** Direction a capsule's content moves when it updates (StyledComponent's transform, CapsuleView2's transition). */
enum class TransformDirection {
    NONE,
    UP,
    DOWN
}
