/*
 * Shows a header list of title, summary, card, loading and animated IP items in a RecyclerView,
 * giving each item subtype its own holder through getItemViewType and onCreateViewHolder. Binding
 * goes through bindHolder, which passes the item and the shared TeltaVelViewModel to a static
 * bindHolder in the matching holder's companion. Window attach and detach drive the per-holder
 * side effects: summary processors attach and detach, the loading animation plays and cancels, and
 * the IP holder rebuilds and plays its video player. While an IP holder is attached, a scroll
 * listener dims it by how far it lies past the list's padded edges, using fade distances that are
 * set only once the adapter is attached to a RecyclerView.
 */
package teltavel.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.layout.AnimInterpolator
import app.layout.SummaryInterpolator
import android.graphics.LinearGradient
import android.graphics.Shader
import app.pageconfig.ColorConfig
import app.pageconfig.GradientLayer
import app.pageconfig.IpConfig
import com.garberex.appcompat.textview.COUITextView
import com.oplus.pantanal.ums.R
import com.oplus.pantanal.ums.aiflow.databinding.CardsItemBinding
import com.oplus.pantanal.ums.aiflow.databinding.IpContainerBinding
import com.oplus.pantanal.ums.aiflow.databinding.IpPlayerBinding
import com.oplus.pantanal.ums.aiflow.databinding.LoadingItemBinding
import com.oplus.pantanal.ums.aiflow.databinding.SummaryItemBinding
import com.oplus.pantanal.ums.aiflow.databinding.TextItemBinding
import com.oplus.shortcuts.news.widget.board.ViewStateClickListener
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.track.TrackUtil
import com.garsatia.teltavel.main.TeltaVelAction
import com.garsatia.teltavel.main.TeltaVelViewModel
import com.garsatia.teltavel.main.processor.SummaryProcessor
import com.garsatia.teltavel.main.processor.TitleProcessor
import com.garsatia.teltavel.main.view.IPAnimView
import com.tencent.qgame.animplayer.AnimView
import app.log.AppLogger
import com.garsatia.teltavel.foundation.model.ViewSizeType
import teltavel.card.CardWrapper
import java.io.File

/**
 * Maps each TeltaVelItem subtype to its own holder. The VIEW_TYPE constants 0 to 5 must stay
 * distinct, or a holder would be bound to the wrong item type and the casts in bindHolder would
 * throw.
 */
