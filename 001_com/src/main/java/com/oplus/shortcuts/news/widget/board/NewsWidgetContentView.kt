/*
 * Shows a news widget board: a header, a fixed-height list of news rows, and loading,
 * no-permission, error and normal state layouts, with click callbacks that a host sets. Data
 * enters through setData, which first flushes impressions and then, on the main thread, swaps the
 * items list and updates the adapter either fully or through DiffUtil. ContentAdapter reads items
 * directly, so the list and the adapter notifications must change together. Playing state reaches
 * rows through full rebinds or a playing-state payload, and a playing title is painted with a
 * horizontal gradient once its width is known. Impression timing lives in impressionTimes:
 * checkImpressions starts and ends timers as rows cross half visibility, and reportAllImpressions
 * flushes them on data change, detach and focus loss.
 */
package com.oplus.shortcuts.news.widget.board

import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Shader
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isEmpty
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.button.COUILoadingButton
import com.garberex.appcompat.textview.COUITextView
import com.oplus.anim.EffectiveAnimationView
import com.oplus.pantanal.ums.R
import com.oplus.shortcuts.common.coroutine.CommonCoroutine
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.common.utils.DeviceInfoUtils
import com.oplus.shortcuts.news.board.HotTagEnum
import com.oplus.shortcuts.news.entity.ContentItem
import com.oplus.shortcuts.news.lab.ImageLoader
import com.oplus.shortcuts.news.model.NewsDataModel
import com.oplus.shortcuts.news.widget.FeedbackLongClickListener
import com.oplus.shortcuts.news.widget.FeedbackTouchListener
import com.oplus.shortcuts.news.widget.PaddedImageSpan
import com.oplus.shortcuts.news.widget.loading.AiNewsGradientLoadingView
import com.oplus.shortcuts.player.stat.StatHelper
import animation.FeedbackUtils
import kotlinx.coroutines.Job
import themeutil.ThemeColorUtil
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.concurrent.ConcurrentHashMap

/**
 * Registers itself as its own attach-state listener in init, and as a window-focus listener only
 * while attached, so impression tracking runs only while the view is in a window.
 */
