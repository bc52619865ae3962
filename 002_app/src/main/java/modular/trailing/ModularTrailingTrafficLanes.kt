/*
 * Lays out a card's shown image and lottie nodes side by side in one horizontal row, and reuses
 * the row and its slots across updates. buildView creates the centred row once and hands it to
 * buildLayout. buildLayout collects the pictures from the top components and their direct
 * children, trims or adds slots to match how many there are, and loads each picture into its own
 * slot.
 */
package modular.trailing

import android.content.Context
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import app.card.GallaVel
import app.card.Logger2
import app.ui.base.Alignment
import app.ui.base.ModularBase
import app.ui.base.pxToDp
import com.oplus.ule.lite.components.Component

/**
 * The trailing row of pictures ("traffic-lanes", and "large-image" with one picture): each shown
 * picture node of the row, in order, in a slot of its own; a lone picture spans the row.
 */
class ModularTrailingTrafficLanes(
    context: Context,
    instanceId: Long,
    entrance: GallaVel.CardEntrance
) : ModularBase(context, instanceId, entrance) {

    private var logTag = "ModularTrailingTrafficLanes"
    /**
     * Created by the first buildView. Until then, buildLayout stores the components but changes no
     * view.
     */
    private var row: LinearLayout? = null

    init {
        logTag += ".$entrance$instanceId"
    }

    override fun buildView(componentList: List<Component>, componentMap: SparseArray<Component>): View {
        val view = row ?: LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
        }
        row = view
        buildLayout(componentList, componentMap)
        bindRootView(view)
        return view
    }

    override fun buildLayout(componentList: List<Component>, componentMap: SparseArray<Component>) {
        allComponents = componentMap
        canStartAnimation = componentList.firstOrNull()?.isFirstLoad() ?: false
        val pictures = componentList.flatMap { listOf(it) + it.childNodes }
            .filter { it.isShown && it.type in PICTURE_TYPES }
        val view = row ?: return
        // A slot is kept per picture, so an unchanged picture is not loaded again.
        while (view.childCount > pictures.size) view.removeViewAt(view.childCount - 1)
        while (view.childCount < pictures.size) view.addView(FrameLayout(context))
        // A single picture gets the height of 72 as a large image, and two or more get 32 each.
        // With no pictures, every slot is removed and the row is left empty.
        val height = pxToDp(if (pictures.size == 1) LARGE_HEIGHT else LANE_HEIGHT, context).toInt()
        val spacing = pxToDp(LANE_SPACING, context).toInt()
        pictures.forEachIndexed { i, picture ->
            val slot = view.getChildAt(i) as FrameLayout
            // A width of 0 with weight 1 splits the row evenly. For example, three pictures get a
            // third each, less the spacing of 4 before the second and the third.
            slot.layoutParams = LinearLayout.LayoutParams(0, height, 1f).apply {
                if (i > 0) marginStart = spacing
            }
            // FIT_CENTER scales a picture to fit inside its slot, without cropping and with its
            // aspect ratio kept.
            loadDComponent(slot, picture, -1, height = height, cornerRadius = 1f,
                scaleType = ImageView.ScaleType.FIT_CENTER)
        }
        Logger2.debug(logTag) { "buildLayout: ${pictures.size} pictures" }
    }

    override fun getAlignment(): Alignment = Alignment.Trailing

    private companion object {
        val PICTURE_TYPES = setOf("image", "lottie")
        const val LANE_HEIGHT = 32
        const val LARGE_HEIGHT = 72
        const val LANE_SPACING = 4
    }
}
