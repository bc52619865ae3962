package app.model

import android.util.SparseArray
import com.oplus.ule.lite.components.Component

/**
 * The model side of a template view: it keeps the card's parsed components, in node order (the
 * page's root first), which the view hands over on each data update, and builds its display model
 * [T] from them.
 */
abstract class AbstractDisplayModel<T> {
    var components: List<Component> = emptyList()
        private set

    fun setComponents(created: SparseArray<Component>) {
        components = (0 until created.size()).mapNotNull { created.valueAt(it) }
    }
}
