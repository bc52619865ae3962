package androidx.window.area

import androidx.window.area.adapter.WindowAreaAdapter
import androidx.window.reflection.Consumer2
import kotlinx.coroutines.channels.ProducerScope

/** Forwards area status changes to the controller and emits the current window areas. */
class e_2(
    @JvmField val a: WindowAreaControllerImpl,
    @JvmField val b: ProducerScope<List<WindowAreaInfo>>
) : Consumer2<Int> {

    /**
     * @param newStatus The raw status reported for the area.
     */
    override fun accept(newStatus: Int) {
        // Metrics are read before the status is stored so the update carries the current window
        // state.
        val metrics = WindowAreaControllerImpl.b(
            a.d)
        val translatedStatus = WindowAreaAdapter.a(newStatus, false)

        a.d(
            WindowAreaCapability.Operation.b,
            translatedStatus,
            metrics
        )
        // trySend never suspends; if the channel cannot take the list, this emission is dropped
        // while the stored status remains updated.
        b.channel.trySend(a.f.values.toList())
    }
}
