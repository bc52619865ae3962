/*
 * Builds and refreshes a card row from a list of components, picked by their level string: C10
 * text, D8 pictures, and E20 and E21 buttons. buildView inflates the layout once and must run
 * before buildLayout, which reads the binding. buildView also stores the latest component lists,
 * and a layout-change listener reruns buildLayout with them whenever the root's width changes.
 * buildLayout binds the first shown entry of each kind and hides views that get no data. The
 * measured width sets the capsule-button text limit, so a pass made while the width is still 0
 * sets no limit and is redone once the width is known.
 */
package solbevex

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.updateLayoutParams
import app.ui.base.Alignment
import app.ui.base.ModularBase
import app.ui.base.dpToPx
import app.ui.base.pxToDp
import app.card.GallaVel
import app.card.IdRes
import app.card.Logger2
import app.card.TextStyles
import app.card.ViewStyleUtils
import com.oplus.ule.lite.components.ButtonComponent
import com.oplus.ule.lite.components.Component
import com.oplus.ule.lite.components.PictureData
import com.oplus.ule.lite.components.TextComponent
import com.oplus.ule.lite.customview.switcher.FadeViewSwitcher
import app.ui.binding.BarrierCrossFadeBinding
import app.display.CompareHelper
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.widget.card.PictureComponent

