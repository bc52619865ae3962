/*
 * Shows traffic congestion in a trailing card: a start label, an end label and a bar split into
 * coloured segments. buildView inflates the binding once, registers the card as a screen-state
 * listener and then runs buildLayout. buildLayout passes the components to bindTrafficData, which
 * reads a JSON string from the first T1 component. The start and end strings go to marquee text
 * views, and the progress string is parsed into level and percent pairs that become weighted bar
 * segments. Lock-state callbacks later start or stop the marquee on whichever labels are visible.
 */
package modular.trailing

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.card.Logger2 as Logger
import app.card.ScreenStateListener
import app.card.TextStyles
import app.card.GallaVel
import app.card.ViewStyleUtils
import app.ui.base.Alignment
import app.ui.base.ModularBase
import app.ui.base.pxToDp
import app.ui.binding.TrafficCongestionBinding
import com.oplus.ule.lite.components.Component
import org.json.JSONException
import org.json.JSONObject

/**
 * 短态：带key_trailing容器，展示路况拥堵信息（起点、终点文本及拥堵占比条）。
 */
class ModularTrailingTrafficCongestion(
    context: Context,
    instanceId: Long,
    entrance: GallaVel.CardEntrance
) : ModularBase(context, instanceId, entrance), ScreenStateListener {

    /** 日志 tag. */
    private var logTag = "ModularTrailingTrafficCongestion"

    /** 绑定布局. */
    private lateinit var binding: TrafficCongestionBinding

    init {
        // Appending entrance and instanceId separates log output of concurrent card instances.
        logTag += ".$entrance$instanceId"
    }

    /**
     * 将占比数据和色块等级对应显示.
     *
     * @param list 带百分比色块.
     */
    private fun renderSegments(list: List<Pair<Int, Int>>) {
        // Old segments are cleared first so repeated binds replace the bar instead of appending to
        // it.
        binding.llC6.removeAllViews()
        list.forEach { item ->
            val level = item.first
            val percent = item.second
            val segmentView = View(context).apply {
                val heightPx = pxToDp(DEFAULT_HEIGHT_DP, context).toInt()
                // Zero width plus a weight of percent divided by 100 makes segments share the bar
                // proportionally; for [(1,60),(3,40)] the weights are 0.6 and 0.4.
                layoutParams = LinearLayout.LayoutParams(
                    0, // 宽度为0，由权重控制
                    heightPx,
                    percent / DEFAULT_FROM_VALUE // 权重为百分比/100
                )
                // Levels outside 1 to 3 get a transparent colour, so their share of the bar stays
                // blank.
                setBackgroundColor(colorForLevel(level))
            }
            binding.llC6.addView(segmentView)
        }
    }

    /**
     * 解析拥堵等级和对应的占比数据.
     *
     * @param value 逗号分隔的等级与占比数据.
     * @return (level, percent) 列表，解析失败返回 null.
     */
    private fun parseColorSegments(value: String): List<Pair<Int, Int>>? {
        // The expected format is alternating level and percent integers. "1,60,3,40" becomes
        // [(1,60),(3,40)]. An empty string splits into one part and is rejected, as is any odd
        // count such as "1,60,3".
        val parts = value.split(",")
        if (parts.size < 2 || parts.size % 2 != 0) {
            Logger.error(logTag, "Invalid value format, expected even number of parts: $value")
            return null
        }
        val result = mutableListOf<Pair<Int, Int>>()
        try {
            // Steps two at a time, so parts[i + 1] always exists once the even-count check has
            // passed.
            for (i in parts.indices step 2) {
                val level = parts[i].toInt()
                val percent = parts[i + 1].toInt()
                result.add(level to percent)
            }
        } catch (e: NumberFormatException) {
            Logger.error(logTag, "Failed to parse color data: $value, error: ${e.message}")
            return null
        }
        // Percentages must add up to exactly 100; "1,50,2,40" totals 90 and the whole bar is
        // rejected rather than drawn short.
        val total = result.sumOf { it.second }
        if (total != DEFAULT_PERCENT_TOTAL) {
            Logger.error(logTag, "Total percentage must be 100, but got: $total")
            return null
        }
        return result
    }

    /**
     * 获取颜色值.
     *
     * @param level 拥堵等级.
     * @return 颜色值.
     */
    private fun colorForLevel(level: Int): Int = when (level) {
        // Colours are parsed on each call, so every segment resolves its colour afresh.
        LEVEL_CLEAR -> ViewStyleUtils.parseColor(DEFAULT_CLEAR_COLOR_HEX, context)
        LEVEL_UNBLOCKED -> ViewStyleUtils.parseColor(DEFAULT_UNBLOCKED_COLOR_HEX, context)
        LEVEL_CONGESTED -> ViewStyleUtils.parseColor(DEFAULT_CONGESTED_COLOR_HEX, context)
        else -> Color.TRANSPARENT
    }

    override fun onLockStateChanged(isLock: Boolean) {
        Logger.debug(logTag) { describeAnimationStart(isLock) }
        // 如果 Binding 还没创建，直接跳过
        if (!::binding.isInitialized) return
        // Hidden labels are skipped so that a lock change does not touch views with no text.
        if (binding.tvC4.visibility == View.VISIBLE) {
            startOrStopMarquee(binding.tvC4, isLock)
        }
        if (binding.tvC5.visibility == View.VISIBLE) {
            startOrStopMarquee(binding.tvC5, isLock)
        }
    }

    /**
     * 开始结束单列滚动效果.
     *
     * @param textView 文本view.
     * @param isLock isAnimation开启.
     */
    private fun startOrStopMarquee(textView: TextView, isLock: Boolean) {
        Logger.debug(logTag) { describeMarquee(isLock, textView) }
        // Each branch first forces the opposite state, so assigning the target always changes
        // isSelected. When locked, the label ends selected even if it already was; when unlocked,
        // it ends deselected.
        if (isLock) {
            if (textView.isSelected) {
                textView.isSelected = false
            }
            textView.isSelected = true
        } else {
            if (!textView.isSelected) {
                textView.isSelected = true
            }
            textView.isSelected = false
        }
    }

    /**
     * 绑定相关等级数据，从 T1 组件的 JSON 值中解析数据.
     *
     * @param components 树节点集合.
     */
    private fun bindTrafficData(components: List<Component>) {
        // Only the first T1 component is used. If it is missing, invisible or has an empty value,
        // all three views are hidden.
        val t1Component = components.firstOrNull { it.level == "T1" }
        if (t1Component == null || !t1Component.isVisible) {
            binding.tvC4.visibility = View.GONE
            binding.tvC5.visibility = View.GONE
            binding.llC6.visibility = View.GONE
            return
        }
        val jsonStr = t1Component.value
        if (jsonStr.isNullOrEmpty()) {
            binding.tvC4.visibility = View.GONE
            binding.tvC5.visibility = View.GONE
            binding.llC6.visibility = View.GONE
            return
        }
        try {
            // A malformed string throws JSONException from this constructor. Missing keys do not
            // throw, because optString returns an empty string, which setMarqueeText treats as
            // hidden.
            val json = JSONObject(jsonStr)
            val startText = json.optString(TRAFFIC_JSON_START)
            setMarqueeText(binding.tvC4, startText)
            val endText = json.optString(TRAFFIC_JSON_END)
            setMarqueeText(binding.tvC5, endText)
            val progress = json.optString(TRAFFIC_JSON_PROGRESS)
            bindProgress(progress)
        } catch (e: JSONException) {
            Logger.error(logTag, "Failed to parse JSON: $jsonStr, error: ${e.message}")
            binding.tvC4.visibility = View.GONE
            binding.tvC5.visibility = View.GONE
            binding.llC6.visibility = View.GONE
        }
    }

    /**
     * 绑定progress数据.
     *
     * @param progress 进度数据.
     */
    private fun bindProgress(progress: String?) {
        if (progress.isNullOrEmpty()) {
            binding.llC6.visibility = View.GONE
            return
        }
        // The bar is shown before parsing and hidden again if the progress string is rejected.
        binding.llC6.visibility = View.VISIBLE
        val segments = parseColorSegments(progress)
        if (segments != null) {
            renderSegments(segments)
        } else {
            binding.llC6.visibility = View.GONE
        }
    }

    /**
     * 设置段落文本并隐藏空数据textview.
     *
     * @param textView 文本view.
     * @param text 文本数据.
     */
    private fun setMarqueeText(textView: TextView, text: String?) {
        // An empty label is hidden and made non-focusable so it takes no part in marquee focus.
        if (text.isNullOrEmpty()) {
            textView.visibility = View.GONE
            textView.isFocusable = false
        } else {
            // Initial marquee state follows the host's current animation flag. A null gallaVel
            // counts as not animating.
            val canStart = engine.host?.canStartAnimation ?: false
            textView.isSelected = canStart
            // Single-line layout with MARQUEE ellipsizing is what lets the text scroll instead of
            // wrapping; the repeat limit of 1 scrolls it once per start.
            textView.isSingleLine = true
            textView.maxLines = 1
            textView.isHorizontalFadingEdgeEnabled = true
            textView.marqueeRepeatLimit = 1
            textView.ellipsize = TextUtils.TruncateAt.MARQUEE
            textView.isFocusable = true
            textView.setTextColor(getColor(DEFAULT_MARQUEE_TEXT_COLOR))
            textView.setTextAppearance(TextStyles.TRAILING_TEXT)
            textView.text = text
            textView.visibility = View.VISIBLE
        }
    }

    override fun buildLayout(component: List<Component>, componentSet: SparseArray<Component>) {
        allComponents = componentSet
        // component[0] throws on an empty list, so callers must pass at least one component.
        canStartAnimation = component[0].isFirstLoad
        bindTrafficData(component)
    }

    override fun buildView(component: List<Component>, componentSet: SparseArray<Component>): View {
        if (!::binding.isInitialized) {
            binding = TrafficCongestionBinding.inflate(LayoutInflater.from(context))
            // Registration sits inside the first-inflate branch, so rebuilding the view never adds
            // this listener twice.
            engine.host.addScreenStateListener(this)
        }
        buildLayout(component, componentSet)
        bindRootView(binding.root)
        return binding.root
    }

    override fun getAlignment() = Alignment.Trailing

    private fun describeAnimationStart(isLock: Boolean) = "onReceiveCanStartAnimation: $isLock"

    private fun describeMarquee(isLock: Boolean, textView: TextView) = "startOrStopMarquee: " +
        "$isLock, isSelected: ${textView.isSelected}"

    private companion object {
        /** 占比百分比总值. */
        const val DEFAULT_PERCENT_TOTAL = 100

        /** 条形图高度(dp). */
        const val DEFAULT_HEIGHT_DP = 8
        /** 等级为畅通. */
        const val LEVEL_CLEAR = 1
        /** 等级为缓行. */
        const val LEVEL_UNBLOCKED = 2

        /** 等级为拥堵. */
        const val LEVEL_CONGESTED = 3
        /** 最大转化. */
        private const val DEFAULT_FROM_VALUE = 100.0f

        /** TRAFFIC起点json key. */
        private const val TRAFFIC_JSON_START = "start"

        /** TRAFFIC终点json key. */
        private const val TRAFFIC_JSON_END = "end"

        /** TRAFFIC进度json key. */
        private const val TRAFFIC_JSON_PROGRESS = "progress"

        /** 畅通默认色块. */
        private const val DEFAULT_CLEAR_COLOR_HEX = "#00CC88"

        /** 缓行默认色块. */
        private const val DEFAULT_UNBLOCKED_COLOR_HEX = "#FFB200"

        /** 拥堵默认色块. */
        private const val DEFAULT_CONGESTED_COLOR_HEX = "#EB3B2F"

        /** 跑马灯文字颜色. */
        private const val DEFAULT_MARQUEE_TEXT_COLOR = "couiColorLabelSecondary"
    }
}
