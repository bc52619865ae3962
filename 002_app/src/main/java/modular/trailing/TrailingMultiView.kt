/*
 * Shows a trailing-aligned card module by passing the value of the compound component with id CP1
 * to a multi-parameter layout. buildView inflates the binding on its first call and reuses it
 * afterwards, then runs buildLayout and attaches the root. buildLayout touches the binding, so
 * buildView must run before any direct buildLayout call. The progress colour comes from the active
 * component's background colour.
 */
package modular.trailing

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import app.card.Logger2
import app.card.GallaVel
import app.ui.base.Alignment
import app.ui.base.pxToDp
import app.ui.base.ModularBase
import app.ui.binding.MultiParamsBinding
import com.oplus.ule.lite.components.Component as BaseComponent
import com.oplus.ule.lite.components.TrailingComponent

class TrailingMultiView(
    context: Context,
    moduleId: Long,
    entrance: GallaVel.CardEntrance
) : ModularBase(context, moduleId, entrance) {
    private lateinit var binding: MultiParamsBinding
    private var TAG = "ModularTrailingMultiParams"

    init {
        // The tag gets the entrance and module id appended, so each instance logs under its own
        // name.
        TAG += "." + entrance + moduleId
    }

    override fun buildView(componentList: List<BaseComponent>, allComponent: SparseArray<BaseComponent>): View {
        Logger2.debug(TAG) { "[" + engine.cardData.cardEntrance + "] createView" }
        if (!this::binding.isInitialized) {
            binding = MultiParamsBinding.inflate(LayoutInflater.from(context))
        }
        buildLayout(componentList, allComponent)
        bindRootView(binding.root)
        return binding.root
    }

    override fun buildLayout(componentList: List<BaseComponent>, allComponent: SparseArray<BaseComponent>) {
        val size = componentList.size
        Logger2.debug(TAG) { "[" + engine.cardData.cardEntrance + "] updateView " + size }
        allComponents = allComponent
        // An empty list leaves canStartAnimation false instead of failing.
        canStartAnimation = componentList.firstOrNull()?.isFirstLoad() ?: false

        // 查找 compound 类型中 id 为 "CP1" 的数据
        var cp1 = componentList.firstOrNull {
            it.type.equals("compound", ignoreCase = true) && it.id == "CP1"
        }
        val cp1Value = cp1?.value
        // A null or empty CP1 value returns early, so the layout keeps whatever data it already
        // showed.
        if (TextUtils.isEmpty(cp1Value)) {
            Logger2.warn(TAG, "cp1.value is invalid: $cp1Value")
            return
        }

        cp1Value?.let { value ->
            val progressColor = getProgressColor()
            binding.multiParamsLayout.updateData(engine, progressColor, value)
        } ?: Logger2.warn(TAG, "cp1.value is null after isEmpty check")
    }

    // 背景色为 0 或组件类型不符时使用默认颜色
    private fun getProgressColor(): Int {
        // A bgColor of 0, a null bgColor or a non-TrailingComponent active component all give the
        // fixed default, so a bgColor of 0 can never be used as a colour.
        return (activeComponent as? TrailingComponent)?.bgColor?.takeIf { it != 0 } ?: 0x19FFFFFF
    }

    override fun getAlignment(): Alignment {
        return Alignment.Trailing
    }

    override fun getDefaultRootPadding(): Int {
        return 12.pxToDp(context).toInt()
    }
}
