package app.groupcard.layout

/**
 * A chunk of the group card layout: the child positions (1 full, 2 left, 3 right, 4 right top,
 * 5 right bottom) that animate together.
 */
enum class LayoutChunk(private vararg val positions: Int) {
    FULL(1),
    LEFT(2),
    RIGHT(3),
    RIGHT_TOP(4),
    RIGHT_BOTTOM(5),
    LEFT_RIGHT(2, 3),
    RIGHT_TOP_BOTTOM(4, 5),
    LEFT_RIGHT_TOP_BOTTOM(2, 4, 5);

    fun mask(): IntArray = positions
}
