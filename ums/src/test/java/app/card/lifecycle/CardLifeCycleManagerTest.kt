package app.card.lifecycle

import android.app.Application
import garsatia.app.Card
import garsatia.app.ICardLifecycle.LifeCycleValue
import java.lang.reflect.Proxy
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A card moves forward through every step to the one asked for; backwards only a paused card resumes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CardLifeCycleManagerTest {
    @Test
    fun aCardStepsForwardAndOnlyAPausedOneGoesBack() {
        val calls = Collections.synchronizedList(mutableListOf<String>())
        val card = Proxy.newProxyInstance(Card::class.java.classLoader, arrayOf(Card::class.java)) { _, method, _ ->
            calls.add(method.name)
            null
        } as Card
        CardLifeCycleManager.addCard("weather", card)
        for (state in listOf(LifeCycleValue.Resume, LifeCycleValue.Pause, LifeCycleValue.Resume, LifeCycleValue.Create)) {
            CardLifeCycleManager.moveTo("weather", state)
            // the lifecycle's tasks run on its handler's own thread
            shadowOf(MainThreadHelper.mainHandler.value.looper).idle()
        }
        CardLifeCycleManager.removeCard("weather")
        assertEquals(listOf("onCreate", "onShow", "onHide", "onShow"), calls)
    }
}
