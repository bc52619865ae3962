/*
 * Holds one value that set replaces, telling every registered listener the old and new value;
 * setting an equal value is ignored.
 */
package state

import callback.ResultCallback
import java.util.concurrent.CopyOnWriteArrayList

/** A value whose listeners are told each change as (old value, new value). */
class StateHolder<T>(initial: T) {

    private val listeners = CopyOnWriteArrayList<ResultCallback<T, T>>()

    @Volatile
    var value: T = initial
        private set

    fun set(newValue: T) {
        val old = value
        if (old == newValue) return
        value = newValue
        listeners.forEach { it.onResult(old, newValue) }
    }

    fun addListener(listener: ResultCallback<T, T>) {
        // addIfAbsent means a listener that is added twice still hears each change only once.
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: ResultCallback<T, T>) {
        listeners.remove(listener)
    }
}
