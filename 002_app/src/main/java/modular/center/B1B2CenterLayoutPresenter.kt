package modular.center

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import app.card.GallaVel
import app.card.Logger2
import app.card.TextStyles
import app.ui.base.Alignment
import app.ui.base.ModularBase
import app.ui.base.pxToDp
import app.ui.binding.SwitcherPanelBinding
import com.oplus.ule.lite.components.CenterComponent
import com.oplus.ule.lite.components.Component
import com.oplus.ule.lite.components.TextComponent

/**
 * The mirrored centre module ("mirror2"): two titles side by side (B1, B2), each over its text (C1,
 * C2), and the picture (D1) at the start or the end as the centre node's d1Left says, at the
 * height its d1Height gives.
 */
class B1B2CenterLayoutPresenter(
    context: Context,
    instanceId: Long,
    entrance: GallaVel.CardEntrance,
    private val component: CenterComponent
) : ModularBase(context, instanceId, entrance) {

    private var logTag = "B1B2CenterLayoutPresenter"
    private lateinit var binding: SwitcherPanelBinding

    init {
        logTag += ".$entrance$instanceId"
    }

    override fun buildView(componentList: List<Component>, componentMap: SparseArray<Component>): View {
        if (!this::binding.isInitialized) {
            binding = SwitcherPanelBinding.inflate(LayoutInflater.from(context))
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
        bindText(binding.fadeSwitcher1, text("B1"), TextStyles.TITLE)
        bindText(binding.fadeSwitcher2, text("B2"), TextStyles.TITLE)
        bindText(binding.fadeSwitcher3, text("C1"), TextStyles.BODY)
        bindText(binding.fadeSwitcher4, text("C2"), TextStyles.BODY)
        // The picture takes the slot on the side the centre node names; the other stays empty.
        val (pictureSlot, otherSlot) = if (component.d1Left) {
            binding.fadeSwitcher5 to binding.fadeSwitcher6
        } else {
            binding.fadeSwitcher6 to binding.fadeSwitcher5
        }
        otherSlot.visibility = View.GONE
        val d1 = children.firstOrNull { it.level == "D1" && it.isShown }
        if (d1 == null) {
            pictureSlot.visibility = View.GONE
        } else {
            val height = pxToDp(component.d1Height ?: DEFAULT_D1_HEIGHT, context).toInt()
            pictureSlot.visibility = View.VISIBLE
            loadDComponent(pictureSlot, d1, height, pxToDp(PICTURE_RADIUS, context), height = height, cornerRadius = 1f)
        }
        Logger2.debug(logTag) { "buildLayout: d1Left=${component.d1Left}, d1=${d1 != null}" }
    }

    private fun bindText(switcher: com.oplus.ule.lite.customview.switcher.FadeViewSwitcher, text: TextComponent?, style: Int) {
        if (text == null) {
            switcher.visibility = View.GONE
        } else {
            setTextData(switcher, text, style, 0)
        }
    }

    override fun getAlignment(): Alignment = Alignment.Center

    private companion object {
        const val DEFAULT_D1_HEIGHT = 42
        const val PICTURE_RADIUS = 8
    }
}
