package garsatia.app.seedling

/** The seedling SDK's state as the client knows it: whether it is started and its cards may animate. */
internal class AnimatorHolder {
    @Volatile
    var isInitialized: Boolean = false

    @Volatile
    var isAnimatorEnabled: Boolean = false
}
