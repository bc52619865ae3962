package display.model

import com.oplus.ule.lite.components.WidgetComponent

/** The widget node that a capsule or lock-screen icon slot shows, under the node's level. */
class WidgetIcon(val level: String?) {

    var widgetComponent: WidgetComponent? = null
        private set

    fun bind(component: WidgetComponent) {
        widgetComponent = component
    }
}
