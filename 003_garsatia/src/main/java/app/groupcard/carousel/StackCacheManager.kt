/*
 * Holds the item views of the stack carousel keyed by their scene data, so adapters can reuse one
 * view per scene instead of creating new ones. Lookups depend on SceneData equality, and the map
 * is safe to read while other threads write. GroupViewAdapter reads it both through the helper
 * methods and directly through itemViewMap.
 */
package app.groupcard.carousel

import android.view.View
import app.groupcard.sceneview.SceneView
import app.upk.dao.StackCarouselItem
import garsatia.app.groupcard.stack.CardStackItem
import com.oplus.groupcard.plugin.utils.GCPLog
import garsatia.appplugin.groupcard.bean.SceneData
import java.util.concurrent.ConcurrentHashMap

/**
 * @description
 * stack item view cache manager
 */
class StackCacheManager {
    private val itemViews = ConcurrentHashMap<SceneData, View>()

    val itemViewMap: ConcurrentHashMap<SceneData, View>
        get() = itemViews

    fun cacheItemView(itemInfo: SceneData, itemView: View) {
        GCPLog.info("StackCacheManager", "cacheItemView itemInfo:$itemInfo, itemView:$itemView")
        // A second view cached for an equal scene data replaces the first.
        itemViews[itemInfo] = itemView
    }

    fun getItemView(data: SceneData?): View? {
        return data?.let {
            itemViews[it]
        }
    }

    fun clear() {
        itemViews.clear()
    }

    /**
     * A null key is ignored instead of being passed to the map, which does not accept null.
     */
    fun removeItemView(data: SceneData?) {
        data?.let {
            itemViews.remove(it)
        }
    }

    fun findItemView(carouselItem: CardStackItem): SceneView? {
        // Returns null when the item is not a stack item, has no scene data, or its cached view is
        // not a SceneView.
        val stackItem = carouselItem as? StackCarouselItem ?: return null
        val itemInfo = stackItem.sceneData ?: return null
        val itemView = itemViewMap[itemInfo] as? SceneView
        GCPLog.info("StackCacheManager", "itemView:${itemView}")
        return itemView
    }
}
