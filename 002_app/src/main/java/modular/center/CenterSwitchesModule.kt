/*
 * Builds a bar of up to three buttons, one for each of the levels E5, E6 and E7, on a single
 * inflated ButtonBarBinding. buildView inflates the binding on its first call and then runs
 * buildLayout. buildLayout sorts the components by level and shows the first visible component of
 * each level on buttonView1, buttonView2 or buttonView3. It hides a button when its level has no
 * visible component. Each shown button gets a compact start margin if an earlier button is shown,
 * and leadingMarginStart otherwise. buildLayout reads the lateinit binding, so buildView must run
 * before it.
 */
package modular.center

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.card.GallaVel.CardEntrance
import app.card.Logger2
import app.card.R
import app.ui.base.Alignment
import app.ui.base.ModularBase
import app.ui.base.pxToDp
import app.ui.binding.ButtonBarBinding
import app.display.setStringTag
import com.oplus.ule.lite.components.ButtonComponent
import com.oplus.ule.lite.components.Component

class CenterSwitchesModule(context: Context,
                            id:Long,
                            entrance: CardEntrance):
    ModularBase(
        context,
        id,
        entrance
    ) {
    /**
     * log tag字段
     */
    private var logTag4 = "ModularCenterSwitches"
    init {
        // The entrance's string form and the id are appended to the tag, so that each instance
        // logs under its own tag.
        logTag4="${logTag4}.${entrance}${id}"
    }

    //inflate
    private lateinit var binding: ButtonBarBinding

    // 前面没有可见开关时的marginStart
    private var leadingMarginStart = 0

    /**
     * 开关之间的间距及root的padding。
     */
    private val compactPadding = 8.pxToDp(context).toInt()
    /**
     * compactPadding is the gap before a button that follows a visible button. defaultPadding is
     * the root padding. Both are converted with pxToDp and truncated to Int.
     */
    private val defaultPadding = 12.pxToDp(context).toInt()
    
    /**
     * root布局的padding。
     */
    override fun getDefaultRootPadding() = defaultPadding

    /**
     * 内容在root的对齐方式。
     */
    override fun getAlignment() = Alignment.Center

    /**
     * 更新view时的log内容。
     */
    private fun buildUpdateLog() =
        "[${engine.cardId}] updateView"

    /**
     * 隐藏开关
     * @param button 隐藏的target
     */
    private fun hideSwitch(
        button: View
    ) {
        // The end-state tag is overwritten and the view is set to GONE, so a hidden button takes
        // no space in the bar.
        button.setStringTag(R.id.button_component_end_state, "")
        button.visibility = View.GONE
    }

    override fun buildLayout(component: List<Component>, components: SparseArray<Component>)  {
        Logger2.debug(logTag4) { buildUpdateLog() }
        // The whole sparse array is kept in the inherited allComponents. Only the list is used
        // below to pick buttons.
        allComponents = components

        val e5Components = mutableListOf<Component>()
        val e6Components = mutableListOf<Component>()
        val e7Components = mutableListOf<Component>()

        // Components of any other level are skipped. Several components of one level are kept in
        // their list order.
        for (item in component){
            val key = item.level
            when (key) {
                "E5" -> {
                    e5Components.add(item)
                }
                "E6" -> {
                    e6Components.add(item)
                }
                "E7" -> {
                    e7Components.add(item)
                }
                else -> continue
            }
        }
        //隐藏不显示的控件
        val component5 = e5Components.firstOrNull { it.isVisible() == true }
        // Only the first visible component of a level is shown, and the rest are ignored. The cast
        // throws if that component is not a ButtonComponent.
        if (component5 != null && component5.isVisible() == true) {
            val button5 = binding.buttonView1
            setButtonData(button5, component5 as ButtonComponent)
        } else {
            val button5 = binding.buttonView1
            hideSwitch(button5)
        }

        val component6 = e6Components.firstOrNull { it.isVisible() == true }
        if (component6 != null && component6.isVisible() == true) {
            // buttonView2 sits flush (leadingMarginStart, 0) unless the E5 button is shown. For
            // example, with E5 hidden and E6 and E7 visible, buttonView2 gets 0 and buttonView3
            // gets compactPadding.
            if (component5 != null && component5.isVisible() == true)
            {
                val marginLayoutParams2 = binding.buttonView2.layoutParams as ViewGroup.MarginLayoutParams
                marginLayoutParams2.marginStart = compactPadding
            }
            else
            {
                val marginLayoutParams2 = binding.buttonView2.layoutParams as ViewGroup.MarginLayoutParams
                marginLayoutParams2.marginStart = leadingMarginStart
            }
            val button6 = binding.buttonView2
            setButtonData(button6, component6 as ButtonComponent)
        } else {
            val button6 = binding.buttonView2
            hideSwitch(button6)
        }

        val component7 = e7Components.firstOrNull { it.isVisible() == true }
        if (component7 != null && component7.isVisible() == true) {
            // E7 gets the compact gap if either earlier button is shown. It falls back to the
            // leading margin only when both are hidden.
            if ((component5 != null && component5.isVisible() == true) || (component6 != null && component6.isVisible() == true))
            {
                val marginLayoutParams3 = binding.buttonView3.layoutParams as ViewGroup.MarginLayoutParams
                marginLayoutParams3.marginStart = compactPadding
            }
            else
            {
                val marginLayoutParams3 = binding.buttonView3.layoutParams as ViewGroup.MarginLayoutParams
                marginLayoutParams3.marginStart = leadingMarginStart
            }
            val button7 = binding.buttonView3
            setButtonData(button7, component7 as ButtonComponent)
        } else {
            val button7 = binding.buttonView3
            hideSwitch(button7)
        }
    }

    /**
     * 绑定各控件。
     */
    override fun buildView(component: List<Component>, components: SparseArray<Component>): View{
        // The binding is inflated only once. Later calls reuse the same views and only re-run
        // buildLayout on them.
        if (!this::binding.isInitialized) {
            val inflater = LayoutInflater.from(context)
            binding = ButtonBarBinding.inflate(inflater)
        }
        /**
         * 刷新view。
         */
        buildLayout(component, components)

        // The root is passed to the base class before it is returned. The same root view is
        // returned on every call.
        bindRootView(binding.root)
        return binding.root
    }
}
