package instant.state

/** Keeps the last scroll state that a quick-app card could not take yet (-1: none). */
class IndexTracker(val listener: IndexListener) {
    interface IndexListener {
        fun onIndexChanged(scrollState: Int)
    }

    @Volatile
    var index: Int = -1
}
