package org.brivirel.litecard

import android.app.Application
import android.content.Context
import android.os.Binder
import android.os.Bundle
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CardWidgetManagerTest {

    /**
     * A minimal widget whose callbacks return empty bundles, so only the manager's bookkeeping is
     * under test.
     */
    class TestWidget(context: Context) : CardWidget(context) {
        override fun onCardEvent(bundle: Bundle) = Bundle()
        override fun onCardUpdate(bundle: Bundle) = Bundle()
        override fun onCardDestroy() {}
    }

    /**
     * Set up under test.litecard by setupContentProvider; its config maps the same URI to
     * TestWidget.
     */
    class TestProvider : CardWidgetProvider() {
        override fun getCardWidgetConfig() = mapOf("hap://widget/com.brief/card" to TestWidget::class.java.name)
        override fun configAuthority() = "test.litecard"
    }

    @Test
    fun createdWidgetIsStoredAndFoundByItsCardUri() {
        val context: Context = RuntimeEnvironment.getApplication()
        // The manager looks the class up in this static config, so the config must be set before
        // createCardWidget.
        CardWidgetManager.setCardWidgetConfig(mapOf("hap://widget/com.brief/card" to TestWidget::class.java.name))
        val bundle = Bundle().apply {
            putString(CardWidget.PARAM_INSTANCEID, "id-1")
            putString(CardWidget.PARAM_MCARDPACKAGE, "com.brief")
            putString(CardWidget.PARAM_PATH, "card/")
        }

        val widget = CardWidgetManager.createCardWidget(context, bundle)

        assertTrue(widget is TestWidget)
        assertSame(widget, CardWidgetManager.getCardWidget(context, "id-1"))
        assertEquals(listOf(widget), CardWidgetManager.getCardWidgets(context, "hap://widget/com.brief/card"))
        val stored = context.getSharedPreferences(CardWidgetManager.CARD_WIDGET_PREF, Context.MODE_PRIVATE)
        // The stored value is JSON text keyed by instance id; only its package field is checked
        // here.
        assertTrue(stored.getString("id-1", "")!!.contains("\"package\":\"com.brief\""))
        val unknown = Bundle().apply { putString(CardWidget.PARAM_MCARDPACKAGE, "com.other") }
        // A package with no configured URI makes creation throw rather than return null.
        assertTrue(runCatching { CardWidgetManager.createCardWidget(context, unknown) }.isFailure)
    }

    @Test
    fun providerServesCardCallsOnlyToATrustedCaller() {
        val context: Context = RuntimeEnvironment.getApplication()
        val provider = Robolectric.setupContentProvider(TestProvider::class.java, "test.litecard")
        val extras = Bundle().apply {
            putString(CardWidget.PARAM_INSTANCEID, "id-2")
            putString(CardWidget.PARAM_MCARDPACKAGE, "com.brief")
            putString(CardWidget.PARAM_PATH, "card/")
        }

        // In a local call Binder.getCallingUid() is this process's own uid. Mapping that uid to
        // another package makes the provider answer -1 and create nothing.
        shadowOf(context.packageManager).setPackagesForUid(Binder.getCallingUid(), "com.stranger")
        assertEquals(-1, provider.call(CardWidgetProvider.ON_CARD_CREATE, null, extras)!!.getInt("code"))
        assertNull(CardWidgetManager.getCardWidget(context, "id-2"))

        // With the uid mapped back to this app's package, create answers 0 and registers the
        // widget, and destroy answers 0 and removes it.
        shadowOf(context.packageManager).setPackagesForUid(Binder.getCallingUid(), context.packageName)
        assertEquals(0, provider.call(CardWidgetProvider.ON_CARD_CREATE, null, extras)!!.getInt("code"))
        assertTrue(CardWidgetManager.getCardWidget(context, "id-2") is TestWidget)
        assertEquals(0, provider.call(CardWidgetProvider.ON_CARD_DESTROY, null, extras)!!.getInt("code"))
        assertNull(CardWidgetManager.getCardWidget(context, "id-2"))
        // An event bundle with no instance id answers -2, a code distinct from the -1 given to a
        // foreign caller.
        assertEquals(-2, provider.call(CardWidgetProvider.ON_CARD_EVENT, null, Bundle())!!.getInt("code"))
    }

    @Test
    fun widgetLeftIdleAfterItsUpdatesIsDestroyed() {
        val context: Context = RuntimeEnvironment.getApplication()
        CardWidgetManager.setCardWidgetConfig(mapOf("hap://widget/com.brief/idle" to TestWidget::class.java.name))
        CardWidgetManager.setAuthority("test.litecard")
        val widget = CardWidgetManager.createCardWidget(context, Bundle().apply {
            putString(CardWidget.PARAM_INSTANCEID, "id-3")
            putString(CardWidget.PARAM_MCARDPACKAGE, "com.brief")
            putString(CardWidget.PARAM_PATH, "idle")
        })

        widget.updateCard(JSONObject().put("step", 1))
        widget.updateCard(JSONObject().put("step", 2))
        // Moving the main looper's clock 11 minutes ahead runs the delayed tasks posted around the
        // two updates, including the idle teardown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11))

        // Teardown both disables the widget and drops it from the registry.
        assertFalse(widget.isEnable())
        assertNull(CardWidgetManager.getCardWidget(context, "id-3"))
    }
}