class ModularLeadingSwitches(context: Context, id: Long, entrance: GallaVel.CardEntrance) :
    ModularBase(context, id, entrance) {
    private lateinit var binding: BarrierCrossFadeBinding
    private var contentWidth = 0
    private var components: List<Component> = emptyList()
    /**
     * The init block replaces this default with one that adds the entrance and id, so log lines
     * from separate cards can be told apart.
     */
    private var tag = "ModularLeadingSwitches"

    init {
        tag = "ModularLeadingSwitches.$entrance$id"
    }

    override fun buildView(
        component: List<Component>,
        allComponents: SparseArray<Component>
    ): View{
        // binding is lateinit, so calling buildLayout before the first buildView throws
        // UninitializedPropertyAccessException.
        if (!this::binding.isInitialized) {
            binding = BarrierCrossFadeBinding.inflate(LayoutInflater.from(context))
            // The listener is added only once, on first inflation; on every later width change it
            // rebuilds with the component lists of the latest buildView or buildLayout call.
            binding.root.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                val tempWidth = right - left
                // Zero widths are skipped, and so are equal widths. A rebuild can trigger another
                // layout pass, and without the equality check that pass would start a rebuild
                // again.
                if (tempWidth > 0 && contentWidth != tempWidth) {
                    Logger2.debug(tag) { "[${engine.cardData.cardEntrance}] onLayoutChange old:$contentWidth, new:$tempWidth" }
                    contentWidth = tempWidth
                    // The rebuild is launched on the main dispatcher instead of running inside the
                    // layout callback.
                    MainScope().launch { buildLayout(components, this@ModularLeadingSwitches.allComponents) }
                }
            }
        }
        this.allComponents = allComponents
        this.components = component
        bindRootView(binding.root)
        return binding.root
    }

    override fun buildLayout(component: List<Component>, allComponents: SparseArray<Component>) {
        this.allComponents = allComponents
        this.components = component
        // An empty list throws here, because index 0 is read before any checks. Only the first
        // component's isFirstLoad decides whether animation may start for the whole layout.
        canStartAnimation = component[0].isFirstLoad()

        Logger2.debug(tag) {
            "[${engine.cardData.cardEntrance}] updateView " +
                    "isFirstLoad=${canStartAnimation}, ${component.size}"
        }
        // This is set even when the C10 component has the wrong type, so the switcher stays hidden
        // only by the type check inside the branch.
        var hasC10 = false
        //记录可能出现的状态
        val e21ButtonList = mutableListOf<ButtonComponent>()
        val e20ButtonList = mutableListOf<ButtonComponent>()
        val d8List = mutableListOf<Component>()
        // Components with a null level or any level other than these four are ignored.
        // return@forEach only skips to the next component.
        component.forEach { subComponent ->
            val level = subComponent.level
            level?.let {
                when (it) {
                    "C10" -> {
                        hasC10 = true
                        // If several C10 text components arrive, each one rewrites the switcher,
                        // so the last one wins.
                        if (subComponent !is TextComponent) {
                            binding.switcher.visibility = View.GONE
                            Logger2.warn(tag, "Level C10 not text!")
                            return@forEach
                        }
                        val newTextComponent =
                            ViewStyleUtils.buildTextSpan(subComponent, subComponent.type)
                        binding.switcher.setTextIncludeFontPadding(false)
                        setTextData(
                            binding.switcher,
                            newTextComponent!!,
                            TextStyles.levelC10,
                            getColor("couiColorSecondNeutral")
                        )
                    }

                    "D8" -> {
                        d8List.add(subComponent)
                    }

                    "E21" -> {
                        if (subComponent !is ButtonComponent) {
                            binding.secondCrossFade.visibility = View.GONE
                            Logger2.warn(tag, "Level E21 not button!")
                            return@forEach
                        }
                        e21ButtonList.add(subComponent)
                    }

                    "E20" -> {
                        if (subComponent !is ButtonComponent) {
                            binding.firstCrossFade.visibility = View.GONE
                            Logger2.warn(tag, "Level E20 not button!")
                            return@forEach
                        }
                        e20ButtonList.add(subComponent)
                    }
                }
            }
        }
        if (!hasC10) {
            binding.switcher.visibility = View.GONE
        }
        val maxContainerWidth = 32f.dpToPx(context).toInt()
        // Only the first E20 button whose isShown is true is bound. Hidden and later E20 buttons
        // are dropped.
        val e20Button = e20ButtonList.firstOrNull { it.isShown() }
        if (e20Button != null && e20Button.isShown()) {
            // A capsule passes null as the container width, and every other type gets the
            // 32f.dpToPx box in both directions. The height is that same value in both cases.
            updateESwitcherComponent(binding.firstCrossFade, e20Button, arguments = bundleOf(
                "EXTRA_KEY_CONTAINER_WIDTH" to (if (e20Button.getButtonType() == "capsule") null else maxContainerWidth),
                "EXTRA_KEY_CONTAINER_HEIGHT" to maxContainerWidth
            ))
        } else {
            // This goes through hide, so the component-data tag is cleared as well as the
            // visibility.
            binding.firstCrossFade.hide()
        }
        val e21Button = e21ButtonList.firstOrNull { it.isShown() }
        e21Button?.let { e21ButtonItem ->
            if (e21ButtonItem.isShown()) {
                if (e21ButtonItem.getButtonType() == "capsule") {
                    //如果是胶囊按钮，计算textView最大宽度，预留间距
                    var excludedWidth = 0
                    if (e20Button?.isShown() == true) {
                        // These reserve the gap and the 32-unit E20 slot, but only when an E20
                        // button is actually bound.
                        excludedWidth += 8
                        excludedWidth += 32
                    }
                    //两边距
                    excludedWidth += 8 * 2
                    excludedWidth += 10 * 2
                    // Worked example: with E20 shown and an icon, excludedWidth = 8 + 32 + 16 + 20
                    // + 20 = 96. With neither, it is 16 + 20 = 36.
                    if (e21ButtonItem.getDisplayIconRes() != null) {
                        excludedWidth += 20
                    }
                    // This takes half the measured width (integer division) minus excludedWidth
                    // converted by pxToDp. Before the first layout, contentWidth is 0, so the
                    // result is negative and the max width below becomes null.
                    val capsuleMaxWidth = ((contentWidth / 2) -
                            excludedWidth.pxToDp(context)).toInt()
                    Logger2.debug(tag) {
                        "capsuleTextMaxWidth=${capsuleMaxWidth}, " +
                                "excludedWidth=${excludedWidth}, " +
                                "contentWidth=${contentWidth}"
                    }
                    val payload = bundleOf(
                        "EXTRA_KEY_CAPSULE_PADDING_START" to 10f.dpToPx(context).toInt(),
                        "EXTRA_KEY_CAPSULE_PADDING_END" to 10f.dpToPx(context).toInt(),
                        "EXTRA_KEY_CAPSULE_MAX_WIDTH" to (if (capsuleMaxWidth > 0) capsuleMaxWidth else null),
                        "EXTRA_KEY_CONTAINER_HEIGHT" to maxContainerWidth
                    )
                    // These calls change the button component itself before it is bound, so the
                    // capsule always draws with a 16 icon and 12 font size.
                    e21ButtonItem.setIconWidth(16)
                    e21ButtonItem.setIconHeight(16)
                    e21ButtonItem.setFontSize(12)
                    updateESwitcherComponent(
                        binding.secondCrossFade,
                        e21ButtonItem,
                        arguments = payload
                    )
                    //E20按钮可见时，调整E21的结束边距
                    if (e20Button?.isShown() == true) {
                        // The margin is changed only when E20 is shown. Nothing here resets it
                        // when E20 later disappears.
                        binding.secondCrossFade.updateLayoutParams<ConstraintLayout.LayoutParams> {
                            // pxToDp here converts 8 dp to pixels, despite its name.
                            marginEnd = 8.pxToDp(context).toInt()
                        }
                    }
                } else {
                    updateESwitcherComponent(binding.secondCrossFade, e21ButtonItem, arguments = bundleOf(
                        "EXTRA_KEY_CONTAINER_WIDTH" to maxContainerWidth,
                        "EXTRA_KEY_CONTAINER_HEIGHT" to maxContainerWidth
                    ))
                }
            } else {
                binding.secondCrossFade.hide()
            }

        } ?: run {
            binding.secondCrossFade.hide()
        }
        // The text switcher gets end padding only when at least one button is bound.
        if ((e21Button != null&&e21Button.isShown()) || (e20Button != null&&e20Button.isShown())) {
            binding.switcher.setPaddingRelative(0, 0, 8.pxToDp(context).toInt(), 0)
        } else {
            binding.switcher.setPaddingRelative(0, 0, 0, 0)
        }
        // A shown D8 is preferred. If none is shown, the first D8 is bound anyway, and the picture
        // view is hidden only when there is no D8 at all.
        val firstActiveSubcomponent = d8List.firstOrNull { it.isShown() }
        if (firstActiveSubcomponent != null) {
            bindD8Component(binding.fadeSwitcher, firstActiveSubcomponent)
        } else {
            if (d8List.isNotEmpty()) {
                bindD8Component(binding.fadeSwitcher, d8List[0])
            } else {
                binding.fadeSwitcher.visibility = View.GONE
            }
        }
    }

    //清空状态标记并隐藏
    private fun View.hide() {
        CompareHelper.setStringTag(
            this,
            IdRes.id_component_data,
            ""
        )
        visibility = View.GONE
    }

    private fun bindD8Component(view: FadeViewSwitcher, component: Component) {
        when (component.type) {
            "lottie", "image", "widget" -> {
                // This throws if setComponent returns null. Any type other than the three listed
                // hides the view rather than binding it.
                setPictureData(
                    PictureData().setComponent(component)!!,
                    PictureComponent(
                        view, 20f, 20f, 10f
                    )
                )
            }

            else -> {
                view.visibility = View.GONE
                Logger2.warn(tag, "D component type not image or lottie or widget!!!")
            }
        }

    }
    /**
     * The row is laid out with leading alignment.
     */
    override fun getAlignment(): Alignment =
        Alignment.Leading

    companion object

}
