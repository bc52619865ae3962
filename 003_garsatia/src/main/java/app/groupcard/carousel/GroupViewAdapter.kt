/*
 * Adapts a list of stack carousel items into RecyclerView rows whose content views come from the
 * carousel's stack cache rather than being inflated. Each row holder is only an empty
 * ItemContainerLayout, and binding moves the cached SceneView for the item's scene data into it.
 * The adapter also keeps the last applied AnimAction and replays it on every new item list, so
 * newly shown views pick up the current animation state. Two shared lists of SceneViews are
 * rebuilt from the cache on demand, one for the main items and one for the extra items.
 */
package app.groupcard.carousel

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.carousel.snap.CarouselViewAdapter
import app.carousel.snap.ItemContainerLayout
import app.groupcard.sceneview.SceneView
import app.upk.dao.StackCarouselItem
import garsatia.app.groupcard.stack.CardStackItem
import com.oplus.groupcard.plugin.utils.GCPLog
import garsatia.app.groupcard.plugininterface.AnimAction
import garsatia.appplugin.groupcard.widget.carousel.MultiCarouselView
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

/**
 * [RecyclerView.Adapter] that can display a [StackCarouselItem].
 *
 */
class GroupViewAdapter(private val multiCarouselView: MultiCarouselView) : CarouselViewAdapter() {

    private val carouselViews = CopyOnWriteArrayList<SceneView>()

    private val carouselViewsInAnimating = CopyOnWriteArrayList<SceneView>()

    /**
     * Set by applyAnimAction and never cleared here, so every later setItems replays the last
     * action.
     */
    var currentAnimAction: AnimAction? = null

    companion object {
        private const val TAG = "GroupViewAdapter"
    }

    class CarouselItemViewHolder(
            val itemContainer: ItemContainerLayout,
    ) : RecyclerView.ViewHolder(itemContainer)

    override fun setItems(items: List<CardStackItem>, activeIndex: Int) {
        GCPLog.debug(TAG, "initCarouselItemViews list=${items.map { it }}, focusIndex=$activeIndex, currentAnim:$currentAnimAction")
        super.setItems(items, activeIndex)
        currentAnimAction?.let {
            // Cancel then apply, so views already showing the action are reset before the
            // background animation plays again.
            cancelAnimAction(it)
            applyAnimAction(it)
        }
    }

    fun getCarouselItemView(index: Int): SceneView? {
        return when (val itemInfo = getItem(index)) {
            is StackCarouselItem -> {
                // Looks up the live cache map directly; a missing scene data, a missing entry or a
                // non-SceneView view all give null.
                itemInfo.sceneData?.let { multiCarouselView.stackCacheManager?.itemViewMap?.get(it) } as? SceneView
            }
            else -> {
                GCPLog.warn(TAG, "getCarouselItemView itemInfo is not StackItem")
                null
            }
        }
    }

    /**
     * Exposes the same backing list that getCarouselViews clears and refills, not a copy.
     */
    val mutableCarouselViews: CopyOnWriteArrayList<SceneView>
        get() = carouselViews

    val mutableCarouselViewsInAnimating: CopyOnWriteArrayList<SceneView>
        get() = carouselViewsInAnimating

    fun getCarouselViews(): List<SceneView> {
        val itemList = items
        // Rebuilt from scratch on each call; items whose view is not cached are skipped, so the
        // result can be shorter than items.
        carouselViews.clear()
        itemList.forEach { item ->
            multiCarouselView.stackCacheManager?.findItemView(item)?.let {
                carouselViews.add(it)
            }
        }
        // The wrapper is read-only but still shares the list, so a later call changes what earlier
        // callers hold.
        return Collections.unmodifiableList(carouselViews)
    }

    fun getCarouselViewsInAnimating(): List<SceneView> {
        // Same rebuild as getCarouselViews, but from extraItems into the second shared list.
        val itemList = extraItems
        carouselViewsInAnimating.clear()
        itemList.forEach { item ->
            multiCarouselView.stackCacheManager?.findItemView(item)?.let {
                carouselViewsInAnimating.add(it)
            }
        }
        return Collections.unmodifiableList(carouselViewsInAnimating)
    }

    fun applyAnimAction(animAction: AnimAction) {
        this.currentAnimAction = animAction
        val carouselViews = this.getCarouselViews()
        carouselViews.forEach { carouselItemView ->
            carouselItemView.playBackgroundAnimation(animAction)
        }
    }

    fun cancelAnimAction(animAction: AnimAction) {
        val carouselViews = this.getCarouselViews()
        carouselViews.forEach { carouselItemView ->
            carouselItemView.updateAnimationState(animAction)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is CarouselItemViewHolder) {
            return
        }
        val itemInfo = getItem(position)
        if (itemInfo is StackCarouselItem) {
            itemInfo.sceneData?.apply {
                val itemView = multiCarouselView.stackCacheManager?.getItemView(this)
                GCPLog.debug(TAG, "onBindViewHolder itemInfo=$this, itemView=$itemView")
                // A view can have only one parent, and addView would throw if the cached view were
                // still attached to another container.
                itemView?.parent?.let {
                    (it as ViewGroup).removeView(itemView)
                }
                holder.itemContainer.apply {
                    // Clears whatever a recycled holder showed before; if no view is cached, the
                    // container stays empty.
                    removeAllViews()
                    if (itemView != null) {
                        addView(itemView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val containerView = ItemContainerLayout(parent.context)
        // The container fills the parent; viewType is only logged and does not change the holder.
        containerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        GCPLog.info(TAG, "onCreateViewHolder, viewType: $viewType, containerView: $containerView")
        return CarouselItemViewHolder(containerView)
    }

}
