package app.teltavel.sync

import app.log.AppLogger
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Fan-out base class. onActive runs when the first observer is added and onInactive when the last
 * one is removed, so subclasses hold their own source subscription only while someone is
 * listening.
 */
abstract class ChangeNotifier {

    @JvmField
    val observers = CopyOnWriteArrayList<ChangeObserver>()

    abstract fun getTag(): String

    abstract fun onActive()

    abstract fun onInactive()

    fun notifyChange() {
        AppLogger.d(getTag(),"notifyChange observers:${observers.size}")
        // The list is copy-on-write, so observers may register or unregister from inside onChange
        // without breaking this loop; each one throws on its own, so one failing observer never
        // stops the rest.
        observers.forEach { observer ->
            try {
                observer.onChange()
            } catch (e: Throwable) {
                AppLogger.error(getTag(),
                    "Error notifying observer: ${observer::class.simpleName}, error: ${e.message}", throwable = e)
            }
        }
    }

    @Synchronized
    fun registerObserver(observer: ChangeObserver) {
        AppLogger.d(getTag(),"registerObserver $observer")
        // Emptiness is checked before adding, so adding to an empty list triggers onActive exactly
        // once. Registering and unregistering hold the same lock, so the check, the change and the
        // callback happen together.
        val isFirstObserver = observers.isEmpty()
        observers.add(observer)
        AppLogger.d(getTag(),"registerObserver observers:${observers.size}")
        if (isFirstObserver) {
            onActive()
        }
    }

    @Synchronized
    fun unregisterObserver(observer: ChangeObserver) {
        AppLogger.d(getTag(),"unRegisterObserver $observer")
        val wasEmpty = observers.isEmpty()
        observers.remove(observer)
        AppLogger.d(getTag(),"unRegisterObserver observers:${observers.size}")
        // The wasEmpty check keeps onInactive from firing when an unknown observer is removed from
        // a list that was already empty.
        if (observers.isEmpty() && !wasEmpty) {
            onInactive()
        }
    }


    interface ChangeObserver {
        fun onChange()
    }
}
