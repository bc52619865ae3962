package app.groupcard.layout

/**
 * The layout of a group card page: one full card, a left and right pair, or a left card beside a
 * right top and bottom pair.
 */
enum class LayoutType(private vararg val chunks: LayoutChunk) {
    UNKNOWN,
    SINGLE(LayoutChunk.FULL),
    DOUBLE(LayoutChunk.LEFT_RIGHT),
    TRIPLE(LayoutChunk.LEFT_RIGHT_TOP_BOTTOM);

    fun mask(): Array<out LayoutChunk> = chunks
}
