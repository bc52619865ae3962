/*
 * Keeps one CardStateMachine per card id and drives it on request, so that cards receive
 * ICardLifecycle callbacks in lifecycle order. A card must first be registered with addCard. A
 * moveTo on an unknown id only logs a warning, and removeCard forgets both the machine and any
 * pending hide entry. Each machine reports its steps to a CardLifeCycleListener, which does not
 * call the card directly but posts a task to the main handler. The callbacks therefore run later,
 * in the order the steps were taken. Every public mutator here is synchronized on this object, so
 * moves for different cards never interleave.
 */
package app.card.lifecycle

import androidx.media3.exoplayer.CardPauseRunnable
import app.card2.CardCreateTask
import app.card2.CardDestroyTask
import app.card2.CardSubscribeTask
import card.ResumeRunnable
import card.UnsubscribeRunnable
import com.oplus.advice.persistentcontainer.lifecycle.LifecycleCallback
import java.util.concurrent.ConcurrentHashMap
import app.log.AppLogger
import garsatia.app.Card
import garsatia.app.ICardLifecycle.LifeCycleValue

object CardLifeCycleManager {
    private const val TAG = "CardLifeCycleManager"

    val cardStates = ConcurrentHashMap<String, CardStateMachine>()
    val pendingHides = ConcurrentHashMap<String, Runnable>()

    /**
     * A duplicate id is ignored: the existing machine keeps its state, and the new card object is
     * not used.
     */
    @Synchronized
    fun addCard(id: String, card: Card) {
        if (!cardStates.containsKey(id)) {
            cardStates[id] = CardStateMachine(id, CardLifeCycleListener(id, card))
        }
    }

    /**
     * 调用此方法后会移动并回调 ICardLifecycle 中的对应生命周期函数。
     *
     * @param id    Card 的 ID，用来区分不同 Card
     * @param state 目标生命周期状态
     */
    fun moveTo(id: String, state: LifeCycleValue) {
        moveTo(id, state, false)
    }

    @Synchronized
    fun moveTo(id: String, state: LifeCycleValue, notifyIfSame: Boolean) {
        if (cardStates.containsKey(id)) {
            if (AppLogger.printer.shouldPrint(4, TAG, "")) {
                AppLogger.d(TAG, "moveTo, id: $id, state: $state", false, "", false, 1, false, null)
            }
            // A queued hide for this card is cancelled only when the target is Resume and the
            // runnable is still waiting on the main handler. Otherwise the entry stays in the map.
            val hide = pendingHides[id]
            if (hide != null && MainThreadHelper.mainHandler.value.hasCallbacks(hide) && state == LifeCycleValue.Resume) {
                if (AppLogger.printer.shouldPrint(4, TAG, "")) {
                    AppLogger.d(TAG, "moveTo, remove delay hide.", false, "", false, 1, false, null)
                }
                MainThreadHelper.mainHandler.value.removeCallbacks(hide)
                pendingHides.remove(id)
            }
            cardStates[id]?.moveTo(state, notifyIfSame)
        } else {
            if (AppLogger.printer.shouldPrint(5, TAG, "")) {
                AppLogger.w(TAG, "moveTo, id $id has not lifecycle manager.", false, "", false, 1, false, null)
            }
        }
    }

    @Synchronized
    fun removeCard(id: String) {
        if (AppLogger.printer.shouldPrint(4, TAG, "")) {
            AppLogger.d(TAG, "removeCardLifecycleManager, id: $id", false, "", false, 1, false, null)
        }
        // After removal, moveTo calls for this id are only logged, and a later addCard starts a
        // fresh machine from Unknown.
        pendingHides.remove(id)
        cardStates.remove(id)
    }

    /**
     * onStart and onStop do nothing, so passing through Start or Stop posts no task.
     */
    class CardLifeCycleListener(val id: String, val card: Card) : LifecycleCallback {
        override fun onResume() {
            MainThreadHelper.post2(ResumeRunnable(4, card, id))
        }

        override fun onPause() {
            MainThreadHelper.post2(CardPauseRunnable(2, card, id))
        }

        override fun onStop() {
        }

        override fun onCreate() {
            MainThreadHelper.post2(CardCreateTask(1, card, id))
        }

        override fun onDestroy() {
            MainThreadHelper.post2(CardDestroyTask(3, card, id))
        }

        override fun onStart() {
        }

        override fun onSubscribe() {
            MainThreadHelper.post2(CardSubscribeTask(3, card, id))
        }

        override fun onUnsubscribe() {
            MainThreadHelper.post2(UnsubscribeRunnable(2, card, id))
        }
    }
}