class NewsWidgetContentView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnAttachStateChangeListener,
    ViewTreeObserver.OnWindowFocusChangeListener {
    /**
     * Set on recyclerView in init; its item count and bindings read items below, so every change
     * to items must be followed by an adapter notification.
     */
    internal val adapter = ContentAdapter()
    /**
     * Rows currently shown; null and empty both mean no rows. It is replaced only inside the
     * main-thread block of setData.
     */
    internal var items: List<ContentItem>? = null
    /**
     * Host callbacks, null until their setters run; the calls made in this class use ?.invoke, so
     * an unset callback makes that click do nothing.
     */
    internal var reloadClickListener: (() -> Unit)? = null
    internal var listClickListener: ((String?) -> Unit)? = null
    internal var listItemClickListener: ((String, String) -> Unit)? = null
    internal var noPermissionListener: (() -> Unit)? = null
    internal var playButtonListener: (() -> Unit)? = null
    /**
     * Maps each row counted as seen to the System.currentTimeMillis() at which it crossed half
     * visibility. checkImpressions adds and removes entries, and reportAllImpressions flushes
     * them. It is a concurrent map, and setData touches it on the calling thread before its
     * main-thread block.
     */
    private val impressionTimes = ConcurrentHashMap<ContentItem, Long>()
    /**
     * Added to the view tree on attach and removed on detach.
     */
    private val impressionLayoutListener = ImpressionLayoutListener(this)
    internal lateinit var recyclerView: COUIRecyclerView
    internal lateinit var playButton: ImageView
    internal lateinit var defaultListenTextView: COUITextView
    internal lateinit var playButtonLayout: LinearLayout
    internal lateinit var lottieView: EffectiveAnimationView
    internal lateinit var loadAnim: COUILoadingButton
    internal var prefersClickListener: (() -> Unit)? = null
    internal lateinit var loadingLayout: View
    internal lateinit var noPermissionLayout: View
    internal lateinit var normalLayout: View
    internal lateinit var errorLayout: View
    internal lateinit var gradientLoadingView: AiNewsGradientLoadingView
    internal var job: Job? = null
    /**
     * Built on first access: a space is inserted after the second character of the disclaimer, and
     * a PaddedImageSpan holding the brand icon covers that space, so the icon sits between those
     * characters. The disclaimer needs at least two characters, or insert throws. If the brand
     * index from DeviceInfoUtils is outside the provider array, the text keeps the plain space and
     * gets no icon.
     */
    private val aiStatementSpannable: Spannable by lazy {
        with(context.resources) {
            val disclaimer = getString(R.string.ai_news_disclaimer)
            val iconPaddingEnd = getDimensionPixelSize(R.dimen.ai_news_ai_statement_icon_padding_end)
            val spannableString = SpannableStringBuilder(disclaimer)
            // 在第二个汉字后面插入一个空格
            spannableString.insert(2, " ")
            val nameArray = context.resources.obtainTypedArray(R.array.ai_news_provider)
            // One resource id per provider entry; an entry that is not a resource becomes -1.
            val iconArray = IntArray(nameArray.length()) { nameArray.getResourceId(it, -1) }
            nameArray.recycle()
            val finalAiIndex = DeviceInfoUtils.brandAiIndexLazy.value
            if (finalAiIndex < 0 || finalAiIndex >= iconArray.size) {
                Logger3.e(TAG, "brandAiIcons index out of bounds $finalAiIndex")
                return@with spannableString
            }
            val brandAiIcon = iconArray[finalAiIndex.toInt()]

            spannableString.setSpan(
                PaddedImageSpan(
                    context,
                    brandAiIcon,
                    iconPaddingEnd
                ), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString
        }
    }
    /**
     * Glide-backed by default. setImageLoader swaps it, and only rows bound after the swap use the
     * new loader.
     */
    private var imageLoader: ImageLoader = GlideImageLoader(context)
    /**
     * Not lateinit, so init must assign it. setData writes the item count and the listen estimate
     * into it.
     */
    private var summaryText: COUITextView
    /**
     * Created last in init, after the first refreshUi call.
     */
    internal lateinit var helper: LoadingCheckRunnable

    /**
     * 轻听设置文本颜色（纯色）
     */
    internal fun TextView.setDefaultColor() {
        // 获取 COUI 库定义的主标题颜色
        val couiColor = ThemeColorUtil.getAttrColor(
            this@NewsWidgetContentView.context,
            R.attr.couiColorLabelPrimary,
            0
        )
        // Used for titles, tags and cleared playing titles, so a recycled row never keeps the
        // color of another row.
        setTextColor(couiColor)
    }

    /**
     * 轻听设置文本颜色（渐变）
     */
    internal fun TextView.setTextGradient() {
        // The gradient spans the view's width, so no width is available before a finished layout;
        // in that case a ViewTagLayoutListener for this text view is added instead. After layout,
        // the gradient is applied only while the tag marks the row as playing.
        if (!isLaidOut || isLayoutRequested) {
            addOnLayoutChangeListener(ViewTagLayoutListener(this, this@NewsWidgetContentView))
        } else if (tag == true) {
            applyTextGradient(this)
        }
    }

    init {
        // attachToRoot is true, so the layout's children become children of this view and the
        // findViewById calls below find them; each !! throws if the layout lacks that id.
        LayoutInflater.from(context).inflate(R.layout.ai_news_content_view, this, true)
        val contentView = findViewById<View>(garsatia.app.R.id.content)!!
        val imageBackGround = findViewById<ImageView>(
            R.id.content_bg
        )!!
        val titleText = findViewById<COUITextView>(R.id.title_text)!!
        summaryText = findViewById<COUITextView>(R.id.summary_text)!!
        playButtonLayout = findViewById<LinearLayout>(
            R.id.play_button_layout
        )!!
        lottieView = findViewById<EffectiveAnimationView>(
            R.id.lottie_view
        )!!
        loadAnim = findViewById<COUILoadingButton>(R.id.load_anim)!!
        playButton = findViewById<ImageView>(R.id.play_button)!!
        val reloadBtn = findViewById<View>(R.id.no_permission_action)!!
        val retryBtn = findViewById<View>(R.id.error_action)!!
        recyclerView = findViewById<COUIRecyclerView>(R.id.recycler_view)!!
        loadingLayout = findViewById<View>(R.id.loading_layout)!!
        gradientLoadingView = findViewById<AiNewsGradientLoadingView>(R.id.gradient_loading_view)!!
        noPermissionLayout = findViewById<View>(R.id.no_permission_layout)!!
        normalLayout = findViewById<View>(R.id.normal_layout)!!
        errorLayout = findViewById<View>(R.id.error_layout)!!
        val tvPrefers = findViewById<LinearLayout>(
            R.id.tv_prefers
        )!!
        val tvMoreNews = findViewById<LinearLayout>(
            R.id.tv_more_news
        )!!
        val feedbackPrefers = FeedbackUtils(tvPrefers)
        tvPrefers.setOnLongClickListener(FeedbackLongClickListener(feedbackPrefers))
        tvPrefers.setOnTouchListener(FeedbackTouchListener(feedbackPrefers))

        val feedbackMore = FeedbackUtils(tvMoreNews)
        tvMoreNews.setOnLongClickListener(FeedbackLongClickListener(feedbackMore))
        tvMoreNews.setOnTouchListener(FeedbackTouchListener(feedbackMore))
        val moreNewsTv = findViewById<COUITextView>(
            R.id.moreNewsTv
        )!!
        val preferTv = findViewById<COUITextView>(
            R.id.preferTv
        )!!
        // Example at font scale 1.3: 14 × 1.3 = 18.2 exceeds 16, so these labels are fixed at 16
        // dp. The summary's cap of 12 is below the 14 reached at scale 1.0, so it stays at 12 for
        // any scale from about 0.86 up.
        moreNewsTv.setScaledTextSize(16f)
        preferTv.setScaledTextSize(16f)
        summaryText.setScaledTextSize(12f)

        defaultListenTextView = findViewById<COUITextView>(
            R.id.default_listen_textview
        )!!
        defaultListenTextView.setScaledTextSize(16f)

        // 禁用滚动相关属性
        recyclerView.setupNonScrollingRecyclerView()
        recyclerView.layoutManager = NewsWidgetContentViewClosure(context)
        recyclerView.adapter = adapter
        // 20 dp in pixels, truncated: density 2.75 gives 55 px, used as the gap under each row.
        val spacingPx = (20 * context.resources.displayMetrics.density).toInt()
        recyclerView.addItemDecoration(ItemSpacingDecoration(spacingPx))

        contentView.setOnClickListener(
            ItemClickListener(
                this@NewsWidgetContentView
            )
        )
        titleText.setOnClickListener(
            ContentClickListener(
                this@NewsWidgetContentView
            )
        )

        playButton.setOnClickListener(
            RetryClickListener(
                this@NewsWidgetContentView
            )
        )
        defaultListenTextView.setOnClickListener(
            ReloadClickListener(
                this@NewsWidgetContentView
            )
        )
        playButtonLayout.setOnClickListener(CalendarClickListener(this@NewsWidgetContentView, 0))

        loadingLayout.setOnClickListener(BoardClickListener())
        gradientLoadingView.setOnClickListener(BoardClickListener())
        reloadBtn.setOnClickListener(FooterClickListener(this@NewsWidgetContentView))
        noPermissionLayout.setOnClickListener(MoreClickListener(this@NewsWidgetContentView))
        retryBtn.setOnClickListener(ViewStateClickListener(this@NewsWidgetContentView, 0))
        // The field is read at click time, so a listener set later through setPrefersClickListener
        // still takes effect.
        tvPrefers.setOnClickListener { prefersClickListener?.invoke() }
        tvMoreNews.setOnClickListener(TaskClickListener(this@NewsWidgetContentView))
        titleText.text = context.getString(R.string.ai_news_widget_title)
        // Comes after all view lookups because it touches playButtonLayout, playButton and the
        // adapter; init = true also chooses the first view state.
        refreshUi(isPlaying = false, init = true)
        // The tree observer listeners are added on attach and removed on detach.
        addOnAttachStateChangeListener(this)
        helper = LoadingCheckRunnable(this@NewsWidgetContentView)
    }

    /**
     * 轻听设置文本大小：按 14sp 乘以字体缩放计算，超过 [minScale] 时固定为 [minScale] dp，
     * 不随字体变大而变大
     */
    private fun COUITextView.setScaledTextSize(minScale: Float) {
        // The size is set in dp, not sp, so the system font scale is applied once here and not
        // again by the text view.
        val fontSizeSp = 14 * this@NewsWidgetContentView.resources.configuration.fontScale
        if (fontSizeSp > minScale) {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, minScale)
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeSp)
        }
    }

    /**
     * 定义颜色渐变区域，从左侧到右侧：#0FA7FF -> #3D8BFF -> #BE5DFF -> #CCFF5447
     */
    internal fun applyTextGradient(textView: TextView) {
        // A tag of true marks a playing title. Checking it here means a view whose tag changed
        // before this ran, such as a recycled or no-longer-playing row, is left unpainted.
        if (textView.tag != true) {
            Logger3.i(TAG, "applyTextGradient cancelled: tag=${textView.tag}")
            return
        }
        val colors = intArrayOf(
            Color.parseColor("#0FA7FF"),
            Color.parseColor("#3D8BFF"),
            Color.parseColor("#BE5DFF"),
            Color.parseColor("#CCFF5447")
        )
        // Color stops at 0, 40%, 70% and 100% of the width; CLAMP holds the end colors beyond that
        // width.
        val positions = floatArrayOf(0f, 0.4f, 0.7f, 1f)
        val gradient = LinearGradient(
            0f, 0f,  // 起点 (x0, y0)
            textView.width.toFloat(), 0f,  // 终点 (x1, y1)
            colors,
            positions,
            Shader.TileMode.CLAMP
        )
        // The shader sits on the paint, so it keeps coloring the text until it is set to null, as
        // updatePlayingState does for rows that are not playing.
        textView.paint.shader = gradient
        textView.invalidate() // 强制重绘
    }

    /**
     * 设置 RecyclerView 固定大小，并监听布局以设置其高度
     */
    private fun RecyclerView.setupNonScrollingRecyclerView() {
        // A fixed size tells RecyclerView that adapter changes do not change its own size; the
        // height comes from the global layout listener added next.
        setHasFixedSize(true)
        viewTreeObserver.addOnGlobalLayoutListener(RecyclerHeightListener(this))
    }

    /**
     * 隐藏加载、无权限、错误及正常状态的布局，并停止加载动画
     */
    internal fun hideStateViews() {
        loadingLayout.visibility = GONE
        noPermissionLayout.visibility = GONE
        errorLayout.visibility = GONE
        normalLayout.visibility = GONE
        // The gradient loading animation is stopped as well, so it does not keep running while its
        // layout is hidden.
        gradientLoadingView.stopAnimation()
    }

    fun refreshUi(isPlaying: Boolean, init: Boolean) {
        Logger3.d(TAG, "refreshUi isPlaying:$isPlaying isInit:$init")
        // Every call resets the play control to its round background and play icon, then marks
        // every row changed without a payload, which rebinds each row fully before updatePlayState
        // applies isPlaying.
        playButtonLayout.setBackgroundResource(R.drawable.ai_news_round_bg)
        playButton.setImageResource(R.drawable.ai_news_icon_play)
        adapter.notifyItemRangeChanged(0, adapter.getItemCount())
        updatePlayState(isPlaying)
        if (!init) return
        // Only a call with init = true chooses a view state: 20 when checkAgreeStatementDefault
        // returns true, otherwise 10. Later calls leave the state layouts alone.
        if (NewsDataModel.checkAgreeStatementDefault()) {
            setViewState(20)
        } else {
            setViewState(10)
        }
    }

    fun setImageLoader(loader: ImageLoader) {
        Logger3.d(TAG, "setImageLoader: $loader")
        this@NewsWidgetContentView.imageLoader = loader
    }

    fun setOnReloadClickListener(listener: () -> Unit) {
        this@NewsWidgetContentView.reloadClickListener = listener
    }

    fun setOnNoPermissionListener(listener: () -> Unit) {
        this@NewsWidgetContentView.noPermissionListener = listener
    }

    fun setListItemClickListener(listener: (String, String) -> Unit) {
        this@NewsWidgetContentView.listItemClickListener = listener
    }

    fun setListClickListener(listener: (String?) -> Unit) {
        this@NewsWidgetContentView.listClickListener = listener
    }

    fun setPlayButtonListener(listener: () -> Unit) {
        this@NewsWidgetContentView.playButtonListener = listener
    }

    fun setPrefersClickListener(listener: () -> Unit) {
        this@NewsWidgetContentView.prefersClickListener = listener
    }

    /**
     * Impressions are flushed against the new list before anything else changes, so rows whose
     * topicId is still in the new list are not reported.
     */
    fun setData(items: List<ContentItem>?) {
        // 数据更新前报告所有未报告的impression
        reportAllImpressions("Data updated", items)

        CommonCoroutine.runOnMain {
            // A non-empty list updates the summary with the item count and estimated minutes. A
            // null or empty list clears the rows but leaves the previous summary text.
            if (!items.isNullOrEmpty()) {
                val listenMinutes = estimateListenMinutes(items)
                summaryText.text = context.getString(R.string.ai_news_ai_summary, items.size, listenMinutes)
                val oldItemCount = adapter.getItemCount()
                // With no rows shown there is nothing to diff against, so a full refresh is used.
                if (oldItemCount == 0) {
                    Logger3.i(TAG, "Full update: oldItemCount=$oldItemCount, newItemCount=${items.size}")
                    this@NewsWidgetContentView.items = items
                    adapter.notifyDataSetChanged()
                } else {
                    Logger3.i(TAG, "Incremental update: oldItemCount=$oldItemCount, newItemCount=${items.size}")
                    val oldItems = this@NewsWidgetContentView.items ?: emptyList()
                    // The diff compares the old list with the new one, with move detection on.
                    // items is replaced only after the diff and before dispatch, because
                    // dispatchUpdatesTo makes the adapter rebind, and getItemCount and
                    // onBindViewHolder must already read the new list. The diff is computed
                    // synchronously on the main thread.
                    val diffResult = DiffUtil.calculateDiff(ContentDiffCallback(oldItems, items), true)
                    this@NewsWidgetContentView.items = items
                    diffResult.dispatchUpdatesTo(adapter)
                }
            } else {
                this@NewsWidgetContentView.items = null
                adapter.notifyDataSetChanged()
            }
            Logger3.i(TAG, "setData: ${items?.size}")
            // Posted, so it runs after the adapter updates above have been handed to the
            // RecyclerView.
            post(DataUpdatedRunnable(this@NewsWidgetContentView, items))
        }
    }

    /**
     * 按每秒 4.6 个字估算标题与摘要的播报时长（分钟，向上取整）
     */
    private fun estimateListenMinutes(items: List<ContentItem>?): Long {
        // Null or empty lists give 0, though setData calls this only for non-empty ones.
        if (items.isNullOrEmpty()) return 0L
        val builder = StringBuilder()
        for (item in items) {
            builder.append(item.title)
            builder.append(item.brief)
        }
        val mode = RoundingMode.UP
        // Each divide keeps the dividend's scale of zero, so both results are whole numbers, and
        // any text of one or more characters gives at least 1 minute.
        return BigDecimal(builder.toString().length * 1000L)
            .divide(BigDecimal(4.6), mode)
            .divide(BigDecimal(60000L), mode)
            .toLong()
    }

    fun setPlay(position: Int) {
        // The position is handed to a closure object that runs through CommonCoroutine.runOnMain.
        CommonCoroutine.runOnMain(NewsWidgetContentViewSetPlayClosure(position, this))
    }

    fun setViewState(state: Int) {
        Logger3.d(TAG, "setViewState: $state")
        CommonCoroutine.runOnMain(NewsWidgetContentViewSetViewStateClosure(state, this))
    }

    private fun reportAllImpressions(context: String, items: List<ContentItem>?) {
        Logger3.i(TAG, "Reporting all impressions due to: $context")
        val now = System.currentTimeMillis()
        val stillImpressionItemIds = items?.map { it.topicId } ?: emptyList()
        // Iterates over a snapshot of the keys; a key removed in the meantime reads as 0 and is
        // skipped.
        impressionTimes.keys.toList().forEach { item ->
            val startTime = impressionTimes[item] ?: 0
            if (startTime > 0) {
                // Example: a timer started at 10000 and flushed at 13500 reports a duration of
                // 3500, while one flushed at 10050 gives 50 and is dropped.
                val duration = now - startTime
                val info = "${item.topicId}, duration=$duration, ${item.title}"
                if (duration < 100) {
                    Logger3.i(TAG, "Reporting impression cancel: time too short: $info")
                    return@forEach
                }
                if (stillImpressionItemIds.contains(item.topicId)) {
                    Logger3.i(TAG, "Reporting impression cancel: still impression: $info")
                    return@forEach
                }
                Logger3.i(TAG, "Reporting impression: $info")
                StatHelper.statCommon(
                    "event_ab_topic_impressions", mapOf(
                        "from" to this@NewsWidgetContentView.context.packageName, "task_id" to item.taskId, "topic_id" to item.topicId, "type" to "0", "duration" to duration.toString()
                    )
                )
            }
        }
        // 清理已上报的内容（保留仍在显示的）
        impressionTimes.entries.retainAll(NewsWidgetContentViewReportAllImpressionsClosure2(stillImpressionItemIds))
        // 稍后重新检查当前可见的 item
        postDelayed({ checkImpressions(context) }, 100)
    }

    internal fun updatePlayState(isPlaying: Boolean) {
        CommonCoroutine.runOnMain(NewsWidgetContentViewUpdatePlayStateClosure(isPlaying, this, false))
    }

    /**
     * Holds the views of one row; each !! makes a row layout that lacks one of these ids fail when
     * the holder is created.
     */
    internal inner class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView = itemView.findViewById<ImageView>(garsatia.app.R.id.icon)!!
        val titleView = itemView.findViewById<COUITextView>(R.id.item_title)!!
        val tagView = itemView.findViewById<COUITextView>(R.id.ainewsTag)!!
        val timeView = itemView.findViewById<COUITextView>(R.id.newsTime)!!
        val hotTagView = itemView.findViewById<ImageView>(R.id.hot_tag)!!
        fun updatePlayingState(isPlaying: Boolean) {
            // The tag is set before the gradient calls, because setTextGradient and
            // applyTextGradient act only when it is true.
            titleView.tag = isPlaying
            if (isPlaying) {
                titleView.setTextGradient()
                titleView.setTextAppearance(R.style.playingText)
                Logger3.d(TAG, "updatePlayingState setTextGradient this:$this")
            } else {
                // Clearing the shader is needed because, while a paint has a shader, the text
                // color set below would not show.
                titleView.paint.shader = null
                titleView.setTextAppearance(R.style.normalText)
                titleView.setDefaultColor()
            }
        }
    }

    internal inner class ContentAdapter : RecyclerView.Adapter<ContentViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.ai_news_item_content, parent, false)
            val holder = ContentViewHolder(view)
            // New rows start in the default title color before their first bind.
            holder.titleView.setDefaultColor()
            return holder
        }

        /**
         * Reads items directly, so a null list shows no rows.
         */
        override fun getItemCount(): Int = items?.size ?: 0

        // 定义 payload type 常量
        private val PAYLOAD_PLAYING_STATE = "payload_playing_state"

        override fun onBindViewHolder(holder: ContentViewHolder, position: Int, payloads: MutableList<Any>) {
            // Payload binds update only the playing style; a payload list without this string
            // leaves the row unchanged.
            if (payloads.isEmpty()) {
                // 无 payload 时执行完整绑定
                onBindViewHolder(holder, position)
            } else {
                Logger3.d(TAG, "onBindViewHolder with payload position:$position")
                // 有 payload 时只处理 playing 状态
                items?.get(position)?.let { item ->
                    if (PAYLOAD_PLAYING_STATE in payloads) {
                        holder.updatePlayingState(item.isPlaying)
                    }
                }
            }
        }

        override fun onBindViewHolder(holder: ContentViewHolder, position: Int) {
            Logger3.d(TAG, "onBindViewHolder position:$position")
            // A null items list binds nothing. The click lambda captures the item bound here, so a
            // tap reports that row's topicId.
            items?.get(position)?.let { item ->
                holder.titleView.setDefaultColor()
                holder.itemView.setOnClickListener { listClickListener?.invoke(item.topicId) }
                // An empty icon string shows the placeholder without calling the loader.
                if (item.icon.isEmpty()) {
                    holder.iconView.setImageResource(R.drawable.ai_news_placeholder)
                } else {
                    imageLoader.loadImage(holder.iconView, item.icon)
                }

                holder.titleView.text = item.title

                // Visibility is reset to VISIBLE first, because a recycled row may still be GONE
                // from an item without a known hot tag.
                holder.hotTagView.visibility = VISIBLE
                when (item.hotTags) {
                    HotTagEnum.NEW.value -> holder.hotTagView.setImageResource(R.drawable.hot_tag_new)
                    HotTagEnum.HOT.value -> holder.hotTagView.setImageResource(R.drawable.hot_tag_hot)
                    HotTagEnum.POPULAR.value -> holder.hotTagView.setImageResource(R.drawable.hot_tag_popular)

                    else -> holder.hotTagView.visibility = GONE
                }

                holder.updatePlayingState(item.isPlaying)

                // Everything before the first '-' in topicId becomes the tag text. A topicId
                // without '-' is used whole.
                val indexOfDash = item.topicId.indexOf("-")
                val tagText = if (indexOfDash >= 0) item.topicId.substring(0, indexOfDash) else item.topicId
                holder.tagView.text = tagText

                val timeString = item.updateTime

                // The parse uses the device's default time zone and locale. If it fails, 0
                // is used instead, which shows the update as many days ago.
                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val updateTimeMillis = runCatching { dateFormat.parse(timeString) }.getOrNull()?.time ?: 0
                val currentTimeMillis = System.currentTimeMillis()
                val oneHourMillis = 60 * 60 * 1000 // 1小时的毫秒数
                val oneDayMillis = 24 * 60 * 60 * 1000 // 1天的毫秒数

                var timeAgoString = ""

                // Example: 30 minutes ago gives 刚刚, 3.5 hours gives 3小时前 after integer division,
                // and 50 hours gives 2天前. An update time in the future gives a negative difference
                // and also 刚刚.
                if (currentTimeMillis - updateTimeMillis < oneHourMillis) {
                    timeAgoString = "刚刚"
                }
                if (currentTimeMillis - updateTimeMillis > oneHourMillis && (currentTimeMillis - updateTimeMillis < oneDayMillis)) {
                    val hoursAgo = (currentTimeMillis - updateTimeMillis) / oneHourMillis
                    timeAgoString = "$hoursAgo" + "小时前"
                }

                if (currentTimeMillis - updateTimeMillis > oneDayMillis) {
                    val daysAgo = (currentTimeMillis - updateTimeMillis) / oneDayMillis
                    timeAgoString = "$daysAgo" + "天前"
                }

                holder.timeView.text = timeAgoString

                holder.tagView.setDefaultColor()
                holder.timeView.setTextColor(
                    ThemeColorUtil.getAttrColor(context, R.attr.couiColorLabelSecondary, 0)
                )
            }
        }

        /**
         * Clearing the tag makes any later applyTextGradient call for this title return early, so
         * a reused row does not take a gradient from its previous item.
         */
        override fun onViewRecycled(holder: ContentViewHolder) {
            super.onViewRecycled(holder)
            holder.titleView.tag = null
            holder.titleView.setDefaultColor()
        }
    }

    /**
     * With includeEdge fixed at false, each row, the last one included, gets only a bottom offset
     * of spacing pixels.
     */
    private class ItemSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        private val includeEdge = false

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            if (includeEdge) {
                outRect.left = spacing
                outRect.right = spacing
                outRect.bottom = spacing
                if (position == 0) {
                    outRect.top = spacing
                }
            } else {
                outRect.bottom = spacing
            }
        }
    }

    /**
     * Both listeners are removed again in onViewDetachedFromWindow, so they act only while the
     * view is attached.
     */
    override fun onViewAttachedToWindow(v: View) {
        Logger3.i(TAG, "View attached to window")
        viewTreeObserver.addOnGlobalLayoutListener(impressionLayoutListener)
        viewTreeObserver.addOnWindowFocusChangeListener(this)
    }

    override fun onViewDetachedFromWindow(v: View) {
        Logger3.i(TAG, "View detached from window")
        viewTreeObserver.removeOnGlobalLayoutListener(impressionLayoutListener)
        viewTreeObserver.removeOnWindowFocusChangeListener(this)
        // 视图分离时报告所有未报告的impression
        reportAllImpressions("View detached", null)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        Logger3.i(TAG, "Window focus changed: $hasWindowFocus")
        // 窗口失去焦点时报告所有未报告的impression
        if (!hasWindowFocus) {
            reportAllImpressions("Window focus lost", null)
        } else {
            // Regaining focus measures the visible rows again, which starts new timers for rows
            // that are on screen.
            checkImpressions("onWindowFocusChanged")
        }
    }

    /**
     * A row counts as seen when it is VISIBLE and more than half of its area lies inside the
     * screen minus a 24 dp top band. A newly seen row starts a timer; a tracked row that drops
     * below that ends its timer and is reported at once, with no 100 ms minimum. The context
     * parameter is only a log label.
     */
    internal fun checkImpressions(context: String) {
        val recyclerView = recyclerView
        Logger3.i(TAG, "checkImpression: $context")

        // Only logs; the loop below then runs zero times.
        if (recyclerView.isEmpty()) {
            Logger3.i(TAG, "checkImpression recyclerView.isEmpty")
        }

        // 遍历所有可见的 item
        for (i in 0 until recyclerView.childCount) {
            val recyclerViewChild = recyclerView.getChildAt(i)
            val position = recyclerView.getChildAdapterPosition(recyclerViewChild)

            // Children without an adapter position, such as during pending adapter changes, are
            // skipped and keep any running timer.
            if (position != RecyclerView.NO_POSITION) {
                val recyclerViewRect = Rect()
                val wm = this@NewsWidgetContentView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val defaultDisplay = wm.defaultDisplay
                val point = Point()
                defaultDisplay.getRealSize(point)
                // The screen rectangle is the display's full real size and is rebuilt for every
                // child; at density 3 the top band is 72 px.
                recyclerViewRect.set(0, 0, point.x, point.y)
                // 顶部预留 24dp
                val statusBarHeightDp = 24
                val statusBarHeightPx = (statusBarHeightDp * resources.displayMetrics.density).toInt()
                recyclerViewRect.top += statusBarHeightPx

                // When items is null, the child is skipped.
                val item = items?.get(position) ?: continue
                // Uses the child at loop index i, the same view whose adapter position was read.
                val child = recyclerViewChild
                val visibleItems = impressionTimes

                if (child != null && child.visibility == VISIBLE) {
                    // 计算 item 的可见区域
                    val childRect = Rect()
                    child.getGlobalVisibleRect(childRect)

                    // 检查 item 是否在屏幕的可见区域内
                    val intersect = childRect.intersect(recyclerViewRect)
                    if (intersect) {
                        val imgVisibleWidth = childRect.width()
                        val imgVisibleHeight = childRect.height()
                        val imgVisibleSize = imgVisibleHeight * imgVisibleWidth
                        if (imgVisibleSize != 0) {
                            // Example: a 1000×200 child with 1000×120 on screen gives 120000 /
                            // 200000 = 0.6 and counts as seen; 1000×100 gives exactly 0.5 and does
                            // not.
                            val visibleProportion = imgVisibleSize.toFloat() / child.width / child.height
                            if (visibleProportion > 0.5f) {
                                // 如果 item 可见且未被记录，则添加到集合中并开始计时
                                if (!visibleItems.containsKey(item)) {
                                    Logger3.i(TAG, "news ${item.topicId} is shown $visibleProportion")
                                    visibleItems[item] = System.currentTimeMillis()
                                }
                                // continue skips the removal below, so a row that stays visible
                                // keeps its first start time.
                                continue
                            }
                        }
                    }
                }
                // 如果 item 不可见，则从集合中移除并计算停留时间
                if (visibleItems.containsKey(item)) {
                    val startTime = visibleItems.remove(item)
                    val duration = if (startTime != null) System.currentTimeMillis() - startTime else 0L
                    // 上报停留时间
                    Logger3.i(TAG, "Reporting impression: ${item.topicId}, duration=$duration")
                    StatHelper.statCommon(
                        "event_ab_topic_impressions", mapOf(
                            "from" to this@NewsWidgetContentView.context.packageName, "task_id" to item.taskId, "topic_id" to item.topicId, "type" to "0", "duration" to duration.toString()
                        )
                    )
                }
            }
        }
    }

    companion object {
        private const val TAG = "NewsWidgetContentView"

        /** The play index when no row is playing (setPlay(-1)). */
        const val DEFAULT_INDEX = -1
    }
}
