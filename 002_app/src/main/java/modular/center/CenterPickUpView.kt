package modular.center

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import app.card.GallaVel
import app.card.Logger2
import app.ui.base.Alignment
import app.ui.base.ModularBase
import app.ui.base.pxToDp
import app.ui.binding.LevelPanelBinding
import com.oplus.ule.lite.components.Component
import com.oplus.ule.lite.components.TextComponent
import com.oplus.ule.lite.customview.modularview.widget.LevelDView

/**
 * The pickup-code centre module ("pickup-code"): the code (B1), what it picks up and where (C1, C2)
 * and up to three pictures beside them (D1 to D3, such as the shop's logo or the code as an image).
 */
class CenterPickUpView(
    context: Context,
    instanceId: Long,
    entrance: GallaVel.CardEntrance
) : ModularBase(context, instanceId, entrance) {

    private var logTag = "CenterPickUpView"
    private lateinit var binding: LevelPanelBinding

    init {
        logTag += ".$entrance$instanceId"
    }

    override fun buildView(componentList: List<Component>, componentMap: SparseArray<Component>): View {
        if (!this::binding.isInitialized) {
            binding = LevelPanelBinding.inflate(LayoutInflater.from(context))
        }
        buildLayout(componentList, componentMap)
        bindRootView(binding.root)
        return binding.root
    }

    override fun buildLayout(componentList: List<Component>, componentMap: SparseArray<Component>) {
        allComponents = componentMap
        canStartAnimation = componentList.firstOrNull()?.isFirstLoad() ?: false
        val children = componentList.flatMap { listOf(it) + it.childNodes }
        fun text(level: String) = children.firstOrNull { it.level == level } as? TextComponent
        val maxWidth = pxToDp(TEXT_MAX_WIDTH, context).toInt()
        text("B1")?.let { updateTextComponent(binding.crossFadeSwitcher1, it, 1, maxWidth, includeFontPadding = false) }
            ?: run { binding.crossFadeSwitcher1.visibility = View.GONE }
        text("C1")?.let { updateTextComponent(binding.crossFadeSwitcher2, it, 1, maxWidth) }
            ?: run { binding.crossFadeSwitcher2.visibility = View.GONE }
        text("C2")?.let { updateTextComponent(binding.crossFadeSwitcher3, it, 1, maxWidth) }
            ?: run { binding.crossFadeSwitcher3.visibility = View.GONE }
        val size = pxToDp(PICTURE_SIZE, context).toInt()
        val info = LevelDView.ComponentInfo(height = size, width = size, radius = pxToDp(PICTURE_RADIUS, context).toInt())
        listOf(binding.levelDView1, binding.levelDView2, binding.levelDView3).forEachIndexed { i, view ->
            updateDViewComponent(view, children.firstOrNull { it.level == "D${i + 1}" }, info)
        }
        Logger2.debug(logTag) { "buildLayout: ${children.size} nodes" }
    }

    override fun getAlignment(): Alignment = Alignment.Center

    private companion object {
        const val TEXT_MAX_WIDTH = 200
        const val PICTURE_SIZE = 42
        const val PICTURE_RADIUS = 8
    }
}
