package org.brivirel.litecard

import android.app.Application
import android.content.Context
import android.os.Bundle
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CardWidgetManagerTest {

    class TestWidget(context: Context) : CardWidget(context) {
        override fun onCardEvent(bundle: Bundle) = Bundle()
        override fun onCardUpdate(bundle: Bundle) = Bundle()
        override fun onCardDestroy() {}
    }

    @Test
    fun createdWidgetIsStoredAndFoundByItsCardUri() {
        val context: Context = RuntimeEnvironment.getApplication()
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
        assertTrue(stored.getString("id-1", "")!!.contains("\"package\":\"com.brief\""))
        val unknown = Bundle().apply { putString(CardWidget.PARAM_MCARDPACKAGE, "com.other") }
        assertTrue(runCatching { CardWidgetManager.createCardWidget(context, unknown) }.isFailure)
    }
}
