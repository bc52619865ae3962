package garsatia.app.groupcard.scene

/** Told when the entrance starts or stops supporting several instances of a service. */
fun interface SceneMultiInstanceSupportObserver {
    fun onChanged(isSupport: Boolean)
}
