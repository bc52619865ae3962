package aldevik

import com.oplus.seedling.framework.upkmanage.RunningCard

/** Told by a seedling when its card runs with an upk version and when the card is destroyed. */
interface AldeVikCallback {
    fun onCardRunning(runningCard: RunningCard)

    fun onCardDestroyed(serviceId: String, cardId: Long?)
}