class HeaderSummaryAdapter(val viewModel: TeltaVelViewModel) :
    ListAdapter<TeltaVelItem, RecyclerView.ViewHolder>(ItemDiffCallback()) {

    /**
     * Set in onAttachedToRecyclerView and cleared in onDetachedFromRecyclerView. The IP holder
     * uses it to add and remove scrollListener and to apply the first fade, so both steps are
     * skipped while it is null.
     */
    var recyclerView: RecyclerView? = null

    /**
     * Two holders share SummaryItemBinding: SettingOffViewItem goes to SummaryViewHolder (5) and
     * SummaryItem goes to SecondarySummaryViewHolder (1). Any other subtype yields -1, which
     * onCreateViewHolder answers with a TextViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (currentList[position]) {
            is TeltaVelItem.TitleItem -> TextViewHolder.VIEW_TYPE
            is TeltaVelItem.SummaryItem -> SecondarySummaryViewHolder.VIEW_TYPE
            is TeltaVelItem.TopCardsItem -> CardsViewHolder.VIEW_TYPE
            is TeltaVelItem.LoadingItem -> LoadingViewHolder.VIEW_TYPE
            is TeltaVelItem.SettingOffViewItem -> SummaryViewHolder.VIEW_TYPE
            is TeltaVelItem.IpItem -> IpViewHolder.VIEW_TYPE
            else -> -1
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        // Converts dp to pixels, so on a density of 2.0 the fade starts 60 px and ends 140 px past
        // the edge. Until this runs, both values are 0 and applyFadeAlpha returns at once.
        val density = recyclerView.resources.displayMetrics.density
        fadeStart = 30f * density
        fadeEnd = 70f * density
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Each branch inflates its binding with attachToParent false, because RecyclerView adds
        // the item view to the parent itself.
        return when (viewType) {
            TextViewHolder.VIEW_TYPE -> TextViewHolder(
                TextItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent, false
                )
            )
            SummaryViewHolder.VIEW_TYPE -> SummaryViewHolder(
                SummaryItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent, false
                )
            )
            SecondarySummaryViewHolder.VIEW_TYPE -> SecondarySummaryViewHolder(
                SummaryItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent, false
                )
            )
            CardsViewHolder.VIEW_TYPE -> CardsViewHolder(
                CardsItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent, false
                )
            )

            LoadingViewHolder.VIEW_TYPE -> LoadingViewHolder(
                LoadingItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )

            IpViewHolder.VIEW_TYPE -> {
                AppLogger.debug(TAG, "onCreateViewHolder TYPE_IP")
                IpViewHolder(
                    IpContainerBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent, false
                    )
                )
            }

            else -> {
                AppLogger.debug(TAG, "Other type, use TextViewHolder!")
                TextViewHolder(
                    TextItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent, false
                    )
                )
            }
        }
    }

    /**
     * Full binds pass no payloads, so a SecondarySummaryViewHolder bound this way gets support
     * false.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder, position, emptyList())
    }

    // 完整的 payloads 处理
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Partial rebinds carry their payloads here; only SecondarySummaryViewHolder reads them.
        bindHolder(holder, position, payloads)
    }

    fun bindHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: List<Any>
    ) {
        // If no item is found at the position, the bind is logged and skipped.
        val item = currentList[position] ?: run {
            AppLogger.debug(TAG, "onBindViewHolder item is null: $position Holder: $holder")
            return
        }
        // Inside this block `this` is the view model, which each holder's bindHolder takes as its
        // last argument. Each item is cast to the subtype that getItemViewType mapped to this
        // holder, so the two mappings must agree.
        with(viewModel) {
            when (holder) {
                is TextViewHolder -> {
                    TextViewHolder.bindHolder(
                        holder.binding,
                        item as TeltaVelItem.TitleItem,
                        this
                    )
                }

                is CardsViewHolder -> {
                    CardsViewHolder.bindHolder(
                        holder.binding,
                        item as TeltaVelItem.TopCardsItem,
                        this
                    )
                }

                is SummaryViewHolder -> {
                    SummaryViewHolder.bindHolder(
                        holder.binding,
                        holder,
                        item as TeltaVelItem.SettingOffViewItem,
                        this
                    )
                }

                is SecondarySummaryViewHolder -> {
                    // Support is true when any payload is a SceneSupportListener, whatever else
                    // the list holds.
                    val isSupport = payloads.any { it is SceneSupportListener }
                    SecondarySummaryViewHolder.bindHolder(
                        holder.binding,
                        holder,
                        item as TeltaVelItem.SummaryItem,
                        isSupport,
                        this
                    )
                }

                is LoadingViewHolder -> {
                    LoadingViewHolder.bindHolder(
                        holder.binding,
                        item as TeltaVelItem.LoadingItem,
                        this
                    )
                }

                is IpViewHolder -> {
                    // The IP holder gets its content in onViewAttachedToWindow rather than here,
                    // so rebinding it changes nothing on screen.
                    AppLogger.debug(TAG, "onBindViewHolder IpViewHolder")
                }

                else -> AppLogger.debug(TAG, "Unknown holder!!")
            }
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Once the adapter is detached, the IP holder's attach path skips the fade and the scroll
        // listener, because both go through this field.
        this.recyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        when (holder) {
            is SummaryViewHolder -> {
                // The processor exists only after the holder has been bound, hence the safe call;
                // detach in onViewDetachedFromWindow is the matching call.
                holder.processor?.attach()
            }

            is SecondarySummaryViewHolder -> {
                holder.processor?.attach()
            }

            is IpViewHolder -> {
                // This can be NO_POSITION while an adapter update is pending. In that case the
                // video step is skipped, but the fade and the scroll listener still run.
                val bindPosition = holder.bindingAdapterPosition
                AppLogger.debug(
                    TAG,
                    "onViewAttachedToWindow IpViewHolder $holder bindPosition=$bindPosition"
                )
                if (bindPosition != RecyclerView.NO_POSITION) {
                    val ipItem = currentList.getOrNull(bindPosition) as? TeltaVelItem.IpItem
                    if (ipItem != null) {
                        AppLogger.debug(TAG, "IpViewHolder onAttach replay ip video")
                        val player = holder.binding.ipContainer
                        // A new player view is inflated on every attach, so earlier ones are
                        // removed first to keep a single child; clickIpVideo reads child 0 as the
                        // player.
                        player.removeAllViews()
                        // The first attach of a holder picks a config of type 1 and every later
                        // attach picks type 2, the same type the click path uses; one config of
                        // that type is chosen at random.
                        val enterConfig = IpViewHolder.getIpItem(
                            ipItem.ipList,
                            if (holder.shouldReplay) 1 else 2
                        )
                        // 只播放一次
                        holder.shouldReplay = false
                        // shouldReplay is cleared before this null check, so even when no config
                        // is found the next attach asks for type 2.
                        if (enterConfig != null) {
                            val inflate = LayoutInflater.from(player.context)
                                .inflate(R.layout.ip_player, null, false)
                            val ipBinding = IpPlayerBinding.bind(inflate)
                            val playerView = ipBinding.ipVideo
                            player.addView(playerView)
                            playerView.setAnimListener(
                                PlayerEventListener(playerView, viewModel)
                            )
                            // Plays the video once and holds its last frame, so the container
                            // keeps showing the final image after playback ends.
                            playerView.setLoop(1)
                            playerView.setStopOnLastFrameWhenComplete(true)
                            // A tap on the video goes to CardClickListener along with this holder,
                            // the item, the container and the view model.
                            playerView.setOnClickListener(
                                CardClickListener(
                                    holder,
                                    ipItem,
                                    player,
                                    viewModel
                                )
                            )
                            IpViewHolder.playIpVideo(enterConfig, playerView)
                        } else {
                            AppLogger.info(
                                TAG, "enterIpVideo failed, enterConfig is null"
                            )
                        }
                    }
                }

                // Fades the holder once on attach so its alpha is correct before any scroll.
                // scrollListener then keeps it updated and is removed again on detach.
                recyclerView?.let { rv ->
                    applyFadeAlpha(rv, holder.itemView)
                }
                recyclerView?.addOnScrollListener(scrollListener)
            }

            is LoadingViewHolder -> {
                // The loading animation runs only while its view is on screen;
                // onViewDetachedFromWindow cancels it.
                holder.binding.animationView.playAnimation()
            }

            else -> AppLogger.debug(TAG, "onViewAttachedToWindow: $holder")
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        when (holder) {
            is SummaryViewHolder -> {
                holder.processor?.detach()
            }

            is SecondarySummaryViewHolder -> {
                holder.processor?.detach()
            }

            is IpViewHolder -> {
                AppLogger.debug(TAG, "onViewDetachedFromWindow IpViewHolder:$holder")
                // This is the counterpart of the addOnScrollListener call in
                // onViewAttachedToWindow.
                recyclerView?.removeOnScrollListener(scrollListener)
            }

            is LoadingViewHolder -> {
                holder.binding.animationView.cancelAnimation()
            }

            else -> AppLogger.debug(TAG, "onViewDetachedFromWindow: $holder")
        }
    }

    companion object {
        private const val TAG = "HeaderSummaryAdapter"
    }

    /**
     * On each scroll step, walks the visible children and refades only those held by an
     * IpViewHolder; other rows keep their alpha.
     */
    val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            for (i in 0 until recyclerView.childCount) {
                val child = recyclerView.getChildAt(i)
                val vh = recyclerView.getChildViewHolder(child)
                if (vh is IpViewHolder) {
                    applyFadeAlpha(recyclerView, child)
                }
            }
        }
    }

    /**
     * Pixel distances set in onAttachedToRecyclerView; a fadeEnd of 0 means they have not been set
     * yet.
     */
    var fadeStart = 0f
    var fadeEnd = 0f
    /**
     * Alpha depends on how far the child reaches past the padded top or bottom, whichever is
     * larger. Up to fadeStart it stays 1, between fadeStart and fadeEnd it falls linearly to 0.6,
     * and beyond fadeEnd it stays 0.6. With fadeStart 60 and fadeEnd 140, a child reaching 100 px
     * above the top padding gets fraction (100 - 60) / 80 = 0.5 and alpha 1 - 0.5 × 0.4 = 0.8.
     */
    fun applyFadeAlpha(recyclerView: RecyclerView, child: View) {
        if (fadeEnd <= 0f) return
        val top = recyclerView.paddingTop
        val bottom = recyclerView.height - recyclerView.paddingBottom
        // coerceAtLeast(0) makes a child that lies fully inside the padded area count as distance
        // 0 on both sides.
        val topDist = (top - child.top).coerceAtLeast(0)
        val bottomDist = (child.bottom - bottom).coerceAtLeast(0)
        val distFromEdge = maxOf(topDist, bottomDist).toFloat()

        val alpha = when {
            distFromEdge <= fadeStart -> {
                1f
            }

            distFromEdge <= fadeEnd -> {
                val fraction = (distFromEdge - fadeStart) / (fadeEnd - fadeStart)
                1f - (fraction * (1f - 0.6f))
            }

            else -> {
                0.6f
            }
        }
        child.setAlpha(alpha)
    }

    /**
     * The type parameter names the item subtype a holder shows. It is not checked at runtime; only
     * the casts in bindHolder enforce it.
     */
    abstract class BaseViewHolder<T : TeltaVelItem>(binding: ViewBinding) :
        RecyclerView.ViewHolder(binding.root)

    class CardsViewHolder(val binding: CardsItemBinding) :
        BaseViewHolder<TeltaVelItem.TopCardsItem>(binding) {

        companion object {
            const val VIEW_TYPE = 2

            fun bindHolder(
                binding: CardsItemBinding, cardsItem: TeltaVelItem.TopCardsItem, viewModel: TeltaVelViewModel
            ) {
                // Cards are hidden through alpha rather than removed, so they keep their layout
                // while cardsVisible is false.
                val alpha = if (viewModel.cardsVisible) 1f else 0f
                binding.cards.setCardsAlpha(alpha)
                // Cards with no viewData or no view are dropped. A SIZE_2x2 card becomes type 1
                // and any other size becomes type 0, and each is wrapped with its service id.
                val wrappers = cardsItem.cards.mapNotNull { card ->
                    val viewData = card.viewData ?: return@mapNotNull null
                    val type = if (viewData.viewSizeType == ViewSizeType.SIZE_2x2) 1 else 0
                    viewData.view?.let { CardWrapper(it, type, viewData.originServiceInfo.serviceId) }
                }

                // 设置卡片
                with(binding) {
                    // Each slot takes this item's card of its size; a slot without one keeps its
                    // earlier card.
                    cards.setCardWrappers(wrappers)
                }
            }

        }
    }

    class TextViewHolder(val binding: TextItemBinding) :
        BaseViewHolder<TeltaVelItem.TitleItem>(binding) {

        companion object {
            const val VIEW_TYPE = 0
            fun bindHolder(
                binding: TextItemBinding, item: TeltaVelItem.TitleItem, viewModel: TeltaVelViewModel
            ) {
                // The placeholder view always gets the same fixed text, whatever the item holds.
                binding.placeholderView.text = "占位"
                // 个性化的text
                val titleContent = item.title
                val subTitleContent = item.subtitle
                val part = titleContent.text
                // The subtitle is built only from a non-empty title. With two or more
                // space-separated words, it is the first two with a fixed word between them, so "a
                // b c" gives "a", the fixed word, then "b". With a single word, it is that word
                // twice with two spaces between.
                if (part.isNotEmpty()) {
                    val parts = part.split(" ")

                    if (parts.size >= 2) {
                        binding.subtitleView.text = "${parts[0]} 占位 ${parts.get(1)}"
                    } else {
                        binding.subtitleView.text = part + "  " + part
                    }
                }
                // 设置TitleProcessor
                val titleProcessor = TitleProcessor(
                    viewModel, binding.greeting, binding.description, item
                )
                // The TitleProcessor above is created anew on every bind and writes into greeting
                // and description for this item. Colours are applied next; either config may be
                // null, which leaves that view's colour as it was.
                val titleColor = titleContent.color
                val descriptionColor = subTitleContent.color
                setOperationTitleColor(binding.greeting, titleColor)
                setOperationTitleColor(binding.description, descriptionColor)

                // The description is set only when updateTitle(false) returns true. The view
                // model's titleDisplayFinished flag ensures the TitleDisplayFinishedAction is
                // submitted at most once, and never for a default title.
                if (titleProcessor.updateTitle(false)) {
                    binding.description.text = subTitleContent.text
                    if (!item.isDefault && !viewModel.titleDisplayFinished) {
                        viewModel.titleDisplayFinished = true
                        viewModel.submitIntent(TeltaVelAction.TitleDisplayFinishedAction)
                    }
                }


                // The greeting forwards taps through a ViewStateClickListener built with the view
                // model and 1.
                binding.greeting.setOnClickListener(
                    ViewStateClickListener(
                        viewModel, 1
                    )
                )
            }

            /**
             * A solid colour takes priority over a gradient. A gradient is used only if its first
             * layer has colours. With neither, the view keeps its current colour and an error is
             * logged.
             */
            fun setOperationTitleColor(view: COUITextView, colorConfig: ColorConfig?) {
                if (colorConfig == null) {
                    AppLogger.debug(TAG, "setOperationTitleColor, no operation greet color")
                    return
                }
                val solidColor = colorConfig.solidColor
                if (solidColor != null) {
                    // The shader is cleared because a paint shader overrides the text colour, so a
                    // gradient left over from an earlier bind would otherwise hide the solid
                    // colour.
                    view.paint.shader = null
                    view.setTextColor(solidColor)
                    return
                }
                val originColor = colorConfig.originColor
                val gradientColor = colorConfig.gradientColor
                if (gradientColor != null) {
                    val firstLayer = gradientColor.layers.firstOrNull()
                    if (firstLayer != null && firstLayer.colors.isNotEmpty()) {
                        // Posted so the gradient is built after layout, when view.width holds the
                        // measured width that the gradient spans.
                        view.post {
                            setTextGradient(view, firstLayer)
                        }
                    } else {
                        AppLogger.warning(
                            TAG,
                            "setOperationTitleColor, gradient has no colors, origin=$originColor"
                        )
                    }
                    return
                }

                AppLogger.error(TAG, "setOperationTitleColor failed, no color, $originColor")
            }

            /** Paints the title with the gradient layer's colours across its width. */
            private fun setTextGradient(view: COUITextView, layer: GradientLayer) {
                // LinearGradient needs at least two colours, so a single colour is doubled into a
                // flat gradient. Positions are compared with the colour list after doubling and
                // are used only when the counts match; otherwise null spaces the colours evenly.
                val colors = if (layer.colors.size > 1) layer.colors else layer.colors + layer.colors
                view.paint.shader = LinearGradient(
                    0f, 0f, view.width.toFloat(), 0f, colors.toIntArray(),
                    layer.positions?.takeIf { it.size == colors.size }?.map { it.toFloat() }?.toFloatArray(),
                    Shader.TileMode.CLAMP
                )
                view.invalidate()
            }
        }
    }

    /**
     * The binding holds nothing item-specific; the animation is driven by attach and detach
     * instead.
     */
    class LoadingViewHolder(val binding: LoadingItemBinding) :
        BaseViewHolder<TeltaVelItem.LoadingItem>(binding) {

        companion object {
            const val VIEW_TYPE = 3

            fun bindHolder(binding: LoadingItemBinding,loadingItem: TeltaVelItem.LoadingItem, viewModel: TeltaVelViewModel){
            }
        }
    }

    class SummaryViewHolder(val binding: SummaryItemBinding) :
        BaseViewHolder<TeltaVelItem.SettingOffViewItem>(binding) {
        companion object {
            const val VIEW_TYPE = 5
            fun bindHolder(
                binding: SummaryItemBinding,
                holder: SummaryViewHolder,
                item: TeltaVelItem.SettingOffViewItem,
                viewModel: TeltaVelViewModel
            ) {
                with(binding) {
                    // The processor is created on the first bind and reused on later binds of the
                    // same holder, so the attach and detach callbacks reach the same instance.
                    val processor = holder.processor
                        ?: SummaryProcessor(
                            viewModel, summaryView
                        )
                    holder.processor = processor
                    // Passes false as the second argument, whereas the secondary holder passes the
                    // support flag derived from payloads.
                    processor.setContent(item.settingOffView, false)
                }
            }
        }

        /**
         * Null until the first bind, during which time the attach and detach calls skip it.
         */
        var processor: SummaryProcessor? = null

    }

    class SecondarySummaryViewHolder(val binding: SummaryItemBinding) :
        BaseViewHolder<TeltaVelItem.SummaryItem>(binding) {
        companion object {
            const val VIEW_TYPE = 1
            fun bindHolder(
                binding: SummaryItemBinding,
                holder: SecondarySummaryViewHolder,
                item: TeltaVelItem.SummaryItem,
                support: Boolean,
                viewModel: TeltaVelViewModel
            ) {
                with(binding) {
                    // The processor is reused on later binds, just as in SummaryViewHolder, so
                    // attach and detach reach the instance that holds the content.
                    val processor = holder.processor
                        ?: SummaryProcessor(
                            viewModel, summaryView
                        )
                    holder.processor = processor
                    // support comes from the payload check in the adapter's bindHolder.
                    processor.setContent(item.summaries, support)
                }
            }
        }

        var processor: SummaryProcessor? = null

    }


    class IpViewHolder(val binding: IpContainerBinding) :
        BaseViewHolder<TeltaVelItem.IpItem>(binding) {
        companion object {
            const val VIEW_TYPE = 4
            //enterIP播放视频
            fun playIpVideo(
                enterConfig: IpConfig, playerView: IPAnimView
            ) {
                AppLogger.debug(TAG, "playIPVideo, item: $enterConfig")
                // Returns quietly when the config has no path and only logs when the file is
                // absent, so nothing plays until the file exists on disk.
                val path = enterConfig.absolutePath ?: return
                AppLogger.debug(TAG, "playIPVideo, path=$path")
                val file = File(path)
                if (file.exists()) {
                    playerView.playFile(file)
                } else {
                    AppLogger.warning(
                        TAG, "playIPVideo failed, file not download, cachePath=$path"
                    )
                }
            }

            // 按类型随机选取一个ip配置
            fun getIpItem(ipConfigList: List<IpConfig>, type: Int): IpConfig? {
                // Returns null when no config has the requested type, which includes an empty
                // list.
                val clickList: List<IpConfig> = ipConfigList.filter { config ->
                    config.type == type
                }
                return clickList.randomOrNull()
            }
        }

        /**
         * True until the first attach has chosen a config; it is then cleared so that later
         * attaches use type 2.
         */
        var shouldReplay = true
        /**
         * The steps run in order: upload a track event with the current time, pick a random type 2
         * config with a non-empty path, and require the container's first child to be an AnimView
         * that is not already running. Any failed check returns without animating.
         */
        fun clickIpVideo(ipItem: TeltaVelItem.IpItem, group: ViewGroup, viewModel: TeltaVelViewModel) {
            TrackUtil.uploadTrackIO(
                UmsEnv.applicationContext,
                "brief_breeno_ip_click",
                mapOf("timestamp" to System.currentTimeMillis().toString())
            )
            val clickIpConfig = getIpItem(ipItem.ipList, type = 2)
            val path = clickIpConfig?.absolutePath
            if (clickIpConfig == null || path.isNullOrEmpty()) {
                AppLogger.info(
                    TAG,
                    "clickIpVideo failed, ipConfig is null or path is empty, path=$path"
                )
                return
            }
            // apply returns the cast result, so a missing or non-AnimView child falls through to
            // ?: return, while a player that is already running returns from inside the block.
            val player = (group.getChildAt(0) as? AnimView).apply {
                if (this?.animPlayer?.isStartRunning == true) {
                    AppLogger.info(TAG, "clickIpVideo failed, player is running")
                    return
                }
            } ?: return

            // 以组件高度的一半作为缩放中心
            val radius = group.height / 2f
            // Both pivots sit half the height in from the leading edge. For a 600 × 200 container,
            // the pivot is (100, 100) left to right and (500, 100) right to left.
            if (group.context?.resources?.configuration?.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                group.pivotX = group.width - radius
            } else {
                group.pivotX = radius
            }
            group.pivotY = radius
            // 透明度
            val playerAlphaValueAnimator =
                ObjectAnimator.ofFloat(player, "alpha", 1f, 1f).apply {
                    // Animates alpha from 1 to 1 over 150 ms, so opacity does not change;
                    // PlayerRemoveListener receives this animator's events with the group and
                    // player.
                    duration = 150
                    interpolator = AnimInterpolator()
                    addListener(
                        PlayerRemoveListener(
                            this, group, player
                        )
                    )
                }
            // 第一个缩小动画
            val scaleX0ValueAnimator = ObjectAnimator.ofFloat(group, "scaleX", 1f, 0.9f).apply {
                interpolator = AnimInterpolator()
                duration = 200
            }
            val scaleY0ValueAnimator = ObjectAnimator.ofFloat(group, "scaleY", 1f, 0.9f).apply {
                interpolator = AnimInterpolator()
                duration = 200
            }
            // The grow-back waits 200 ms, until the shrink ends, so one playTogether set plays
            // both in turn: the scale goes down to 0.9 over 0–200 ms and back to 1 over 200–500
            // ms.
            val scaleX1ValueAnimator = ObjectAnimator.ofFloat(group, "scaleX", 0.9f, 1f).apply {
                duration = 300
                startDelay = 200
                interpolator = SummaryInterpolator(0.3, 0.4)
            }
            val scaleY1ValueAnimator = ObjectAnimator.ofFloat(group, "scaleY", 0.9f, 1f).apply {
                duration = 300
                startDelay = 200
                interpolator = SummaryInterpolator(0.3, 0.4)
            }
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(
                playerAlphaValueAnimator,
                scaleX0ValueAnimator,
                scaleY0ValueAnimator,
                scaleX1ValueAnimator,
                scaleY1ValueAnimator
            )
            // PlayerStartListener receives the set itself, together with the chosen config, the
            // item, the player and this holder.
            animatorSet.addListener(
                PlayerStartListener(
                    player, group, this, viewModel, clickIpConfig, ipItem, animatorSet
                )
            )
            animatorSet.start()
        }
    }

}
