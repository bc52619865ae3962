package androidx.window.layout

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.window.reflection.ReflectionUtils
import com.oplus.pantanal.ums.R
import com.oplus.pantanal.ums.aiflow.databinding.AiFlowFragmentBinding
import com.oplus.ums.card.configuration.data.entity.RpkLocalCardConfig
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.common.utils.CardUtils
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.subbiz.TodayTopSummaryExtractor
import com.garsatia.teltavel.main.TeltaVelFragment
import com.garsatia.teltavel.main.data.TeltaVelRepositoryV2
import com.garsatia.teltavel.main.summary.DrawableSpan
import app.ItemInfo
import app.repository.dao.SafeServiceRepository
import app.service.entity.InvokeObj

/**
 * Selector a picks the branch; anything outside 0 to 9 takes the Bundle message branch.
 */
class b_2(@JvmField val b: Any?, @JvmField val a: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (a) {
            0 -> {
                val displayFoldFeatureClass = (b as SafeWindowLayoutComponentProvider).a
                    .loadClass("androidx.window.extensions.layout.DisplayFoldFeature")
                val getTypeMethod = displayFoldFeatureClass.getMethod("getType")
                // Primitive int type, so the check matches a method declared to return int rather
                // than Integer.
                val intType = Int::class.javaPrimitiveType
                // Both property methods must exist publicly or getMethod throws before the boolean
                // checks.
                val hasPropertyMethod = displayFoldFeatureClass.getMethod("hasProperty", intType)
                val hasPropertiesMethod = displayFoldFeatureClass.getMethod("hasProperties", IntArray::class.java)
                val booleanType = Boolean::class.javaPrimitiveType
                // getType() must be public returning int, hasProperty/hasProperties public returning boolean
                androidx.window.area.b_2.b(getTypeMethod, ReflectionUtils.a, getTypeMethod) &&
                    ReflectionUtils.a(intType, getTypeMethod) &&
                    ReflectionUtils.e(hasPropertyMethod) &&
                    ReflectionUtils.a(booleanType, hasPropertyMethod) &&
                    ReflectionUtils.e(hasPropertiesMethod) &&
                    ReflectionUtils.a(booleanType, hasPropertiesMethod)
            }
            1 -> (b as List<RpkLocalCardConfig>)
                .run {
                    "updateRpkLocalCardConfig shouldInsertEntities: ${map { it.cardId }}"
                }
            2 -> (b as RawCardConfigPO)
                .run {
                    "filter cloud card: $this"
                }
            3 -> (b as TodayTopSummaryExtractor).context.resources
                .getStringArray(R.array.calendar_top_summary_formats_connect)
            4 -> {
                val fragment = b as TeltaVelFragment
                val rootView = LayoutInflater.from(fragment.context)
                    .inflate(R.layout.ai_statement, null, false)
                // inflate with a null parent returns the inflated root unattached, so its
                // layoutParams stay null until set here.
                if (rootView == null) {
                    throw NullPointerException("rootView")
                }
                val aiStatement = rootView as TextView
                // Params are built only when none exist: wrap content, centred, with equal start
                // and end margins from one dimension.
                if (aiStatement.layoutParams == null) {
                    val params = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    params.gravity = Gravity.CENTER
                    aiStatement.layoutParams = params
                    // Re-reads the params just assigned so the margins are written onto the same
                    // FrameLayout object.
                    val marginParams = aiStatement.layoutParams as FrameLayout.LayoutParams
                    marginParams.marginStart = fragment.resources
                        .getDimensionPixelSize(R.dimen.ai_flow_summary_margin_horizontal)
                    marginParams.marginEnd = fragment.resources
                        .getDimensionPixelSize(R.dimen.ai_flow_summary_margin_horizontal)
                    aiStatement.layoutParams = marginParams
                }
                val context = (fragment.requireBinding() as AiFlowFragmentBinding).root.context
                val statement = context.resources.getString(R.string.ai_statement)
                val iconPaddingEnd = context.resources
                    .getDimensionPixelSize(R.dimen.ai_statement_icon_padding_end)
                val builder = SpannableStringBuilder(statement)
                // Placeholder character that the icon span replaces
                builder.insert(2, " ")
                // Brand is read only after init, so the icon choice depends on this call coming
                // first.
                CardUtils.init()
                val iconRes = if ("realme" == CardUtils.brand.value) {
                    R.drawable.ic_statement_next_ai
                } else {
                    R.drawable.ic_statement_default
                }
                // Exclusive-exclusive keeps text typed at either edge from joining the icon span.
                builder.setSpan(DrawableSpan(context, iconRes, iconPaddingEnd), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // SPANNABLE keeps the span object live inside the TextView instead of freezing it.
                aiStatement.setText(builder, TextView.BufferType.SPANNABLE)
                aiStatement
            }
            5 -> {
                // Yields the fragment only while it is still referenced and not detached;
                // otherwise null.
                val attached = (b as TeltaVelRepositoryV2).fragmentRef?.get() as Fragment?
                if (attached != null && !attached.isDetached) attached else null
            }
            6 -> (b as InvokeObj).run {
                "find data from db invokeObj = $this"
            }
            7 -> (b as ItemInfo).run {
                "verifyRepoUpkFile true pkg:$pkg,path:$path"
            }
            8 -> (b as SafeServiceRepository).database.getAllCardInfos()
            9 -> (b as Long?).run {
                "checkLocalConfig curVersion : $this"
            }
            else -> (b as Bundle?).run {
                "handleForSubdomainSwitch  data:$this"
            }
        }
    }
}
