package lockscreen.capsule.view

import android.graphics.Rect
import android.util.SparseArray
import app.card.CardEngine
import binder.DisplayBinder
import com.oplus.ule.lite.components.Component

/**
 * Drives the lock-screen capsule: the card's components and the capsule's dark mode go to the
 * model, the display models it builds go to the capsule's view, and a click on the operate runs
 * the card's action for the operate's node.
 */
class CapsuleController(
    private val engine: CardEngine,
    private val model: LockScreenCapsuleModel,
    private val binder: DisplayBinder<CapsuleDisplayModel>
) {
    private var components: SparseArray<Component>? = null
    private var dark = false
    private var excluded = Rect()
    private var iconBounds = Rect()

    init {
        model.callbacks.add { binder.bindDisplayModel(it) }
    }

    fun setComponents(components: SparseArray<Component>) {
        this.components = components.clone()
        reload()
    }

    /** A change of dark mode rebuilds the shown model with the button colours and icon of that mode. */
    fun updateDarkMode(dark: Boolean, excluded: Rect, iconBounds: Rect) {
        val changed = this.dark != dark || this.iconBounds != iconBounds || this.excluded != excluded
        this.dark = dark
        this.excluded = Rect(excluded)
        this.iconBounds = Rect(iconBounds)
        if (changed) reload()
    }

    fun onOperateClick(id: String?) {
        engine.cardFrontend.actionManager.actionExecutor.execute(engine, id, "click", -1, null)
    }

    private fun reload() {
        val current = components ?: return
        // A capsule the user does not see changes without its animations.
        model.load(current, dark, !engine.host.isShown, excluded, iconBounds)
    }
}
