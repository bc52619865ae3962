package instant.state

import garsatia.app.instant.CardMessageCallback

/** Keeps the host's message callback that a quick-app card's engine could not take yet and hands it over on [flush]. */
class InstantStateHolder(private val consumer: (CardMessageCallback) -> Unit) {
    @Volatile
    private var pending: CardMessageCallback? = null

    fun attach(callback: CardMessageCallback) {
        pending = callback
    }

    fun detach() {
        pending = null
    }

    fun flush() {
        val callback = pending ?: return
        pending = null
        consumer(callback)
    }
}
